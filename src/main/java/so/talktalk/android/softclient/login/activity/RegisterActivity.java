/*
 * First registration step: it checks a nickname, reads a gender from the spinner, and stores both
 * in the shared dataGlobal. It then replaces itself with PhoneNumberActivity. The second button
 * replaces it with LoginActivity instead, so either way this screen is gone once the user leaves
 * it.
 */
package so.talktalk.android.softclient.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import so.talktalk.android.softclient.framework.activity.BaseActivity;
import so.talktalk.android.softclient.framework.util.BaseUtil;
import so.talktalk.android.softclient.framework.util.ChineseString;
import so.talktalk.android.softclient.login.others.AuthListener;
import so.talktalk.tt.R;

/**
 * 功能：注册第一步，填写昵称和性别，之后进入手机号页面 <br>
 */
public class RegisterActivity extends BaseActivity {

	EditText register_ET_nickName;
	Spinner register_SP_gender;
	Button register_BT_Register;
	Button register_BT_gotoLogin;
	/**
	 * Static, so a listener set before the activity starts is shared by every instance.
	 */
	private static AuthListener authListener;

	public static void setAuthListeners(AuthListener authListeners) {
		authListener = authListeners;
	}

	@Override
	public void onCreate(Bundle icicle) {
		// The layout is set before super.onCreate, so it is already in place when the base class's
		// onCreate runs.
		setContentView(R.layout.register_base);
		super.onCreate(icicle);
	}

	@Override
	public void findViewByIds() {
		register_ET_nickName = (EditText) findViewById(R.id.register_ET_nickName);
		register_SP_gender = (Spinner) findViewById(R.id.register_SP_gender);
		register_BT_Register = (Button) findViewById(R.id.register_BT_Register);
		register_BT_gotoLogin = (Button) findViewById(R.id.register_BT_gotoLogin);
	}

	@Override
	public void initParam() {
		// 性别：第0项为男(false)，第1项为女(true)
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.sexArray, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		register_SP_gender.setAdapter(adapter);
	}

	@Override
	public void loadData() {

	}

	@Override
	public void releaseParam() {

	}

	@Override
	public void setButtonListener() {
		ButtonListener listener = new ButtonListener();
		register_BT_Register.setOnClickListener(listener);
		register_BT_gotoLogin.setOnClickListener(listener);
	}

	private class ButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.register_BT_Register:
				// Trimmed first, so input made only of spaces counts as empty.
				String nickname = register_ET_nickName.getText().toString().trim();
				if (TextUtils.isEmpty(nickname)) {
					BaseUtil.showAlertDailog("注册提示", "输入不能为空!", mContext);
					break;
				}
				// The filtered text is what gets checked and stored. If filtering leaves nothing,
				// the input held only characters the filter removes, which the next check reports.
				nickname = BaseUtil.filterSignText(nickname);
				if (TextUtils.isEmpty(nickname)) {
					BaseUtil.showAlertDailog("注册提示", "输入不能为特殊字符!", mContext);
					break;
				}
				// Chinese characters count 2 and others count 1. "ab" = 2 passes, "a" = 1 fails,
				// six Chinese characters = 12 pass, and seven = 14 fail.
				int size = ChineseString.length(nickname);
				if (size < 2 || size > 12) {
					BaseUtil.showAlertDailog("注册提示", "请输入2-12个字母或1-6个汉字", mContext);
					break;
				}
				// Position 0 gives false and any other position gives true. The value is stored
				// both as a boolean and as the string "true" or "false".
				boolean gender = register_SP_gender.getSelectedItemPosition() != 0;
				Log.i(TAG, "register::nickname::" + nickname + "::gender::" + gender);
				dataGlobal.setNickname(nickname);
				dataGlobal.setGender_boolean(gender);
				dataGlobal.setGender(String.valueOf(gender));

				intent.setClass(mContext, PhoneNumberActivity.class);
				startActivity(intent);
				// Finishing here means back from the next step does not return to this page.
				RegisterActivity.this.finish();
				break;
			case R.id.register_BT_gotoLogin:
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
				RegisterActivity.this.finish();
				break;
			default:
				break;
			}
		}
	}
}

/*
 * Lets the signed-in user change their password. The screen has two fields, a show-password
 * checkbox, a confirm button that posts the old and new passwords to the server, and three buttons
 * that jump to tabs of TabMainActivity. The confirm click checks the new password's length,
 * disables itself and calls startHttpTask, which runs an HttpTaskQueue with HttpDataUpdatePwd as
 * its parser. taskComplete then re-enables the button and either closes the screen or shows an
 * alert. The activity pushes itself onto the shared ActivityStack in onCreate and pops itself when
 * it leaves by the back key or a tab button.
 */
package so.talktalk.android.softclient.talktalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import so.talktalk.android.softclient.framework.activity.BaseActivity;
import so.talktalk.android.softclient.framework.entity.BaseEntity;
import so.talktalk.android.softclient.framework.http.HttpTaskQueue;
import so.talktalk.android.softclient.framework.parser.BaseParserInterface;
import so.talktalk.android.softclient.framework.parser.TaskParam;
import so.talktalk.android.softclient.framework.pingback.IFeedBackPoint;
import so.talktalk.android.softclient.framework.util.ActivityStack;
import so.talktalk.android.softclient.framework.util.BaseEncryptUtil;
import so.talktalk.android.softclient.framework.util.BaseUtil;
import so.talktalk.android.softclient.login.parser.HttpTaskType;
import so.talktalk.android.softclient.talktalk.entitiy.UpdatePwdEntity;
import so.talktalk.android.softclient.talktalk.parser.HttpDataUpdatePwd;
import so.talktalk.tt.R;

public class UpdatePwdActivity extends BaseActivity {
	private EditText thisPwd; //原密码
	private EditText newPwd; //新密码
	private Button okBtn; //确定
	/**
	 * Shared ActivityStack instance: this activity is pushed in onCreate and popped again in
	 * onKeyDown and toTab.
	 */
	private ActivityStack stack;
	private CheckBox isShowPwd;
	/**
	 * Navigation buttons; each one calls toTab with a fixed tab index.
	 */
	private Button btnCard, btnFriend, btnRecent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers this instance on the shared stack so the back and tab paths can pop the same
		// object later.
		stack = ActivityStack.getInstance();
		stack.pushActivity(this);
		setContentView(R.layout.updatepwd);

		super.onCreate(savedInstanceState);

	}

	@Override
	public void findViewByIds() {
		thisPwd = (EditText) this.findViewById(R.id.thisPwd);
		newPwd = (EditText) this.findViewById(R.id.newPwd);
		okBtn = (Button) this.findViewById(R.id.set_ok);
		isShowPwd = (CheckBox) this.findViewById(R.id.isShowPwd);
		btnCard = (Button) this.findViewById(R.id.btnCard);
		btnFriend=(Button) this.findViewById(R.id.btnFriends);
		btnRecent=(Button) this.findViewById(R.id.btnRecents);
	}

	@Override
	public void initParam() {

	}

	@Override
	public void loadData() {

	}

	@Override
	public void releaseParam() {

	}

	@Override
	public void setButtonListener() {
		// Toggling the checkbox switches both fields together between visible text and masked
		// password input.
		isShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 是否显示密码
				if (isShowPwd.isChecked()) {
					thisPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					newPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					thisPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					newPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = newPwd.getText().toString().trim();
				pwd = BaseUtil.filterSignText_password(pwd);
				// Only the trimmed, filtered new password is length-checked, and 6 to 16
				// characters inclusive pass. A 5-character or 17-character value shows the alert
				// instead, and the old password is not checked here.
				if (pwd.length() <= 16 && pwd.length() >= 6) {
					// Disabled while the request is out; taskComplete or any edit in either field
					// enables it again.
					okBtn.setEnabled(false);
					startHttpTask();
				} else {
					BaseUtil.showAlertDailog("错误", getString(R.string.setpw_TV_setPWwarning), mContext);
					// Focus goes to the old-password field if it is empty, otherwise to the
					// new-password field that failed the length rule.
					if (thisPwd.getText().toString().equals("")) {
						thisPwd.requestFocus();
					} else {
						newPwd.requestFocus();
					}
				}
			}
		});
		// Tab indices passed to toTab: card 2, friends 1, recent 0.
		btnCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toTab(2);
			}
		});
		btnFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toTab(1);
			}
		});
		btnRecent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toTab(0);
			}
		});
		// Any edit re-enables the confirm button, even while a request is still pending.
		thisPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				okBtn.setEnabled(true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Before each change the input type is re-applied from the checkbox, so the
				// masking always matches it.
				if (isShowPwd.isChecked()) {
					thisPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					newPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					thisPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					newPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Same behaviour as the old-password watcher, applied to the new-password field.
		newPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				okBtn.setEnabled(true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (isShowPwd.isChecked()) {
					thisPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					newPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					thisPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					newPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void taskComplete(BaseEntity result) {
		// Re-enabled first, so the button is usable again after every outcome.
		okBtn.setEnabled(true);
		BaseUtil.logBaseEntity(result);
		// A nonzero connect code or any HTTP status other than 200 counts as a network error, and
		// the body is not read in that case.
		if (result.getConnectCode() != 0 || result.getResposeCode() != HttpStatus.SC_OK) {
			Log.v(TAG, "网络错误，请稍后重试");
			showText("网络错误，请稍后重试");
		} else {
			Log.v(TAG, "result.getStatus: " + result.getStatus());

			// The parser's list is cast unchecked and only its first element is read. Its
			// issuccess flag chooses between closing the screen and showing the failure alert,
			// sending a pingback of 1 or 0 under the same event name.
			List<UpdatePwdEntity> eList = (List<UpdatePwdEntity>) result.getObjectData();

			if (eList.get(0).getIssuccess()) {
				showText(getString(R.string.pwdsuccess));
				finish();
				IFeedBackPoint.pingback(mContext, "click_editpwd", 1);
			} else {
				BaseUtil.showAlertDailog("错误", getString(R.string.pwdfail), mContext);
				IFeedBackPoint.pingback(mContext, "click_editpwd", 0);
			}

			// The base handler runs only on this branch, not after a network error.
			super.taskComplete(result);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and removes it from the shared stack.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			stack.popActivity(this);
		}
		// Returns false for every key, the back key included.
		return false;
	}

	private void showText(String str) {
		Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
	}

	private void toTab(int index) {
		// The "index" extra tells TabMainActivity which tab to open.
		Intent intent = new Intent(this, TabMainActivity.class);
		intent.putExtra("index", index);
		startActivity(intent);
		// Finishes and pops itself so the stack does not keep this screen behind the tab activity.
		finish();
		stack.popActivity(this);
	}

	private void startHttpTask() {
		// Both passwords go through BaseEncryptUtil.toMD5String before sending. The raw field text
		// is used here, not the trimmed copy checked in the click handler.
		String pwd_old = new String(BaseEncryptUtil.toMD5String(thisPwd.getText().toString()));// md5加密的原密码
		String pwd_new = new String(BaseEncryptUtil.toMD5String(newPwd.getText().toString()));// md5加密的新密码

		BaseParserInterface httpDataUpdatePwd = new HttpDataUpdatePwd();

		TaskParam taskParamRegister = new TaskParam();

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// POST form fields: the logged-in user id from dataGlobal plus the two hashed passwords.
		list.add(new BasicNameValuePair("id", "" + dataGlobal.getLoginUserId()));
		list.add(new BasicNameValuePair("originalPwd", "" + pwd_old));
		list.add(new BasicNameValuePair("newPwd", "" + pwd_new));

		// Task parameters are added in this order: task type, connection method, endpoint, then
		// the form pairs.
		taskParamRegister.addParam(HttpTaskType.HTTPTYPE_EDITPWD);
		taskParamRegister.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
		taskParamRegister.addParam("http://api.service.example/a/app/client/updatePwd.do");
		taskParamRegister.addParam(list);

		new HttpTaskQueue(mContext, taskParamRegister, httpDataUpdatePwd).execute();
	}
}

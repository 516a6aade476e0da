/*
 * Password recovery: it accepts a phone number or a TT number and stores it as the account in
 * dataGlobal. It POSTs the value as "sntel" through HttpTaskQueue, with HttpDataSetPW as the
 * parser. taskComplete shows the outcome in a dialog or toast. The submit button stays disabled
 * from the request until taskComplete, which is the only place it is enabled again. On a
 * successful reply, the dialog's OK closes both this screen and ChoiceActivity.
 */
package so.talktalk.android.softclient.login.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import so.talktalk.android.softclient.framework.activity.BaseActivity;
import so.talktalk.android.softclient.framework.entity.BaseEntity;
import so.talktalk.android.softclient.framework.http.BaseHttpInterface;
import so.talktalk.android.softclient.framework.http.HttpTaskQueue;
import so.talktalk.android.softclient.framework.parser.BaseParserInterface;
import so.talktalk.android.softclient.framework.parser.TaskParam;
import so.talktalk.android.softclient.framework.pingback.IFeedBackPoint;
import so.talktalk.android.softclient.framework.util.BaseUtil;
import so.talktalk.android.softclient.login.config.ConfigManager_Login;
import so.talktalk.android.softclient.login.others.AuthListener;
import so.talktalk.android.softclient.login.parser.HttpDataSetPW;
import so.talktalk.android.softclient.login.parser.HttpTaskType;
import so.talktalk.tt.R;

/**
 * 功能：通过手机号或TT号找回密码 <br>
 */
public class RetrievePWActivity extends BaseActivity {

	private Button retrievePW_BT_back;
	Button retrievePW_BT;
	EditText RetrievePW_ET_sn;

	private static AuthListener authListener;

	public static void setAuthListeners(AuthListener authListeners) {
		authListener = authListeners;
	}

	@Override
	public void onCreate(Bundle icicle) {
		// The layout is set before super.onCreate, so it already exists when the base class's
		// onCreate runs.
		setContentView(R.layout.retrieve_pw_base);
		super.onCreate(icicle);

	}

	@Override
	public void findViewByIds() {

		retrievePW_BT_back = (Button) findViewById(R.id.retrievePW_BT_back);
		retrievePW_BT = (Button) findViewById(R.id.retrievePW_BT);
		RetrievePW_ET_sn = (EditText) findViewById(R.id.RetrievePW_ET_sn);

	}

	@Override
	public void initParam() {

	}

	@Override
	public void setButtonListener() {
		ButtonListener listener = new ButtonListener();
		retrievePW_BT_back.setOnClickListener(listener);
		retrievePW_BT.setOnClickListener(listener);
	}

	private class ButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.retrievePW_BT_back:
				finish();
				break;
			case R.id.retrievePW_BT:
				// Trimmed, so spaces alone are caught by the empty check below.
				String sn = RetrievePW_ET_sn.getText().toString().trim();
				if (sn.length() == 0) {
					BaseUtil.showAlertDailog("手机找回密码", "输入为空，请输入手机号或TT号！", mContext);
				} else {
					Log.i(TAG, "isTT(sn)::" + BaseUtil.isTT(sn));
					// 手机号或TT号任一合法即可
					if (BaseUtil.chekcMobileNumber(sn) == false && BaseUtil.isTT(sn) == false) {

						BaseUtil.showAlertDailog("手机找回密码", "输入手机号或TT账号非法，请输入合法手机号或TT号！", mContext);

					} else {

						// Stored before the request; startHttpTask reads the account back from
						// dataGlobal, not from the field.
						dataGlobal.setAccount(sn);
						// 请求返回前禁用按钮，防止重复提交
						retrievePW_BT.setEnabled(false);
						startHttpTask();
					}

				}

				break;
			default:
				break;
			}

		}
	}

	private void startHttpTask() {
		// Records a pingback under ConfigManager_Login.base_findPW_phone each time a request is
		// sent.
		IFeedBackPoint.pingback(mContext, ConfigManager_Login.base_findPW_phone, 1);
		Log.i(TAG, "发送数据::findpwd.do::sntel::" + dataGlobal.getAccount());

		BaseParserInterface httpDataSetPW = new HttpDataSetPW();

		TaskParam taskParamRegister = new TaskParam();
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		list.add(new BasicNameValuePair("sntel", "" + dataGlobal.getAccount()));
		// The four addParam calls follow the same order as every other request in these
		// activities: task type, connection method, address, then the form fields.
		taskParamRegister.addParam(HttpTaskType.HTTPTYPE_RETRIEVEPW);
		taskParamRegister.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
		taskParamRegister.addParam("http://api.pwservice.example/a/app/framework/findpwd.do");
		taskParamRegister.addParam(list);

		new HttpTaskQueue(mContext, taskParamRegister, httpDataSetPW, true)
		.execute();
	}

	@Override
	public void taskComplete(BaseEntity result) {
		// Enabled again before the result is checked, so the user can retry after any outcome,
		// network failures included.
		retrievePW_BT.setEnabled(true);
		BaseUtil.logBaseEntity(result);

		// There are three outcomes. A transport or HTTP failure gives a toast. A status other than
		// 1 gives the default error dialog. Status 1 shows the server's own text, whether or not
		// it reports success.
		if (result.getConnectCode() == BaseHttpInterface.RES_OK && result.getResposeCode() == HttpStatus.SC_OK) {
			if (result.getStatus() == 1) {
				// 服务器未给出提示文字时使用默认提示
				if (HttpDataSetPW.getSetPWEntity().getShowtext() == null || HttpDataSetPW.getSetPWEntity().getShowtext().equals("")) {

					HttpDataSetPW.getSetPWEntity()
					.setShowtext(
							getString(R.string.retrievepw_respones_error_default));
				}
				// The reply fields come from the parser's static entity, not from result.
				// issuccess decides only what the OK button does; the message is shown either way.
				if (HttpDataSetPW.getSetPWEntity().getIssuccess()) {
					AlertDialog alertDialog = new AlertDialog.Builder(mContext)
					.setTitle(
							getString(R.string.retrievepw_TV_phone))
							.setMessage(HttpDataSetPW.getSetPWEntity().getShowtext())
							.setPositiveButton(R.string.bt_ok,
									new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									// 成功后关闭选择页和本页
									if (ChoiceActivity.choiceActivity != null) {
										ChoiceActivity.choiceActivity.finish();
									}
									finish();

								}
							}).create();
					alertDialog.show();
					// Not cancelable, so back cannot dismiss the dialog. The user must press OK,
					// which is what closes the screens.
					alertDialog.setCancelable(false);
				} else {
					AlertDialog alertDialog = new AlertDialog.Builder(mContext)
					.setTitle(
							getString(R.string.retrievepw_TV_phone))
							.setMessage(HttpDataSetPW.getSetPWEntity().getShowtext())
							.setNegativeButton(R.string.bt_ok,
									new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int whichButton) {

								}
							}).create();
					alertDialog.show();
					// Same as above, but OK only dismisses the dialog and the user stays here to
					// try again.
					alertDialog.setCancelable(false);

				}
			} else {

				// With a status other than 1, any server text is ignored and the default message
				// is shown.
				BaseUtil
				.showAlertDailog(
						getString(R.string.retrievepw_TV_retrievepw),
						getString(R.string.retrievepw_respones_error_default),
						mContext);
			}

		} else {
			Toast.makeText(
					mContext,
					getString(R.string.http_parser_networkError),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void loadData() {

	}

	@Override
	public void releaseParam() {

	}

}

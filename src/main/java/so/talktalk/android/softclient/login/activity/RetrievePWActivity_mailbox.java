/*
 * Runs the screen where a user asks for a lost password by entering an email address or TT account
 * number. A click on the retrieve button checks the input with BaseUtil, stores it in dataGlobal,
 * disables the button and queues a POST through HttpTaskQueue with an HttpDataSetPW parser. The
 * outcome comes back through taskComplete, which turns the button back on and shows a dialog built
 * from the entity that HttpDataSetPW keeps in a static field.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import so.talktalk.android.softclient.login.others.AuthListener;
import so.talktalk.android.softclient.login.parser.HttpDataSetPW;
import so.talktalk.android.softclient.login.parser.HttpTaskType;
import so.talktalk.tt.R;

public class RetrievePWActivity_mailbox extends BaseActivity {

	private Button retrievePW_mailbox_BT_back;
	Button retrievePW_BT;
	EditText RetrievePW_ET_sn;

	/**
	 * Static, so one listener is shared by every instance of this screen; it is assigned only
	 * through setAuthListeners.
	 */
	private static AuthListener authListener;

	public static void setAuthListeners(AuthListener authListeners) {
		authListener = authListeners;
	}

	@Override
	public void onCreate(Bundle icicle) {
		// The layout is set before super.onCreate, so the views exist if the base class looks them
		// up during its own onCreate.
		setContentView(R.layout.retrieve_pw_mailbox);
		super.onCreate(icicle);

	}

	@Override
	public void findViewByIds() {

		retrievePW_mailbox_BT_back = (Button) findViewById(R.id.retrievePW_mailbox_BT_back);
		retrievePW_BT = (Button) findViewById(R.id.retrievePW_BT);
		RetrievePW_ET_sn = (EditText) findViewById(R.id.RetrievePW_ET_sn);

	}

	@Override
	public void initParam() {

	}

	@Override
	public void setButtonListener() {
		ButtonListener listener = new ButtonListener();
		retrievePW_mailbox_BT_back.setOnClickListener(listener);
		retrievePW_BT.setOnClickListener(listener);
	}

	private class ButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.retrievePW_mailbox_BT_back:
				finish();
				break;
			case R.id.retrievePW_BT:
				String email = RetrievePW_ET_sn.getText().toString()
						.trim();
				if(email==null)
				{
					BaseUtil.showAlertDailog("邮箱找回密码", "输入为空，请输入邮箱！", mContext);
				}
				else if (email.length() == 0) {
					BaseUtil.showAlertDailog("邮箱找回密码", "输入为空，请输入邮箱！", mContext);
				} 
				else {
					Log.i(TAG, "isTT(email)::"+BaseUtil.isTT(email));
					// Input passes if either check accepts it, so a TT account number works here
					// as well as an email address.
					if(BaseUtil.isEmail(email)==false&&BaseUtil.isTT(email)==false){

						BaseUtil.showAlertDailog("邮箱找回密码", "输入邮箱或TT账号非法，请输入合法邮箱或TT号！", mContext);

					}else{

						// The value is kept in dataGlobal because startHttpTask reads it back from
						// there rather than from the field.
						dataGlobal.setEmail(email);
						// Disabling the button blocks a second request while this one is pending;
						// taskComplete turns it back on whatever the outcome.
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
		IFeedBackPoint.pingback(mContext, "base_findpw_email", 1);
		Log.i(TAG, "发送数据::"+dataGlobal.getNickname()+"::findpwd.do::sntel::"+dataGlobal.getEmail());
		
		BaseParserInterface httpDataSetPW = new HttpDataSetPW();

		TaskParam taskParamRegister = new TaskParam();
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		list.add(new BasicNameValuePair("snmail", "" + dataGlobal.getEmail()));
		// The param order is task type, connect type, URL, then the form list; HttpTaskQueue
		// takes them by position.
		taskParamRegister.addParam(HttpTaskType.HTTPTYPE_RETRIEVEPW_MAILBOX);
		taskParamRegister.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
		taskParamRegister.addParam("http://api.pwservice.example/a/app/framework/findpwdbymail.do");
		taskParamRegister.addParam(list);

		new HttpTaskQueue(mContext, taskParamRegister, httpDataSetPW, true)
		.execute();
	}

	@Override
	public void taskComplete(BaseEntity result) {
		retrievePW_BT.setEnabled(true);
		System.out.println("sssssssss::");
		BaseUtil.logBaseEntity(result);
		System.out.println("sssssssss`1111111111111111::");

		// Both the transport code and the HTTP status must be OK. A failed connection or a non-200
		// reply only shows the network error toast.
		if (result.getConnectCode() == BaseHttpInterface.RES_OK && result.getResposeCode() == HttpStatus.SC_OK) {
			System.out.println("aaaaaaaaaa::"+result.getStatus());
			// Only status 1 reads the parsed entity. Any other status shows the default error
			// dialog.
			if (result.getStatus() == 1) {
				System.out.println("aaaaaaaaaa::11");
				// A missing or empty server message is replaced with the default string, so the
				// dialog below always has text.
				if (HttpDataSetPW.getSetPWEntity().getShowtext()==null||HttpDataSetPW.getSetPWEntity().getShowtext().equals("")) {

					HttpDataSetPW.getSetPWEntity()
					.setShowtext(
							getString(R.string.retrievepw_respones_error_default));
				} 
				// On success, OK closes the screen held in ChoiceActivity.choiceActivity and then
				// this one. On failure, OK only dismisses the dialog and leaves the form open for
				// another try.
				if ( HttpDataSetPW.getSetPWEntity().getIssuccess()) {
					AlertDialog alertDialog = new AlertDialog.Builder(mContext)
					.setTitle(
							getString(R.string.retrievepw_TV_mailBox))
							.setMessage(HttpDataSetPW.getSetPWEntity().getShowtext())
							.setPositiveButton(R.string.bt_ok,
									new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									ChoiceActivity.choiceActivity.finish();
									finish();

								}
							}).create();
					alertDialog.show();
					alertDialog.setCancelable(false);
				} else {
					AlertDialog alertDialog = new AlertDialog.Builder(mContext)
					.setTitle(
							getString(R.string.retrievepw_TV_mailBox))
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
					alertDialog.setCancelable(false);

				}
			} else {

				BaseUtil
				.showAlertDailog(
						getString(R.string.retrievepw_TV_retrievepw),
						getString(R.string.retrievepw_respones_error_default),
						mContext);
			}

		} else {
			System.out.println("sssssssss`222222222222222222::");
			Toast.makeText(
					mContext,
					getString(R.string.http_parser_networkError),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Returns true only when the whole string matches. The pattern is compiled again on every
	 * call.
	 */
	public static boolean isEmailValid(String strEmail) {
		boolean isValid = false;
		String strPattern = "^[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]{1}$";
		Pattern p = Pattern.compile(strPattern);

		Matcher m = p.matcher(strEmail);
		if (m.matches()) {
			isValid = true;
		}
		Log.i(TAG, "isValid::"+isValid);
		return isValid;

	}

	@Override
	public void loadData() {

	}

	@Override
	public void releaseParam() {

	}

}

/*
 * Registration step that takes a mobile number, checks it, and posts it with the nickname and
 * gender already held in dataGlobal to the register-by-phone service. The send button is disabled
 * when the request starts and re-enabled in taskComplete. On success the returned entity replaces
 * dataGlobal and the password screen opens. When the service refuses the number, a dialog offers
 * to go to the login screen or clear the field.
 */
package so.talktalk.android.softclient.login.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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
import so.talktalk.android.softclient.login.others.AuthListener;
import so.talktalk.android.softclient.login.parser.HttpDataRegister;
import so.talktalk.android.softclient.login.parser.HttpTaskType;
import so.talktalk.tt.R;

public class PhoneNumberActivity extends BaseActivity{

	Button phoneNumber_BT;
	EditText phonenNumber_ET_phoneNumber;
	/**
	 * Set by the static setter only.
	 */
	private static AuthListener authListener;
	
	public static void setAuthListeners(AuthListener authListeners) {
		authListener = authListeners;
	}
	
	
	@Override
	public void onCreate(Bundle icicle) {
		 setContentView(R.layout.phonenumber_base);
		 super.onCreate(icicle);
	}

	@Override
	public void findViewByIds() {
		// The views bound here are the ones the click listener and the request read later.
		phoneNumber_BT = (Button) findViewById(R.id.phoneNumber_BT);
		phonenNumber_ET_phoneNumber = (EditText)findViewById(R.id.phonenNumber_ET_phoneNumber);	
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
		ButtonListener listener = new ButtonListener();
		phoneNumber_BT.setOnClickListener(listener);
	}

	
	private class ButtonListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.phoneNumber_BT:
				String number= phonenNumber_ET_phoneNumber.getText().toString().trim();
				// Any length other than 11 is rejected first: empty input gets one message, any
				// other length, such as the 10 digits of 1380013800, gets the other. Only an
				// 11-digit value reaches the format check.
				if(number.length() != 11){
					Log.i(TAG, "number.length::"+number.length());
					if(number == null || number.length() ==0){
						BaseUtil.showAlertDailog("手机号","手机号为空，请输入手机号码！",mContext);
					}else{
						BaseUtil.showAlertDailog("手机号","手机号码非法，请输入11位合法手机号码！",mContext);
					}
				}else if(!BaseUtil.chekcMobileNumber(number)){
					BaseUtil.showAlertDailog("手机号","手机号码非法，请输入合法手机号码！",mContext);
				}else{
					// Disabled so repeated taps cannot queue a second registration; taskComplete
					// enables it again.
					phoneNumber_BT.setEnabled(false);
					Log.i(TAG, "phoneNumber_BT.setEnabled(false");
					startHttpTask();
				}
				
				break;
			default:
				break;
			}
		}
		
	}


	private void startHttpTask() {
		// Nickname and gender come from dataGlobal, so an earlier step must have filled them. The
		// number is read again from the field with the same trimming rather than passed in.
		Log.i(TAG, "发送数据::"+dataGlobal.getNickname()+"::regbytel.do::getSn::"+dataGlobal.getSn()+"::gender::"+dataGlobal.getGender());
		BaseParserInterface httpDataRegister = new HttpDataRegister();
		TaskParam taskParamRegister = new TaskParam();
		
		NameValuePair usernameNameValuePair = new BasicNameValuePair("username", dataGlobal.getNickname());
		NameValuePair telNameValuePair = new BasicNameValuePair("tel",""+ phonenNumber_ET_phoneNumber.getText().toString().trim());
		// Gender is sent as the text form of the boolean getter.
		NameValuePair genderNameValuePair = new BasicNameValuePair("gender","" + dataGlobal.getGender_boolean());
		
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(usernameNameValuePair);
		list.add(telNameValuePair);
		list.add(genderNameValuePair);
	
		// Same parameter order as the login request: task type, connection type, URL, body pairs.
		taskParamRegister.addParam(HttpTaskType.HTTPTYPE_REGISTERBYTEL);
		taskParamRegister.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
		taskParamRegister.addParam("https://api.chatservice.example/a/app/framework/regbytel.do");
		taskParamRegister.addParam(list);

		HttpTaskQueue mHttpTaskQueue = new HttpTaskQueue(mContext,taskParamRegister, httpDataRegister, true);
		mHttpTaskQueue.execute();
		
	}


	@Override
	public void taskComplete(BaseEntity result) {
		phoneNumber_BT.setEnabled(true);
		Log.i(TAG, "phoneNumber_BT.setEnabled(true");
		BaseUtil.logBaseEntity(result);
		// Connection code and HTTP 200 must both hold; otherwise only a network-error toast
		// appears. A reply with a status other than 1 changes nothing except the re-enabled
		// button.
		if ((result.getConnectCode() == BaseHttpInterface.RES_OK) && (result.getResposeCode() == HttpStatus.SC_OK)) {
			if (result.getStatus() == 1) {
				if (HttpDataRegister.getRegisterEntity().getIssuccess()) {

					//pingback		reg
					IFeedBackPoint.pingback(mContext, "base_reg", 1);
					
					// The registered entity is copied into dataGlobal before leaving, so the
					// password screen can read it.
					setDataGlobal(HttpDataRegister.getRegisterEntity());
					Intent intent = new Intent();
					intent.setClass(mContext, SetPWActivity.class);
					startActivity(intent);
					this.finish();
				}
				else{
					// On refusal the dialog cannot be dismissed by cancel: OK opens the login
					// screen and finishes this one, while Cancel only clears the number so another
					// can be entered.
					AlertDialog alertDialog = new AlertDialog.Builder(mContext).
					setTitle(getString(R.string.PhoneNumber_alertDialog)).setMessage(getString(R.string.PhoneNumber_NOreg)).
					setPositiveButton(R.string.bt_ok,new DialogInterface.OnClickListener() {
					     public void onClick(DialogInterface dialog,int whichButton) {
					    	 	Intent intent = new Intent();
					    	 	intent.setClass(mContext, LoginActivity.class);
			                    startActivity(intent);
			                    PhoneNumberActivity.this.finish();
					     }
					})
					.setNegativeButton(R.string.bt_cancle,new DialogInterface.OnClickListener() {
					     public void onClick(DialogInterface dialog, int whichButton) {
					    	 phonenNumber_ET_phoneNumber.setText("");
					     }
					}).create();
					alertDialog.show();
					alertDialog.setCancelable(false);
				}
				
			}

		} else {// 网络错误
			Toast.makeText(mContext,getString(R.string.http_parser_networkError), Toast.LENGTH_SHORT).show();
		}

	}
	
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) { // 屏蔽所有按键
    	System.out.println("keyCode::"+keyCode);
        // Returns false for every key and never calls the base handler, so no key is handled by
        // this activity's key-down path.
        return false;
	 } 
}

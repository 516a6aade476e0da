/*
 * Login screen that checks the entered account and password, posts them to the login service and,
 * on success, stores the returned user and opens the main tabs. The account shows the saved user
 * from the login database, with the account remembered in DbUserHandle shown in preference. The
 * click listener copies the account and password into the shared dataGlobal before startHttpTask
 * reads them, and the login button stays disabled from sending until taskComplete runs.
 * taskComplete reads the parsed reply from HttpDataRegister.getRegisterEntity() and checks the
 * stored user id. If the id belongs to another user, it asks before saving and deleting the old
 * messages.
 */
package so.talktalk.android.softclient.login.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.security.PublicKey;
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
import so.talktalk.android.softclient.framework.util.BaseEncryptUtil;
import so.talktalk.android.softclient.framework.util.BaseUtil;
import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.db.DbUserHandle;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.android.softclient.login.others.AuthListener;
import so.talktalk.android.softclient.login.parser.HttpDataRegister;
import so.talktalk.android.softclient.login.parser.HttpTaskType;
import so.talktalk.android.softclient.talktalk.activity.TabMainActivity;
import so.talktalk.android.softclient.talktalk.db.DBFactory;
import so.talktalk.android.softclient.talktalk.db.DBOperatorInterface;
import so.talktalk.tt.R;

public class LoginActivity extends BaseActivity {

	Button login_BT_login;
	TextView login_BT_gotoRegister;
	EditText login_ET_password;
	EditText login_ET_sn;

	TextView login_TV_ForgotPW;
	
	/**
	 * Kept in a field, not a local, so onDestroy can dismiss the user-switch dialog if it is still
	 * on screen.
	 */
	private AlertDialog alertDialog = null;
	private static AuthListener authListener;
	public static final String URL_PUBLICKEY = "publicKey.txt";
	
	public static void setAuthListeners(AuthListener authListeners) {
		authListener = authListeners;
	}

	@Override
	public void onCreate(Bundle icicle) {
		Log.i(TAG, "LoginActivity+=============");
		mContext = this;
		 // The layout is set before the base onCreate runs, so any overridden hook the base class
		 // calls from there can already find the views.
		 setContentView(R.layout.loginactivity_base);
		 super.onCreate(icicle);
	}

	@Override
	public void findViewByIds() {

		login_BT_gotoRegister = (TextView) this
				.findViewById(R.id.login_BT_gotoRegister);
		login_ET_sn = (EditText) this.findViewById(R.id.login_ET_sn);

		login_ET_password = (EditText) this.findViewById(R.id.login_ET_password);
		login_BT_login = (Button) this.findViewById(R.id.login_BT_login);
		login_TV_ForgotPW = (TextView) this.findViewById(R.id.login_TV_ForgotPW);
		
	}

	@Override
	public void initParam() {

	}

	@Override
	public void loadData() {
		// The stored record sets dataGlobal and the application user id, and the account field
		// gets its sn, unless an account remembered after a previous successful login is found;
		// that value replaces it. For example, a record with sn 10001 and a remembered account
		// 20002 shows 20002. With no stored record the fields stay empty. The database is closed
		// on both paths.
		DBOperatorInterfaceLogin mDb = DBFactoryLogin.NewDbOperator(mContext);
		Log.i(TAG, "LoginActivity" +"mDb.ifOpen()::"+mDb.ifOpen());
		RegisterEntity mRegisterEntity = mDb.queryAccountTable();

		if (mRegisterEntity != null) {
			Log.i(TAG,"entity::" + mRegisterEntity);
			Log.i(TAG,mRegisterEntity.getIssuccess()+ "::"
					+ mRegisterEntity.getAccount() + "::" + mRegisterEntity.getSn()
					+ "::***::"
					+ mRegisterEntity.getSeverStateOnline());

			setDataGlobal(mRegisterEntity);
			application.setStrUserID(""+dataGlobal.getLoginUserId());
			login_ET_sn.setText(""+mRegisterEntity.getSn());
			// Focus moves to the password because the account is already filled in.
			login_ET_password.requestFocus();

			String account = DbUserHandle.getDB_User("Account", mContext);
			if(account != null){
				login_ET_sn.setText(account);
			}
			
		}

		mDb.close();
	}

	@Override
	public void releaseParam() {
	}

	@Override
	public void setButtonListener() {
		ButtonListener listener = new ButtonListener();
		login_BT_gotoRegister.setOnClickListener(listener);
		login_BT_login.setOnClickListener(listener);
		login_TV_ForgotPW.setOnClickListener(listener);
	}

	public boolean checkSn(String sn) {
		boolean result = false;
		int length = sn.length();
		Log.i(TAG, "sn.length::" + sn.length());
		if (length <= 11 && length >= 5) {
			result = true;
		}
		return result;
	}

	/**
	 * Bounds are inclusive: lengths 6 and 16 pass, 5 and 17 fail.
	 */
	public boolean checkPasswork(String passwork) {
		boolean result = false;
		int length = passwork.length();
		Log.i(TAG, "passwork.length::" + passwork.length());
		if (length <= 16 && length >= 6) {
			result = true;
		}
		return result;
	}

	private void startHttpTask() {
		// Only the MD5 digest of the password is sent; the account goes as the sntel field.
		String pwd_md5 = BaseEncryptUtil.toMD5String(dataGlobal.getPassword());
		Log.i(TAG, "发送数据::::"
				+ "login.do::"
				+ "sntel::" + dataGlobal.getSn());
	
		BaseParserInterface httpDataRegister = new HttpDataRegister();
		TaskParam taskParamRegister = new TaskParam();
		
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("sntel", "" + dataGlobal.getAccount()));
		list.add(new BasicNameValuePair("pwd", "" + pwd_md5));
		
		// TaskParam takes its values in this order: task type, connection type, URL, then the body
		// pairs. PhoneNumberActivity builds its request in the same order.
		taskParamRegister.addParam(4);
		taskParamRegister.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
		taskParamRegister.addParam("https://api.chatservice.example/a/app/framework/login.do");
		taskParamRegister.addParam(list);

		HttpTaskQueue mHttpTaskQueue = new HttpTaskQueue(mContext,taskParamRegister, httpDataRegister, true);
		mHttpTaskQueue.execute();
		
	}
	

	@Override
	public void taskComplete(BaseEntity result) {
		// Re-enabled first so every outcome, including errors and the ignored task type, lets the
		// user try again.
		login_BT_login.setEnabled(true);
		Log.i(TAG, "1111111111111");
		// A result whose task type is location update returns early, so only login results reach
		// the branches below.
		if (result.getTaskType()	== HttpTaskType.HTTPTYPE_UPDATELOCATION) {
			return;
		}
		
		BaseUtil.logBaseEntity(result);
		
		// Both the connection code and HTTP 200 must hold; anything else is treated as a network
		// error and only a toast is shown.
		if ((result.getConnectCode() == BaseHttpInterface.RES_OK) && (result.getResposeCode() == HttpStatus.SC_OK)) {
			if (result.getStatus() == 1) {
				if (HttpDataRegister.getRegisterEntity().getIssuccess()) {
					// The account is remembered before any branch, so loadData prefills it next
					// time even if the user then cancels the switch dialog.
					DbUserHandle.uppdataDB_User("Account", dataGlobal.getAccount(), mContext);
					
					//pingback  login
					IFeedBackPoint.pingback(mContext, "base_login", 1);
					
					// The table is read before saving, so the record found belongs to the
					// previously stored user. If no record exists, the reply is saved and the main
					// tabs open at once.
					DBOperatorInterfaceLogin mDb = DBFactoryLogin.NewDbOperator(mContext);
					RegisterEntity mRegisterEntity = mDb.queryAccountTable();
					mDb.close();
					if (mRegisterEntity == null) {// 数据库不存在记录，可直接存入
						SetPWActivity.saveRegisterEntity(HttpDataRegister.getRegisterEntity(),mContext);
						Intent intent = new Intent();
						intent.setClass(mContext, TabMainActivity.class);
						startActivity(intent);
						this.finish();
					}
					else{
						long userId_db = mRegisterEntity.getId();//数据库中存在的用户ID
						long userId_Current = HttpDataRegister.getRegisterEntity().getId(); //当前用户ID
						// Example: stored id 42 and returned id 57 raise the warning dialog; 42
						// and 42 go straight to the main tabs.
						if(userId_Current != userId_db){ //数据库中的用户信息不是最新登陆用户的信息 &&数据库存在上用户信息
							alertDialog =
									new AlertDialog.Builder(mContext).setTitle(R.string.login_TV_login)
											.setMessage(R.string.login_AD_warning)
											.setPositiveButton(R.string.bt_ok,new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,int whichButton) {
															// On confirmation the new user is saved, a location
															// update is sent, and all stored messages are
															// deleted so the previous user's conversations are
															// not shown. Cancel does nothing and leaves the user
															// on this screen with the button enabled.
															SetPWActivity.saveRegisterEntity(HttpDataRegister.getRegisterEntity(),mContext);
															//更新最新地址
															startHttpTask_updateLocation();
															
															Log.i(TAG, "getStrUserID::"+application.getStrUserID());
															DBOperatorInterface mfreetalk = DBFactory.NewDbOperator(mContext);
															mfreetalk.deleteAllTalkTalk();//删除消息
															mfreetalk.close();
															
															Intent intent = new Intent();
															intent.setClass(mContext, TabMainActivity.class);
															startActivity(intent);
															LoginActivity.this.finish();
														}})
											.setNegativeButton(R.string.bt_cancle,new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,int whichButton) {
														}}).create();
							alertDialog.show();
							// Made non-cancelable so the dialog cannot be dismissed without
							// pressing one of its two buttons.
							alertDialog.setCancelable(false);
						}
						else{ //数据库中的用户信息是最新登陆用户的信息
							SetPWActivity.saveRegisterEntity(HttpDataRegister.getRegisterEntity(),mContext);
							Log.i(TAG, "6666666666666");
							Intent intent = new Intent();
							intent.setClass(mContext, TabMainActivity.class);
							startActivity(intent);
							this.finish();
						}
					}
				} else {
					
					// An error tag of 1 picks one message; any other value falls back to the
					// second.
					if (HttpDataRegister.getRegisterEntity().getErrortag() == 1) {
						BaseUtil.showAlertDailog(getString(R.string.login_TV_login),getString(R.string.login_respones_error_1), mContext);
					}else{
						BaseUtil.showAlertDailog(getString(R.string.login_TV_login),getString(R.string.login_respones_error_0), mContext);						
					}
				}
			} else {
				BaseUtil.showAlertDailog(getString(R.string.login_TV_login),getString(R.string.login_respones_error_defult), mContext);
			}
		} else {// 网络错误
			Toast.makeText(mContext,getString(R.string.http_parser_networkError), Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * 数据库中该用户的记录为"1"时返回true，否则返回false
	 * @param userid
	 * @param context
	 * @return
	 */
	public static boolean getTT_register(String userid, Context context) {
		// When no record exists the result stays false; only the exact string "1" gives true.
		boolean myTT_register = false;
		DBOperatorInterfaceLogin mDb = DBFactoryLogin.NewDbOperator(context);
		String ttDB_register = mDb.queryUserData(userid);
		mDb.close();
		
		if (ttDB_register != null) {
			if (ttDB_register.equals("1")) {
				Log.i(TAG, "首次登录" + userid + "::true");
				myTT_register = true;
			} else {
				Log.i(TAG, "首次登录" + userid + "::false");
				myTT_register = false;
			}
		} else {
			Log.i(TAG, "首次登录" + userid + "::false");
		}
		return myTT_register;
	}

	protected class ButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			String sn = "";
			String passwork = "";
			// All branches build their target on the same Intent, which is created fresh for each
			// click.
			switch (v.getId()) {
			case R.id.login_BT_gotoRegister:
				// Going to registration finishes this screen, while the forgot-password screen is
				// opened on top of it.
				intent.setClass(mContext, RegisterActivity.class);
				startActivity(intent);
				LoginActivity.this.finish();
				break;
			case R.id.login_CB_showPW:
				Log.i(TAG, "login_CB_showPW::" + v.getId());
				
			break;
			case R.id.login_TV_ForgotPW:
				login_TV_ForgotPW.setFocusable(false);
				intent.setClass(mContext, ChoiceActivity.class);
				login_TV_ForgotPW.setFocusable(true);
				startActivity(intent);
				break;
			case R.id.login_BT_login:
				 // The trimmed account must be non-empty and pass either the email or the other
				 // account-format check from BaseUtil; it is stored in dataGlobal before the
				 // password is checked.
				 sn = login_ET_sn.getText().toString().trim();
				
				if(sn == null){
					BaseUtil.showAlertDailog("账号提示","请输入合法账号",mContext);
					break;
				}else if(sn.length() == 0){
					BaseUtil.showAlertDailog("账号提示","输入为空，请输入合法账号！",mContext);
					break;
				}
				Log.i(TAG, "isTT(email)::" + BaseUtil.isTT(sn));
				if(!BaseUtil.isEmail(sn) && !BaseUtil.isTT(sn)){
					BaseUtil.showAlertDailog("账号提示","请输入合法账号！",mContext);
					break;
				}else{
					dataGlobal.setAccount(sn);
				}
			
				// The password is trimmed, then filtered, and the length limit applies to the
				// filtered text; for example "  abc12  " becomes 5 characters and is rejected.
				passwork = login_ET_password.getText().toString().trim();
				passwork = BaseUtil.filterSignText_password(passwork);
				
				if(checkPasswork(passwork) == false){
					BaseUtil.showAlertDailog("密码提示","请输入合法6-16位字符密码",mContext);
					break;
				}
				else{
				dataGlobal.setPassword(passwork);
				}
				// Disabling the button stops a second tap from starting a parallel login request.
				login_BT_login.setEnabled(false);
				startHttpTask();
				
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns null when the asset cannot be opened; otherwise the caller owns the stream.
	 */
	public InputStream getFileInputStreamByFile(String path) {
		InputStream fis = null;
		try {
			 fis = getAssets().open(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fis;
	}

	/**
	 * The stream is read as a serialized Java PublicKey object; any read or class error is printed
	 * and null is returned.
	 */
	public static PublicKey getPublicKey(InputStream fis) {
		ObjectInputStream oos;
		PublicKey pk = null;
		try {
			oos = new ObjectInputStream(fis);
			pk = (PublicKey) oos.readObject();
			oos.close();
			fis.close();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return pk;
	}

	public static byte[] encrypt(PublicKey pk, byte[] data) {
		return data;
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // 屏蔽菜单、Home、搜索、电源键
    	System.out.println("keyCode::"+keyCode);
    	// For these four keys the base handler is skipped and false reports the key as unhandled;
    	// every other key, back included, goes to the base class.
    	if(keyCode == KeyEvent.KEYCODE_MENU||keyCode == KeyEvent.KEYCODE_HOME||keyCode == KeyEvent.KEYCODE_SEARCH||keyCode == KeyEvent.KEYCODE_POWER){
    		return false;
    	}
        return super.onKeyDown(keyCode, event); 
   } 
    
  
	@Override
	protected void onDestroy() { // 销毁时关闭仍在显示的对话框
		// Dismissing the dialog while the activity still exists keeps its window from outliving
		// the activity.
		if (alertDialog == null) {
			super.onDestroy();
		} else {
			if (alertDialog.isShowing()) 
				alertDialog.dismiss(); 
			super.onDestroy(); 
		} 
	} 


	@Override
	protected void onResume() {
		// mContext is reset on each resume so dialogs, database helpers and HTTP tasks created
		// afterwards are bound to this activity.
		mContext = LoginActivity.this;
		super.onResume();
	}


}

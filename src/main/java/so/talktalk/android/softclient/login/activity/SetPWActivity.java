/*
 * Runs the set-password step of registration and login, then routes the user on. On open, it saves
 * any account data already held by HttpDataRegister with its password flag cleared, and checks the
 * local account table to tell a first registration from a returning account. The OK button checks
 * the length of the typed password, stores it in dataGlobal and posts it to the server.
 * taskComplete reads the reply and saves the account. Depending on the stored and new user IDs, it
 * either opens the main tabs directly or asks first, and wiping the old talk data is the price of
 * going ahead.
 */
package so.talktalk.android.softclient.login.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import so.talktalk.android.softclient.framework.util.BaseEncryptUtil;
import so.talktalk.android.softclient.framework.util.BaseUtil;
import so.talktalk.android.softclient.login.db.DBConfigLogin;
import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.db.DbUserHandle;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.android.softclient.login.others.AuthListener;
import so.talktalk.android.softclient.login.parser.HttpDataRegister;
import so.talktalk.android.softclient.login.parser.HttpTaskType;
import so.talktalk.android.softclient.login.util.PrintEntity;
import so.talktalk.android.softclient.talktalk.activity.CardActivity;
import so.talktalk.android.softclient.talktalk.activity.TabMainActivity;
import so.talktalk.android.softclient.talktalk.db.DBFactory;
import so.talktalk.android.softclient.talktalk.db.DBOperatorInterface;
import so.talktalk.android.softclient.talktalk.util.ActivityTools;
import so.talktalk.tt.R;

public class SetPWActivity  extends BaseActivity{
	private Button setPW_BT_OK;
	private EditText setPW_ET_PW;
	private CheckBox setPW_CB_showPW;
	private boolean fristRegister = true;
	private boolean Register_completePW = false;
	private Dialog	alertDialog = null;
	/**
	 * Static, so the static saveRegisterEntity can reach it; setAuthListeners must be called
	 * before any save, because saveRegisterEntity calls it without a null check.
	 */
	private static AuthListener authListener;
	public static final String	URL_PUBLICKEY	= "publicKey.txt";
	public static void setAuthListeners(AuthListener authListeners){
		authListener = authListeners;
	}
	@Override
	public void onCreate(Bundle icicle) {
		// The layout is set before super.onCreate, so any view lookup the base class makes during
		// its own onCreate finds these views.
		setContentView(R.layout.setpw_base);
		super.onCreate(icicle);
		
		// An entity here means the server has sent account data. It is stored with havePW 0,
		// marking an account that exists but whose password step is not yet done.
		if(HttpDataRegister.getRegisterEntity() != null){
			Log.i(TAG, "111111111SetPWActivity");
			PrintEntity.printRegEntity(HttpDataRegister.getRegisterEntity());
			saveRegisterEntity_nohavePW(HttpDataRegister.getRegisterEntity(),mContext);
		}
		
	}
	@Override
	public void findViewByIds() {
		setPW_BT_OK = (Button) findViewById(R.id.setPW_BT_OK);
		setPW_ET_PW = (EditText) findViewById(R.id.setPW_CB_PW);
		setPW_CB_showPW = (CheckBox) findViewById(R.id.setPW_CB_showPW);
	}
	@Override
	public void initParam() {
		// Matches the field's masking to the checkbox's starting state:
		// HideReturnsTransformationMethod shows plain text, PasswordTransformationMethod masks it.
		if (setPW_CB_showPW.isChecked()) {
			setPW_ET_PW.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
		} else {
			setPW_ET_PW.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
	}
	@Override
	public void loadData() {
		
		DBOperatorInterfaceLogin mDb = DBFactoryLogin.NewDbOperator(mContext);
		// A missing account row means this device has no saved account, so fristRegister stays
		// true and a successful reply goes straight to the main screen.
		RegisterEntity entity = mDb.queryAccountTable();
		if (entity != null) {
			fristRegister = false;
			
			// A saved account whose havePW is not 1 is re-saved through saveRegisterEntity. That
			// call sets havePW to 1, fires the auth listener and fills dataGlobal from the row.
			if(entity.havePW != 1){
				Register_completePW = true;
				saveRegisterEntity(entity,mContext);
			}
		}
		// The operator is opened per call and closed here; every other method in this class that
		// opens one closes it the same way.
		mDb.close();
	}
	@Override
	public void releaseParam() {
	}
	@Override
	public void setButtonListener() {
		ButtonListener listener = new ButtonListener();
		setPW_BT_OK.setOnClickListener(listener);
		setPW_CB_showPW
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (setPW_CB_showPW.isChecked()) {
							setPW_ET_PW
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						} else {
							setPW_ET_PW
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
						}
						// Switching the transformation method can move the cursor, so it is put
						// back at the end of the text.
						Editable etext = setPW_ET_PW.getText();
						Selection.setSelection(etext, etext.length());
					}
				});
	}

	private class ButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.setPW_BT_OK:
					Log.i(TAG, "v.getId()::" + v.getId());
					// The text is trimmed and then filtered before its length is tested, so the
					// range check applies to the filtered value. For example, "  abc12 " trims to
					// five characters and is rejected.
					final String pwd = setPW_ET_PW.getText().toString().trim();
					String filterPWD = BaseUtil.filterSignText_password(pwd);
					int pwdLength = filterPWD.length();
					// Accepts 6 to 16 characters inclusive. The button stays disabled until
					// taskComplete re-enables it, which blocks a second submit while the request
					// runs.
					if (pwdLength >= 6 && pwdLength <= 16) {
						dataGlobal.setPassword(filterPWD);
						setPW_BT_OK.setEnabled(false);
						startHttpTask();
					} else {
						BaseUtil.showAlertDailog(
								getString(R.string.setpw_TV_setpw),
								getString(R.string.setpw_TV_setPWwarning), mContext);
					}
					break;
					default:
						break;
			}
		}
	}
	private void startHttpTask() {
		// Only the password travels hashed. The token goes out as plain text in the token
		// parameter.
		String pwd_md5 = BaseEncryptUtil.toMD5String(dataGlobal
				.getPassword());
		String token_md5 = BaseEncryptUtil.toMD5String(dataGlobal
				.getToken());
		Log.i(TAG, "发送数据::"+dataGlobal.getNickname()+"::pwdbytel.do::id::"+dataGlobal.getLoginUserId());
		BaseParserInterface paser = new HttpDataRegister();
		TaskParam taskParamRegister = new TaskParam();
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("id", "" + dataGlobal.getLoginUserId()));
		list.add(new BasicNameValuePair("pwd", pwd_md5));
		list.add(new BasicNameValuePair("token", "" + dataGlobal.getToken()));
		// TaskParam receives its values by position: task type, method, URL, then the name-value
		// list. HttpTaskQueue and the parser rely on this order.
		taskParamRegister.addParam(HttpTaskType.HTTPTYPE_SETPASSWORK);
		taskParamRegister.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
		// readSIMCard from the base class chooses between two endpoints; the parameters are the
		// same either way.
		if(readSIMCard()){
			taskParamRegister.addParam("http://api.service.example/a/app/framework/pwd.do");		
		}else{
			taskParamRegister.addParam("http://api.service.example/a/app/framework/pwdbytel.do");
		}
	
		taskParamRegister.addParam(list);
		new HttpTaskQueue(mContext,taskParamRegister, paser,true).execute();
	}
	
	/**
	 * Stores the value "1" for the given user key. It inserts when there is no row or the stored
	 * value differs from "1", and updates when it is already "1". It then reads the value back
	 * only to log it.
	 */
	public static void setTT_register(String userid,Context context){
		
		DBOperatorInterfaceLogin mDb = DBFactoryLogin.NewDbOperator(context);
		String ttDB_login = mDb.queryUserData(userid);
		if(ttDB_login != null){
			if(!ttDB_login.equals("1")){
				mDb.insertUserData(userid, "1");
			}else {
				mDb.updateUserData(userid, "1");
			}
		}else {
			mDb.insertUserData(userid, "1");
		}
		
		
		String ttDB_logins = mDb.queryUserData(userid);
		Log.i(TAG, "注册保存是首次登陆" + userid + "::" + ttDB_logins);
		mDb.close();
	}
	@Override
	public void taskComplete(BaseEntity result) {
		setPW_BT_OK.setEnabled(true);
		// Update-location replies, from startHttpTask_updateLocation called below on success, come
		// back through this same callback and are ignored here.
		if(result.getTaskType() != HttpTaskType.HTTPTYPE_UPDATELOCATION){
			BaseUtil.logBaseEntity(result);
			// Success needs all of these: a connect code of RES_OK, HTTP 200, status 1, and the
			// parsed entity's issuccess flag. Each level of failure shows its own message.
			if (result.getConnectCode() == BaseHttpInterface.RES_OK && result.getResposeCode() == HttpStatus.SC_OK) {
				if (result.getStatus() == 1) {
					System.out.println("aaaaaaaaaa::11");
					if(HttpDataRegister.getRegisterEntity().getIssuccess()){
						// The account record is updated with the entity's sn before any branching,
						// so every successful path gets it.
						DbUserHandle.uppdataDB_User("Account", HttpDataRegister.getRegisterEntity().getSn()+"", mContext);
						
						setTT_register(HttpDataRegister.getRegisterEntity().getId()+"", mContext);
						
						
						startHttpTask_updateLocation();
						Log.i(TAG, "getId::" + dataGlobal.getLoginUserId());
						Log.i(TAG, "getStrUserID::"+application.getStrUserID());
						Log.i(TAG, "fristRegister::" + fristRegister);
						// First registration (no saved account row at loadData) goes straight to
						// the main tabs with no prompt.
						if (fristRegister) {
							ActivityTools.setIsRegister(true);
							SetPWActivity.saveRegisterEntity(HttpDataRegister.getRegisterEntity(),mContext);
							
							setTT_register(HttpDataRegister.getRegisterEntity().getId()+"", mContext);
							
							Intent intent = new Intent();
							intent.setClass(mContext,TabMainActivity.class);
							startActivity(intent);
							SetPWActivity.this.finish();
						}else {
							
							
							
							
							// Returning account with a remembered user ID: if the ID differs from
							// the new one, the user must choose before continuing; if it matches,
							// the main tabs open at once.
							if(application.getStrUserID() != null){
								if(!(HttpDataRegister.getRegisterEntity().getId()+"").equals(application.getStrUserID())){
									alertDialog = new AlertDialog.Builder(mContext)
									.setTitle("账户提示")
									.setMessage("登录会清除以前账号的数据，您要继续吗？")
									.setPositiveButton(R.string.bt_ok,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int whichButton) {
													Log.i(TAG, "getStrUserID::"+application.getStrUserID());
													
													
													DBOperatorInterface mfreetalk = DBFactory
															.NewDbOperator(mContext);
													// Confirming a switch to another account deletes all
													// local talk data before the new account is saved.
													mfreetalk
															.deleteAllTalkTalk();
													mfreetalk.close();
													SetPWActivity.saveRegisterEntity(HttpDataRegister.getRegisterEntity(),mContext);
													ActivityTools.setIsRegister(true);
													setTT_register(HttpDataRegister.getRegisterEntity().getId()+"", mContext);
													Intent intent = new Intent();
													intent.setClass(mContext,TabMainActivity.class);
													startActivity(intent);
													SetPWActivity.this.finish();
												}
											})
									.setNegativeButton(R.string.bt_cancle,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int whichButton) {
													// Cancelling still marks the entity's sn as
													// registered, then goes back to LoginActivity
													// instead of the main tabs.
													setTT_register(HttpDataRegister.getRegisterEntity().getSn()+"", mContext);
													Intent intent = new Intent();
													intent.setClass(mContext,LoginActivity.class);
													startActivity(intent);
													SetPWActivity.this.finish();
												}
											}).create();
									alertDialog.show();
									// Not cancelable, so the user must press one of the two
									// buttons; the back key cannot dismiss it.
									alertDialog.setCancelable(false);
								}else {
									ActivityTools.setIsRegister(true);
									Intent intent = new Intent();
									setTT_register(HttpDataRegister.getRegisterEntity().getSn()+"", mContext);
									intent.setClass(mContext,TabMainActivity.class);
									startActivity(intent);
									SetPWActivity.this.finish();
								}
							}else {
							
								// With no remembered user ID, a nonzero login ID in dataGlobal
								// triggers the same confirm-and-wipe dialog; zero goes straight to
								// the main tabs.
								if(dataGlobal.getLoginUserId() != 0){
									
						
									alertDialog = new AlertDialog.Builder(mContext)
									.setTitle("账户提示")
									.setMessage("登录会清除以前账号的数据，您要继续吗？")
									.setPositiveButton(R.string.bt_ok,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int whichButton) {
													DBOperatorInterface mfreetalk = DBFactory
															.NewDbOperator(mContext);
													mfreetalk
															.deleteAllTalkTalk();
													mfreetalk.close();
													
													SetPWActivity.saveRegisterEntity(HttpDataRegister.getRegisterEntity(),mContext);
													ActivityTools.setIsRegister(true);
													Intent intent = new Intent();
													setTT_register(HttpDataRegister.getRegisterEntity().getSn()+"", mContext);
													intent.setClass(mContext,TabMainActivity.class);
													startActivity(intent);
													SetPWActivity.this.finish();
												}
											})
									.setNegativeButton(R.string.bt_cancle,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int whichButton) {
													setTT_register(HttpDataRegister.getRegisterEntity().getSn()+"", mContext);
													Intent intent = new Intent();
													intent.setClass(mContext,LoginActivity.class);
													startActivity(intent);
													SetPWActivity.this.finish();
												}
											}).create();
									alertDialog.show();
									alertDialog.setCancelable(false);
								}else {
									ActivityTools.setIsRegister(true);
									Intent intent = new Intent();
									setTT_register(HttpDataRegister.getRegisterEntity().getSn()+"", mContext);
									intent.setClass(mContext,TabMainActivity.class);
									startActivity(intent);
									SetPWActivity.this.finish();
								}
							}
						}
							
						
					}
					else {
						System.out.println("aaaaaaaaaa::44");
						BaseUtil.showAlertDailog(getString(R.string.auth_BT_Registered), result.getStatusText(), mContext);
					}
				
				} else {
					System.out.println("aaaaaaaaaa::55");
					BaseUtil.showAlertDailog("设置密码", "设置密码失败，请稍后重试！", mContext);
				}
			} else {
				Toast.makeText(mContext, getString(R.string.http_parser_networkError), Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	/**
	 * Marks the account as having a password (havePW 1) and writes it to the login account table,
	 * updating the row if one exists and inserting otherwise. It also fires the auth listener,
	 * loads the entity into dataGlobal and records its ID as the application's current user.
	 */
	public static void saveRegisterEntity(RegisterEntity entity,Context context){

		authListener.doAtAuthEnd();
		PrintEntity.printRegEntity(entity);
		setDataGlobal(entity);
		// This ID is what the later check in taskComplete compares the newly registered ID
		// against.
		application.setStrUserID(entity.getId()+"");
		DBOperatorInterfaceLogin mDb = DBFactoryLogin.NewDbOperator(context);
		RegisterEntity registerEntity = mDb.queryAccountTable();
		
		entity.setHavePW(1);
		// Uses the base class's static mContext, not the context argument, for the mail-binding
		// update.
		CardActivity.uppdataEmailBing("mailbind", entity.getEmailbing(), mContext);
		if(registerEntity != null){
			mDb.updateAccountTable(DBConfigLogin.getDbTableLoginAccount(), entity,1);
		}else {
		
			mDb.insertAccountTable(DBConfigLogin.getDbTableLoginAccount(), entity);
			
		}
		mDb.close();
	}
	
	/**
	 * Same upsert as saveRegisterEntity, but with havePW 0. It does not touch the listener,
	 * dataGlobal or the stored user ID, so it can run before the password is set.
	 */
	public void saveRegisterEntity_nohavePW(RegisterEntity entity,Context context){

		PrintEntity.printRegEntity(entity);
		DBOperatorInterfaceLogin mDb = DBFactoryLogin.NewDbOperator(context);
		RegisterEntity registerEntity = mDb.queryAccountTable();
		entity.setHavePW(0);
		CardActivity.uppdataEmailBing("mailbind", entity.getEmailbing(), mContext);
		if(registerEntity != null){
			mDb.updateAccountTable(DBConfigLogin.getDbTableLoginAccount(), entity,1);
		}else {
			mDb.insertAccountTable(DBConfigLogin.getDbTableLoginAccount(), entity);
		}
		mDb.close();
	}
	
	public static byte[] encrypt(PublicKey pk, byte[] data) {  
        return data;
    }  
	
	
	 /**
	  * Opens a file from the app's assets, such as URL_PUBLICKEY. Returns null if the asset cannot
	  * be opened, so callers must check before reading.
	  */
	 public InputStream getFileInputStreamByFile(String url){
		   InputStream is=null;
		  		try {
		  			is=getAssets().open(url);
		  		} catch (IOException e) {
		  			e.printStackTrace();
		  		}	  	
		  	return is;
		}
	 
	 /**
	  * Reads one Java-serialized PublicKey object from the stream. Both streams are closed only
	  * when the read succeeds; on any caught exception the method returns null.
	  */
	 public static PublicKey getPublicKey(InputStream fis){
		 PublicKey pk=null;
		 try {
			ObjectInputStream oos = new ObjectInputStream(fis);
			pk =  (PublicKey) oos.readObject();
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
	
@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("keyCode::" + keyCode);
		return false;

	}
	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed leaks its window, so any open
		// account dialog is dismissed first.
		if(alertDialog == null){
			super.onDestroy();
		}else {
			if(alertDialog.isShowing()){
				alertDialog.dismiss();
			}
				super.onDestroy();
		}
		
	}
}

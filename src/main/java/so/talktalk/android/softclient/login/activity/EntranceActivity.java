/*
 * Decides where the app goes at launch, after an optional update check. onCreate either starts the
 * update request when a network is available or, with no network, waits two seconds on a Timer and
 * goes straight to loadDataHandle. The update result arrives in taskComplete(BaseEntity), which
 * either continues to loadDataHandle or shows an update dialog. The dialog's yes button starts a
 * file download whose result arrives in taskComplete(int). loadDataHandle reads the login
 * database, opens exactly one next screen and finishes this activity.
 */
package so.talktalk.android.softclient.login.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import so.talktalk.android.softclient.framework.activity.BaseActivity;
import so.talktalk.android.softclient.framework.entity.BaseEntity;
import so.talktalk.android.softclient.framework.http.BaseHttpInterface;
import so.talktalk.android.softclient.framework.http.HttpTaskQueue;
import so.talktalk.android.softclient.framework.loadserver.BaseLoadTask;
import so.talktalk.android.softclient.framework.loadserver.BaseLoadTaskParam;
import so.talktalk.android.softclient.framework.parser.BaseParserInterface;
import so.talktalk.android.softclient.framework.parser.TaskParam;
import so.talktalk.android.softclient.framework.pingback.IFeedBackPoint;
import so.talktalk.android.softclient.framework.util.BaseUtil;
import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.entitiy.AutoUpdateEntity;
import so.talktalk.android.softclient.login.entitiy.DeviceInfoEntity;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.android.softclient.login.others.AuthListener;
import so.talktalk.android.softclient.login.parser.HttpDataUpdate;
import so.talktalk.android.softclient.login.parser.HttpTaskType;
import so.talktalk.android.softclient.talktalk.activity.TabMainActivity;
import so.talktalk.android.softclient.talktalk.config.ConfigManager;
import so.talktalk.android.softclient.talktalk.login.NetManager;
import so.talktalk.android.softclient.talktalk.login.ProcessListener;
import so.talktalk.tt.R;

public class EntranceActivity extends BaseActivity implements  ProcessListener{
	
	
	/**
	 * Static and read in onCreate, so setAuthListeners must be called before this activity is
	 * created or doAtEntrance fails.
	 */
	private static AuthListener authListener;
	public static  final String Translation="1";//翻译服务：1开启；0关闭
	/**
	 * Set in onCreate and passed to BaseLoadTask as the object that receives the download result
	 * in taskComplete(int).
	 */
	private EntranceActivity current;
	
	private boolean update=false;
	private int currentTaskType;
	public static void setAuthListeners(AuthListener authListeners) { 
		authListener = authListeners;
	}

	@Override
	public void onCreate(Bundle icicle) {
		// The layout is set and the database is opened and closed before super.onCreate runs, so
		// this work happens ahead of the base class's own setup.
		current=this;
		setContentView(R.layout.entrance);
		
		DBOperatorInterfaceLogin mDb = DBFactoryLogin.NewDbOperator(mContext);
		mDb.close();
		
		super.onCreate(icicle);
		
		//打开应用
		IFeedBackPoint.pingback(mContext, "base_open", 1);
		// Runs on every launch before the network check, whichever path is taken afterwards.
		authListener.doAtEntrance();
		if(false==NetManager.getInstance().isNetworkAvailable(mContext)){//无网络
			Timer timer=new Timer();
			// The task runs on the Timer's own thread after a 2000 ms delay, not on the UI thread.
			timer.schedule(new TimerTask(){
				@Override
				public void run(){
					loadDataHandle();
				}
			}, 2000);
		}else{//有网络
			startHttpTask();
		}

		
	}
	
	@Override
	public void findViewByIds() {
		
	}

	@Override
	public void initParam() {
		
	}

	@Override
	public void loadData() {
	}
	/**
	 * Reads the stored account and opens exactly one next screen. No account goes to AuthActivity,
	 * no password to SetPWActivity, an online session with a token to TabMainActivity, and
	 * anything else to LoginActivity. Every branch closes the database handle and finishes this
	 * activity.
	 */
	public void loadDataHandle(){
		DeviceInfoEntity deviceInfoEntity=new DeviceInfoEntity();
		String imei=BaseUtil.getDeviceImeiInfo(mContext);
		DBOperatorInterfaceLogin mDbs = DBFactoryLogin.NewDbOperator(mContext);
		// A missing or empty IMEI skips the device record entirely, but the account check below
		// still runs.
		if(null!=imei && imei.length()>0){//插入imei到数据库
			deviceInfoEntity.setIMEI(imei);
			deviceInfoEntity.setTranslation(Translation);//翻译服务：1开启；0关闭
			// The device row is written only when none exists, so a later launch never replaces
			// the stored IMEI or translation flag. A new row is inserted and then updated with 1.
			if(null==mDbs.queryDeviceInfoTable()){
				mDbs.insertDeviceInfotTable("DeviceInfo", deviceInfoEntity);
				mDbs.updateDevice("DeviceInfo", deviceInfoEntity,1);
			}
			Log.i(TAG, "queryTranslation::"+mDbs.queryTranslation());
		}
		// The device handle is closed before a second handle is opened for the account query.
		mDbs.close();
		DBOperatorInterfaceLogin mDb = DBFactoryLogin.NewDbOperator(mContext);
		RegisterEntity entity = mDb.queryAccountTable();
		if (entity != null) {
			
			setDataGlobal(entity);
			//如果没有设置密码跳转到设置密码页面
			Log.i(TAG, "entity.getHavePW::"+entity.getHavePW());
			// Any value other than 1 counts as no password, including 0 and any other code.
			if (entity.getHavePW() != 1) {
				
				Intent intent = new Intent();
				intent.setClass(mContext, SetPWActivity.class);
				
				EntranceActivity.this.startActivity(intent);
				
				mDb.close();
				EntranceActivity.this.finish();
				
				
			}
			//如果设置了密码，登录状态，token不为空跳转到主页面
			else if ("0".equals(entity.getState())&&entity.getSeverStateOnline()&&entity.getToken()!=null){
				
				// The location update's completion comes back through taskComplete(BaseEntity),
				// which ignores that task type, so it cannot trigger a second navigation.
				startHttpTask_updateLocation();
				Log.i(TAG, "safdasdf::s"+application.getLoginUserId());
				application.setStrUserID(""+dataGlobal.getLoginUserId());
				Log.i(TAG, "getStrUserID::"+application.getStrUserID());
				Intent intent = new Intent();
				intent.setClass(mContext, TabMainActivity.class);
				
				EntranceActivity.this.startActivity(intent);
				
				mDb.close();
				EntranceActivity.this.finish();
			}
			//上次退出了登录未再次打开
			else {
				
				Log.i(TAG, "safdasdf::ssss"+application.getLoginUserId());
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				
				EntranceActivity.this.startActivity(intent);

				mDb.close();
				EntranceActivity.this.finish();
			}
			
		} 
		//没有注册信息
		else {
			mDb.close();
			
			Intent intent = new Intent();
			intent.setClass(mContext, AuthActivity.class);
			
			EntranceActivity.this.startActivity(intent);
			EntranceActivity.this.finish();
		}
	}
	
	@Override
	public void releaseParam() {
		
	}

	@Override
	public void setButtonListener() {
	}
	
	@Override
	public String setParameters() {
		return null;
	}

	@Override
	public void startServer() {		
	}
	/**
	 * Posts the version name and authority from string resources as form parameters.
	 * HttpDataUpdate parses the reply, and HttpTaskQueue delivers the parsed entity to
	 * taskComplete(BaseEntity).
	 */
	private void startHttpTask(){
		BaseParserInterface baseParser=new HttpDataUpdate();
		TaskParam taskParamRegister=new TaskParam();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("version",
				getString(R.string.app_versionName)));
		params.add(new BasicNameValuePair("authority",
				getString(R.string.app_authority)));
		taskParamRegister.addParam(HttpTaskType.HTTPTYPE_UPDATE);
		taskParamRegister.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
		taskParamRegister.addParam("http://api.updates.example/a/app/talkbox/autoUpdate.do");
		taskParamRegister.addParam(params);
		HttpTaskQueue registerQueue = new HttpTaskQueue(mContext, taskParamRegister, baseParser,false);
		registerQueue.execute();
	}
	@Override
	public void taskComplete(BaseEntity result) {
		BaseUtil.logBaseEntity(result);
		// Only the update check is handled here; location-update completions are skipped so they
		// do not call loadDataHandle again.
		if(result.getTaskType()!=HttpTaskType.HTTPTYPE_UPDATELOCATION){
			// Both the transport code and the HTTP 200 status must succeed. Otherwise a
			// network-error toast is shown and startup continues as if no update existed.
			if(result.getConnectCode()==BaseHttpInterface.RES_OK && result.getResposeCode()==HttpStatus.SC_OK){
				if(result.getStatus()==1){
					if(HttpDataUpdate.getAutoUpdateEntity().getUpdate()){
						
						// An update flagged with an empty URL has nothing to download, so startup
						// continues instead of showing the dialog.
						if("".equals(HttpDataUpdate.getAutoUpdateEntity().getUrl())){
							loadDataHandle();
						}else{
							makeAlertDialog(HttpDataUpdate.getAutoUpdateEntity());
						}
					}else{
						loadDataHandle();
					}
				}else	loadDataHandle();
			}else{
				Toast.makeText(mContext, getString(R.string.http_parser_networkError), Toast.LENGTH_SHORT).show();
				loadDataHandle();
			}
		}
	}
	/**
	 * Kept in a field so the button listeners can dismiss the dialog they belong to.
	 */
	AlertDialog alertDialog=null;
	private void makeAlertDialog(AutoUpdateEntity autoUpdateEntity) {
		String message = "";
		Log.i(TAG, "version::"+autoUpdateEntity.version);
		// A null version leaves the number out, joining only the start and end message strings.
		if(autoUpdateEntity.version!=null){
			message=getString(R.string.update_ad_message_start)+autoUpdateEntity.version+getString(R.string.update_ad_message_end);
		}else {
			message=getString(R.string.update_ad_message_start)+getString(R.string.update_ad_message_end);
		}
			  
        alertDialog = new AlertDialog.Builder(mContext)
           .setTitle(R.string.update_ad_title)
           .setMessage(message)
           .setPositiveButton(R.string.bt_yes, new DialogInterface.OnClickListener() {
           
            public void onClick(DialogInterface dialog, int whichButton) {
            	Log.i(TAG, "url::"+HttpDataUpdate.getAutoUpdateEntity().getUrl());
            	alertDialog.dismiss();
            	// The URL is read again from the parser's static entity at click time, not from
            	// the autoUpdateEntity argument.
            	startServer_download(HttpDataUpdate.getAutoUpdateEntity().getUrl());
            }
        })
           .setNegativeButton(R.string.bt_no, new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int whichButton) {
            	alertDialog.dismiss();
            	// Declining the update continues with the normal screen routing.
            	loadDataHandle();
            }
        }).create();
		alertDialog.show();
		  // Making the dialog non-cancelable forces a choice between the two buttons, because back
		  // or an outside touch cannot close it.
		  alertDialog.setCancelable(false);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// Returns false without calling the superclass, so none of Activity's default onKeyDown
		// handling runs for any key.
		System.out.println("keyCode::"+keyCode);
			return false;
	}
	
	
	
	
	/**
	 * Linear search for an exact, case-sensitive match of Build.MODEL in ConfigManager.MODELS. For
	 * a list of "A" and "B" with model "B", the loop stops at index 1 and returns true. A null
	 * model or an empty list returns false without searching.
	 */
	public static boolean checkModel(){
		int size=ConfigManager.MODELS.length;
		boolean haveModel=false;
		String model=Build.MODEL;
		if(null==model || 0==size){
			Log.i(TAG, "checkModel::"+haveModel);
			return haveModel;
		}
		
		for(int i=0;i<size;i++){
			if(model.equals(ConfigManager.MODELS[i])){
				haveModel=true;
				break;
			}
		}
		
		Log.i(TAG, "model::"+model);
		Log.i(TAG, "checkModel::"+haveModel);
		return haveModel;
	}
	/**
	 * Same exact-match search as checkModel, run against ConfigManager.MODELS_CUSTOM_SPINNER
	 * instead.
	 */
	public static boolean checkModel_custom_spinner(){
		int size=ConfigManager.MODELS_CUSTOM_SPINNER.length;
		boolean haveModel=false;
		String model=Build.MODEL;
		if(null==model || 0==size){
			Log.i(TAG, "checkModel::"+haveModel);
			return haveModel;
		}
		
		for(int i=0;i<size;i++){
			if(model.equals(ConfigManager.MODELS_CUSTOM_SPINNER[i])){
				haveModel=true;
				break;
			}
		}
		
		Log.i(TAG, "model::"+model);
		Log.i(TAG, "checkModel_custom_checkBox::"+haveModel);
		return haveModel;
	}
	public void startServer_download(String iconURL) {
		BaseLoadTaskParam taskParam=new BaseLoadTaskParam();
		taskParam.setTaskType(HttpTaskType.DOWNLOADFILE);
		taskParam.addParam(iconURL);
		// A spinner-style progress dialog is requested, and current receives the outcome in
		// taskComplete(int).
		BaseLoadTask loadTask=new BaseLoadTask(mContext,current,true,true,BaseLoadTask.ProgressDialog_STYLE_SPINNER);
		loadTask.execute(taskParam);
	}
	

	@Override
	public void taskComplete(int result) {
		// 100 or a negative code: continue without the update; OK: close
		if (result == 100 || result < 0) {
			loadDataHandle();
		} else if (result == BaseLoadTask.OK) {
			finish();
		}
		
	}
}

/*
 * Background service that fetches offline information once at startup and then polls a new-message
 * endpoint until it is destroyed. Each result is broadcast to this package under the same action.
 * Both fetches follow one pattern: they POST the user id, save any returned users with their
 * icons, and return the raw reply body only when new messages are present or the status is not
 * "1". Otherwise they return "". The startup thread runs the offline fetch and then schedules the
 * poll, so polling never overlaps it. The destroyed flag is the only thing that stops the loop.
 */
package so.talktalk.android.softclient.talktalk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.talktalk.android.softclient.framework.activity.BaseActivity;
import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.android.softclient.talktalk.activity.FreeTalkApplication;
import so.talktalk.android.softclient.talktalk.db.DBFactory;
import so.talktalk.android.softclient.talktalk.db.DBOperatorInterface;
import so.talktalk.android.softclient.talktalk.entitiy.UserEntity;
import so.talktalk.android.softclient.talktalk.task.DownloadIMGListener;
import so.talktalk.android.softclient.talktalk.task.DownloadIMGTask;
import so.talktalk.android.softclient.talktalk.util.GlobalSettings;
import so.talktalk.android.softclient.talktalk.util.HttpEngine;
import so.talktalk.android.softclient.talktalk.util.HttpResposeObject;
import so.talktalk.android.softclient.talktalk.util.PinYin;

public class UpdateService extends Service implements DownloadIMGListener{
    private MyTimerTask task;
    private Intent intent;
    /**
     * Latest poll reply body, written only on the timer thread.
     */
    private String strResult="";
    private String strUserID;
    /**
     * Offline-info reply body, written only by the startup thread.
     */
    private String strGetOffLineInfoResult = "";
    /**
     * Volatile so that the flag set by onDestroy on the main thread is seen by the timer thread's
     * loop.
     */
    private volatile boolean destroyed = false;
	@Override
    public void onCreate() {
		Log.d("service", "onCreate");
		// Must be set before the thread starts, because getOffLineInfo opens its databases with
		// this context.
		mContext = this;
		Log.d("service", "登录获取信息");

		final Intent intentgetoff = new Intent("so.talktalk.tt.service");			
		// Restricting the broadcast to this package keeps other apps from receiving the result.
		intentgetoff.setPackage(getPackageName());
		// 主线程不能联网：离线信息在子线程中获取
		new Thread() {
			@Override
			public void run() {
				String resultString = getOffLineInfo();
					
				intentgetoff.putExtra("result", resultString);
				sendBroadcast(intentgetoff);//发通知  
				// Runs on the same thread after the offline broadcast, so polling starts only once
				// the offline fetch has finished.
				sendMsg();
			}
		}.start();
        super.onCreate();
    }
     
    @Override
    public void onDestroy() {
    	Log.d("service", "onDestroy");
        // Cancelling only stops the task before it runs; a running poll loop ends once its
        // current request returns.
        destroyed = true;
        if (task != null) {
        	task.cancel();
        }
        super.onDestroy();
    }
     
    @Override
    public void onRebind(Intent intent) {
        Log.d("service", "onRebind");
        super.onRebind(intent);
    }
     
    @Override
    public void onStart(Intent intent, int startId) {
        Log.d("service", "onStart");
        super.onStart(intent, startId);
    }
     
    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("service", "onUnbind");
        return super.onUnbind(intent);
    }
     
    @Override
    public IBinder onBind(Intent intent) {
    	Log.d("service", "IBinder");
        return null;
    }
    
    private void sendMsg() {
        intent = new Intent("so.talktalk.tt.service");			
        intent.setPackage(getPackageName());
        // The timer thread is a daemon, and the task runs once after 5 ms; a single schedule is
        // enough because poll does not return until the service is destroyed.
        Timer timer = new Timer(true);  
        task = new MyTimerTask();  
        Log.d("service", "开始执行服务++++++++++ ： ");
        timer.schedule(task , 5);  
    }
    
    private class MyTimerTask extends TimerTask {  
        @Override  
        public void run() {  
            poll();    
        }  
    }
    
    private String update() {		   
    	
    	DBOperatorInterfaceLogin mDbtoken = DBFactoryLogin.NewDbOperator(mContext);
		RegisterEntity registEntity = mDbtoken.readRegisterInfos();	
		// Token and register id are used only for the icon download; the request below sends the
		// user id held by the application object instead.
		String strToken = registEntity.getToken();
		String strUserId = String.valueOf(registEntity.getId());
		mDbtoken.close();
	   	FreeTalkApplication application=(FreeTalkApplication) this.getApplicationContext();
		strUserID = application.getStrUserID();
		Log.d("service", "用户ID ： " + strUserID);
		HttpResposeObject httpResposeObject = new HttpResposeObject();
		try {
			List<NameValuePair> listparams = new ArrayList<NameValuePair>();
			listparams.add(new BasicNameValuePair("userId",strUserID));	 
			Log.d("service", "增量接口URL ： " + GlobalSettings.timer_newmsg + "?userId=" + strUserID);
			httpResposeObject = new HttpEngine(mContext).doPost(GlobalSettings.timer_newmsg, listparams);
			// A missing response, a non-200 code and an exception each give "", which poll still
			// broadcasts.
			if(httpResposeObject==null){
				Log.d("service", "httpResposeObject == null");
				return "";
				
			}else{
				strResult = httpResposeObject.getResposeResult();
				Log.d("service", "增量接口:" + strResult);
			}
			if (httpResposeObject.getResposeCode() != HttpURLConnection.HTTP_OK) {
				return "";			
			}					
		}catch(Exception e){
			e.printStackTrace();
	    		// Poll calls again at once, so this 5 s sleep is the only brake on retries after a
	    		// failed request.
	    		try { 
	    			Thread.currentThread(); 
	    			Thread.sleep(5000);
	    		} 
	    		catch (InterruptedException e1) { 
	    			e1.printStackTrace(); 
	    			
	    		}
	    	return "";
		}
		
		DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);
		try {
			// A status other than "1" skips all parsing and returns the raw body, so receivers get
			// the server's reply as is.
			String status = (new JSONObject(strResult)).getString("status");			
			if(status.equals("1") ){			
				JSONObject jsonObjResult = null;
				JSONObject jsonObject = new JSONObject();
				UserEntity userEntity = null;
				JSONObject ulist = null;
				jsonObjResult = new JSONObject(strResult);
				// "data" is read as a string and parsed again; this works whether the server sends
				// an object or a JSON string.
				ulist = new JSONObject(jsonObjResult.getString("data"));
				List<String> listurl = new ArrayList<String>();
				
				// getJSONArray throws when "users" or "newMessages" is missing, and the catch
				// below turns that into "".
				JSONArray usersArray = ulist.getJSONArray("users");
		
				if(!(usersArray == null | usersArray.length() == 0 )){
					for(int i= 0; i < usersArray.length(); ++i){
						jsonObject = (JSONObject) usersArray.opt(i);
						listurl.add(jsonObject.getString("icon"));
						Log.d("service", "用户名" + jsonObject.getString("username"));
						// Only icon, name, pinyin, id and gender are filled; the other fields are
						// stored as empty strings.
						userEntity = new UserEntity(jsonObject.getString("icon"),
								jsonObject.getString("username"), PinYin.chinese2PinYin(jsonObject.getString("username")),
								jsonObject.getString("id"), "", "", "", "", jsonObject.getString("gender"), "");	
						mDb.updateUserData(userEntity);
						
					}
				if (listurl != null && listurl.size() > 0) {
					// The service is its own download listener; its callbacks at the end do
					// nothing.
					new DownloadIMGTask(this).execute(listurl, BaseActivity.width,strToken,strUserId);
					
				}
				}else{
					Log.d("service", "获取新消息USERS数组为空");
					
				}
				JSONArray jsonArray = ulist.getJSONArray("newMessages");
				
				// With no new messages the result is "". For example,
				// {"status":"1","data":{"users":[],"newMessages":[]}} yields "", while one message
				// returns the whole body.
				if((jsonArray == null | jsonArray.length() == 0 )){
					Log.d("service", "获取新消息数组为空");
					mDb.close();
					return "";
				}
				mDb.close();
			} else {
				mDb.close();
			}
		
		} catch (JSONException e) {
			
			mDb.close();	
				return "";
		}

		return strResult;
        
    }
    
    /**
     * Loops until the service is destroyed, with no pause of its own; the only waits are the
     * network call and the 5 s sleep after a failed request.
     */
    private void poll() {
    	while(!destroyed){
	    	String result = update();
	        // The same Intent is reused on each pass, and its "result" extra is overwritten before
	        // every broadcast.
	        intent.putExtra("result", result);
	        Log.d("service", "poll创建通知时的结果为：" + result);
	        sendBroadcast(intent);//发通知     
    	}
    }
    
/**
 * Public and assigned in onCreate; every database and HTTP helper in this service uses it.
 */
public Context mContext;
    
/**
 * Same flow as update but against a fixed offline-info address, and with no sleep on failure,
 * since it runs only once.
 */
private String getOffLineInfo() {
    	
     	DBOperatorInterfaceLogin mDbtoken = DBFactoryLogin.NewDbOperator(mContext);
		RegisterEntity registEntity = mDbtoken.readRegisterInfos();	
		String strToken = registEntity.getToken();
		String strUserId = String.valueOf(registEntity.getId());
		mDbtoken.close();
	   	FreeTalkApplication application=(FreeTalkApplication) this.getApplicationContext();
		strUserID = application.getStrUserID();
		HttpResposeObject httpResposeObject = new HttpResposeObject();
		try {
			List<NameValuePair> listparams = new ArrayList<NameValuePair>();
			listparams.add(new BasicNameValuePair("userId",strUserID));	
			String getofflineurl = "http://api.service.example/a/app/talkbox/getOfflineInfo.do";
			Log.d("service", "登录获取信息URL ： " + getofflineurl+"?userId="+strUserID);
			httpResposeObject = new HttpEngine(mContext).doPost(getofflineurl, listparams);
			if(httpResposeObject==null){
				Log.d("service", "登录获取信息 httpResposeObject == null");
				return "";
				
			}else{
				strGetOffLineInfoResult = httpResposeObject.getResposeResult();
				Log.d("service", "登录获取信息: " + strGetOffLineInfoResult);
			}
			if (httpResposeObject.getResposeCode() != HttpURLConnection.HTTP_OK) {
				return "";			
			}					
		}catch(Exception e){
	    	return "";
		}
		DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);
		try {
			String status = (new JSONObject(strGetOffLineInfoResult)).getString("status");			
			if(status.equals("1") ){			
				JSONObject jsonObjResult = null;
				JSONObject jsonObject = new JSONObject();
				UserEntity userEntity = null;
				JSONObject ulist = null;
				jsonObjResult = new JSONObject(strGetOffLineInfoResult);
				ulist = new JSONObject(jsonObjResult.getString("data"));
				List<String> listurl = new ArrayList<String>();
				
				JSONArray usersArray = ulist.getJSONArray("users");
		
				if(!(usersArray == null | usersArray.length() == 0 )){
					for(int i= 0; i < usersArray.length(); ++i){
						jsonObject = (JSONObject) usersArray.opt(i);
						listurl.add(jsonObject.getString("icon"));
						Log.d("service", "登录获取信息用户名" + jsonObject.getString("username"));
						userEntity = new UserEntity(jsonObject.getString("icon"),
								jsonObject.getString("username"), PinYin.chinese2PinYin(jsonObject.getString("username")),
								jsonObject.getString("id"), "", "", "", "", jsonObject.getString("gender"), "");	
						mDb.updateUserData(userEntity);
						
					}
				if (listurl != null && listurl.size() > 0) {
					new DownloadIMGTask(this).execute(listurl, BaseActivity.width,strToken,strUserId);
					
				}
				}else{
					Log.d("service", "登录获取信息USERS数组为空");
					
				}
				JSONArray jsonArray = ulist.getJSONArray("newMessages");
				
				if((jsonArray == null | jsonArray.length() == 0 )){
					Log.d("service", "登录获取信息数组为空");
					mDb.close();
					return "";
				}
				mDb.close();
			} else {
				mDb.close();
			}
		
		} catch (JSONException e) {
			
			mDb.close();	
				return "";
		}

		return strGetOffLineInfoResult;
        
    }

/**
 * Download progress needs no handling here; the two callbacks exist only to satisfy the listener
 * interface.
 */
@Override
public void onPreDownloadIMG() {
	
}
@Override
public void onAfterDownloadIMG() {
	
}

}

/*
 * Static, process-wide state shared between screens, plus small Android helpers. The state covers
 * two tab indices, several flags, a list of selected ids and a list of files that DeleteAmr later
 * deletes and empties. Every field is a plain static, so any caller in the process reads and
 * writes the same values. The helpers store invite selections in a private preference file,
 * measure the screen, convert pixels to dips, and resolve the user id, falling back to the login
 * database. Others stop a named running service's process, cancel a notification and time code for
 * the log.
 */
package so.talktalk.android.softclient.talktalk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import so.talktalk.android.softclient.framework.activity.BaseApplication;
import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.tt.R;

public class ActivityTools {
	
	/**
	 * Top tab index, read and written only through getTabIndex and setTabIndex; killService resets
	 * the main tab index, not this one.
	 */
	private static int TAB_TOP_INDEX = 0;
	private static int TAB_MAIN_INDEX =0;
	private static boolean isRegister = false;
	private static boolean deleteFriend =false;
	/**
	 * Files queued with add; DeleteAmr deletes each existing one and then calls cleanFileList.
	 */
	private static List<File> fileList = new ArrayList<File>();
	/**
	 * Can be replaced wholesale by setIdList, so a reference obtained earlier from getIdList may
	 * no longer be the live list.
	 */
	private static List<String> idList = new ArrayList<String>();
	private static boolean isSending = false;
	private static boolean session = false;
	private static int ENTRACE=0;
	/**
	 * Name of the preference file that setRequest and getRequest share.
	 */
	private static final String REQUEST_COUNT="request_count";
	public static int getTabIndex(){
		return TAB_TOP_INDEX;
	}
	
	public static void setTabIndex(int index){
		TAB_TOP_INDEX = index;
	}
	public static int getTabMainIndex(){
		return TAB_MAIN_INDEX;
	}
	
	public static void setTabMainIndex(int index){
		TAB_MAIN_INDEX = index;
	}
	
	public static void setIdList(List<String> idsList){
		// Keeps the caller's list object itself, so later add, remove and clear calls change the
		// caller's list too.
		idList = idsList;
	}
	
	public static void addIdtoList(String id){
		idList.add(id);
	}
	
	public static void removeIdfromList(String id){
		idList.remove(id);
	}
	
	public static List<String> getIdList(){
		return idList;
	}
	/**
	 * 存储选择的邀请列表，下次使用时调用
	 */
	public static void setRequest(Context context,String key,String value){
		SharedPreferences settings = context.getSharedPreferences(REQUEST_COUNT, Context.MODE_PRIVATE);
    	// commit writes synchronously before returning; its success flag is ignored.
    	settings.edit().putString(key, value).commit();
	}
	/**
	 * 获得邀请列表
	 */
	public static String getRequest(Context context,String key){
		SharedPreferences settings = context.getSharedPreferences(REQUEST_COUNT, Context.MODE_PRIVATE);
    	// "-1" marks a key that was never stored.
    	return settings.getString(key, "-1");
	}
	
	public static void clearList(){
		idList.clear();
	}
	
	public static void setEntrace(int ent){
		ENTRACE=ent;
	}
	
	public static int getEntrace(){
		return ENTRACE;
	}
	
	public static void setDeleteFriend(boolean delete){
		deleteFriend=delete;
	}
	
	public static boolean isDeleteFriend(){
		return deleteFriend;
	}
	
	public static boolean getSending(){
		return isSending;
	}
	
	public static void setSending(boolean send){
		isSending = send;
	}
	
	public static void add(File file){
		fileList.add(file);
	}
	
	
	public static void cleanFileList(){
		fileList.clear();
	}
	
	public static ArrayList<File> getList(){
		// Returns the shared list itself, so DeleteAmr sees exactly the entries that add put in.
		return (ArrayList<File>) fileList;
	}

	
	public static int getWidth(Activity activity){
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		 // Physical pixel width of the default display.
		 return dm.widthPixels;
	}
	
	public static String getUserId(Context context){
		BaseApplication base = (BaseApplication) context.getApplicationContext();
		// The login id as text; an empty result or "0" means no id is set yet, so the stored
		// account row is used instead.
		String strUserID = base.getLoginUserId()+"";
		if (strUserID.equals("") || strUserID.equals("0")) {
			DBOperatorInterfaceLogin mDb =  DBFactoryLogin.NewDbOperator(context);
			RegisterEntity entity = mDb.queryAccountTable();
			// The database is closed before the entity is read; only the returned object is used
			// afterwards.
			mDb.close();
			if(entity!=null){
				// If no account row exists, the "0" or empty text from the application object is
				// returned unchanged.
				strUserID = entity.getId()+ "";
			}
		}
		return strUserID;
	}
	
	public static boolean isRegister(){
		return isRegister;
	}
	
	public static void setIsRegister(boolean isReg){
		isRegister=isReg;
	}
	public static void SetSession(boolean sesion){
		session=sesion;
	}
	public static boolean isSeesion(){
		return session;
	}
	
	public static void killService(Context mContext){
		// Resetting the main tab index happens first, even if no matching service is running.
		TAB_MAIN_INDEX = 0;
        String serviceName = "so.talktalk.android.softclient.talktalk.service.UpdateService";
		ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	         // At most 60 running services are returned and checked.
	         final List<ActivityManager.RunningServiceInfo> infos = mActivityManager.getRunningServices(60);
	         
	         for (ActivityManager.RunningServiceInfo info : infos) {
	        	 	
	             if (info.service.getClassName().equals(serviceName)) {
	            	 // Kills the whole process hosting the service, not just the service.
	            	 android.os.Process.killProcess(info.pid);
	                 Log.v("TAB", "kill the service...........");
	             }
	             Log.v("TAB", info.service.getClassName());
	         }
	           
	}
	
	public static void delenot(Context context){
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the integer value of the app_name string resource, so only a
		// notification posted with that same id is cleared.
		notificationManager.cancel(R.string.app_name);	
	}
	
	public static int px2dip(Context context, float pxValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before truncating rounds to the nearest dip: 100 px at density 1.5 gives
	    // 66.67 + 0.5 = 67.17, so 67.
	    return (int) (pxValue / scale + 0.5f);
	} 
	/**
	 * DEBUG
	 */
	private static long time = 0;
	public static void timeStart(){
		time = System.currentTimeMillis();
	}
	public static void endTime(String note ){
		time = System.currentTimeMillis() - time;
		Log.v("Time", note+ " : " + time);
	}
}

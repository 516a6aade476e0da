/*
 * Application object that holds process-wide state shared by the activities. On start it creates
 * the recognizer and the photo, audio and log folders under external storage. The rest of the
 * class is getters and setters for the user ID, screen width, playback flags and positions, and a
 * service Intent. getStrUserID loads the ID from the login database on first use and caches it.
 */
package so.talktalk.android.softclient.talktalk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.iflytek.msctest.RecognizerTest;

import java.io.File;

import so.talktalk.android.softclient.framework.activity.BaseApplication;
import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;

public class FreeTalkApplication extends BaseApplication {
	private Intent service;
	private String strUserID;
	private Context mContext; 
	private String StrPlayingFlag;

	private String downloadImgFlag;
	private int playingPosition;
	private int isrendPosition;
	private RecognizerTest recognizer;
	/**
	 * Passed with the application context to the RecognizerTest constructor in onCreate.
	 */
	private final String APP_ID="YOUR_APP_ID";
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.mContext=this;
		recognizer=new RecognizerTest(mContext, APP_ID);
		// 创建照片、音频和日志保存路径
		File sdcardDir = Environment.getExternalStorageDirectory(); 
		String path_photo=sdcardDir.getPath()+"/TalkTalk/photo";
		String path_audio=sdcardDir.getPath()+"/TalkTalk/audio";
		String path_log=sdcardDir.getPath()+"/TalkTalk/log";	
		
		File photoDir = new File(path_photo);
		File audioDir = new File(path_audio);
		File logDir = new File(path_log);
		
		// mkdirs also creates the missing TalkTalk parent, so whichever check runs first builds
		// it; the return value is not checked.
		if (!photoDir.exists()) {
			Log.i("FreeTalkApplication", "foundfolder::"+path_photo);
            photoDir.mkdirs();
        }
		
		if (!audioDir.exists()) {
			Log.i("FreeTalkApplication", "foundfolder::"+path_audio);
            audioDir.mkdirs();
        }
		
		if (!logDir.exists()) {
			Log.i("FreeTalkApplication", "foundfolder::"+path_log);
            logDir.mkdirs();
        }
		
	}
	/**
	 * Written by BaseFreeaTalkActivity.onCreate each time an activity is created.
	 */
	private int widthPixels;
	public int getWidthPixels() {
		return widthPixels;
	}
	public void setWidthPixels(int widthPixels) {
		this.widthPixels = widthPixels;
	}
	public String getDownloadImgFlag() {
		return downloadImgFlag;
	}
	public void setDownloadImgFlag(String downloadImgFlag) {
		this.downloadImgFlag = downloadImgFlag;
	}


	public String getStrPlayingFlag() {
		return StrPlayingFlag;
	}
	public void setStrPlayingFlag(String strPlayingFlag) {
		StrPlayingFlag = strPlayingFlag;
	}
	public int getPlayingPosition() {
		return playingPosition;
	}
	public void setPlayingPosition(int playingPosition) {
		this.playingPosition = playingPosition;
	}
	
	/**
	 * 用户id
	 * @return
	 */
	public String getStrUserID() {
		// On a cache miss the account table is queried. If no row exists the field stays null, so
		// later calls query again. A found ID is also passed to setUserId as a long.
		if(strUserID==null){
			DBOperatorInterfaceLogin mDb = DBFactoryLogin
					.NewDbOperator(this.mContext);
			RegisterEntity entity = mDb.queryAccountTable();
			mDb.close();
			if (entity != null) {
				strUserID = entity.getId() + "";
				setUserId(Long.parseLong(strUserID));
			}
		}
		return strUserID;
	}
	/**
	 * Sets the cache directly, so later getStrUserID calls skip the database and setUserId is not
	 * called.
	 */
	public void setStrUserID(String strUserID) {
		this.strUserID = strUserID;
	}
	
	public void setService(Intent service) {
		this.service = service;
	}
	public Intent getService() {
		return service;
	}

	public void setIsrendPosition(int isrendPosition) {
		this.isrendPosition = isrendPosition;
	}
	public int getIsrendPosition() {
		return isrendPosition;
	}
	public RecognizerTest getRecognizer() {
		return recognizer;
	}
	public void setRecognizer(RecognizerTest recognizer) {
		this.recognizer = recognizer;
	}

}

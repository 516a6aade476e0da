/*
 * Holds the app's constant settings: server endpoints, local storage directories, device model
 * lists and feature flags. As interface fields, all of them are public, static and final.
 */
package so.talktalk.android.softclient.talktalk.config;

import android.os.Environment;

public interface ConfigManager {
	/**
	 * 服务器地址
	 */
	String SERVERURL="http://api.voicechat.example/a/app/framework/";
	/**
	 *短信注册模块参数
	 */
	String SMS_REGISTER="TTzczh";
	/**
	 * 卡片升级地址
	 */
	String CARD_UPDATE_URL="http://api.voicechat.example";

	/**
	 * 注销地址
	 */
	String LogoutUrl="http://203.0.113.10:89/a/app/talkbox/logout.do";
	/**
	 * pingback地址
	 */
	String PingBackUrl="http://www.voicechat.example/a/app/talkbox/pingback.do?";
	/**
	 * 服务器地址
	 */
	String SERVER = "http://api.voicechat.example/a/app/talkbox/";


	String UPDATE="http://203.0.113.10:89/a/app/talkbox/";
	
	/**
	 * The download URLs end in a query prefix, so callers append the file name directly.
	 */
	String DOWNLOAD_AMR="http://api.voicechat.example/a/app/talkbox/download?fileName=";

	String DOWNLOAD_IMG="http://api.voicechat.example/a/app/talkbox/download?fileName=";

	String DOWNLOAD_IMGVALUE="http://api.voicechat.example/a/app/talkbox/download?";

		String NEWAPPURL="/data/data/so.talktalk.tt/files/";
	/**
	 * Built from the external storage directory when the interface is first initialized. It ends
	 * in "/", so a bare file name can be appended, as the invite adapter does with PHOTO_PATH.
	 */
	String AUDIO_PATH = Environment.getExternalStorageDirectory().getPath() + "/TalkTalk/audio/";
	
	String PHOTO_PATH = Environment.getExternalStorageDirectory().getPath() + "/TalkTalk/photo/" ;
	/**
	 * App 名称
	 */
	String appname = "TalkTalk";
	
	String[] MODELS_CUSTOM_SPINNER = { "MotoA953", "3GW100"
	};
	
	String[] MODELS = { "X10i"
	};
	

	String mChannelId = "5701500001";
	
	boolean camera_stream=false;
	
	boolean iWap=false;	
}

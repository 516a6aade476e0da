/*
 * Sets up an Android application whose constructor builds fixed storage paths and file names, and
 * whose onCreate creates those folders on external storage and then writes a startup message into
 * five level-specific log files. The same object also holds the signed-in user's session values as
 * public mutable fields with getters and setters, so any component holding the application
 * instance can read or change them. Folder creation runs before the log writes, and both run after
 * the framework's own onCreate.
 */
package so.talktalk.android.softclient.framework.activity;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import so.talktalk.android.softclient.framework.log.BaseLogManager;
import so.talktalk.android.softclient.framework.util.BaseDeviceUtil;
import so.talktalk.tt.R;

public class BaseApplication extends Application
{
	private final String tag = "BaseApplication";
	public final String applicationName = "TalkTalk";
	/**
	 * All are assigned exactly once in the constructor; the Folder_ values are paths relative to
	 * the external storage root, and the FILE_ values are bare names with no directory part.
	 */
	public final String Folder_log, Folder_photo, Folder_audio, Folder_data, Folder_net, Folder_file,
			Folder_tag, FILE_LOG, FILE_PHOTO, FILE_AUDIO, FILE_DATA, FILE_NET,
			FILE_FILE, FILE_LOG_VERBOSE, FILE_LOG_DEBUG, FILE_LOG_INFO,
			FILE_LOG_WARN, FILE_LOG_ERROR;

	public BaseApplication()
	{
		super();
		// applicationName has a declaration initializer, which runs before this body, so the
		// result here is "/TalkTalk/log".
		Folder_log = "/" + applicationName + "/log";
		Folder_photo = "/" + applicationName + "/photo";
		Folder_audio = "/" + applicationName + "/audio";
		Folder_data = "/" + applicationName + "/data";
		Folder_net = "/" + applicationName + "/net";
		Folder_file = "/" + applicationName + "/file";
		Folder_tag = "/";
		FILE_LOG = "log";
		FILE_PHOTO = "photo";
		FILE_AUDIO = "audio";
		FILE_DATA = "data";
		FILE_NET = "net";
		FILE_FILE = "flie";
		FILE_LOG_VERBOSE = "log_verbose";
		FILE_LOG_DEBUG = "log_debug";
		FILE_LOG_INFO = "log_info";
		FILE_LOG_WARN = "log_warn";
		FILE_LOG_ERROR = "log_error";

	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Folders are created first, so the Folder_log path handed to the logger by foundLogFiles
		// has already been attempted under external storage.
		foundMeetFolder();
		foundLogFiles();
	}

	 public void getDatagl(){
		 }
	 
	/** 创建meet文件夹及其子文件夹 **/
	private void foundMeetFolder()
	{
		// When the first check fails, the loop re-checks up to three more times back to back with
		// no delay, so looptimes goes 1, 2, 3; folders are created only on the first passing
		// check. If every check fails, no folder is made, yet the final message is still logged.
		int looptimes = 0;
		if (!BaseDeviceUtil.checkSDCardExit())
		{
			// 最多再检查三次SD卡
			do
			{
				looptimes++;
				if (BaseDeviceUtil.checkSDCardExit())
				{
					Log.i(tag, "foundMeetFolder success22222!");
					foundFolder(Folder_audio);
					foundFolder(Folder_data);
					foundFolder(Folder_log);
					foundFolder(Folder_net);
					foundFolder(Folder_photo);
					foundFolder(Folder_file);
					break;
				}
			} while (looptimes < 3);
		}
		else
		{
			Log.i(tag, "foundMeetFolder success111!");
			foundFolder(Folder_audio);
			foundFolder(Folder_data);
			foundFolder(Folder_log);
			foundFolder(Folder_net);
			foundFolder(Folder_photo);
			foundFolder(Folder_file);
		}
		Log.i(tag, "foundMeetFolder success!");
	}

	/** 创建sub folder **/
	private void foundFolder(String folderUrl)
	{
		// The folder argument is appended to the storage root, so "/TalkTalk/photo" becomes the
		// root path followed by "/TalkTalk/photo". Because mkdirs also creates missing parents,
		// the first call creates the shared TalkTalk directory too. An existing folder is left
		// untouched.
		File sd = Environment.getExternalStorageDirectory();
		String path = sd.getPath() + folderUrl;
		File file = new File(path);
		if (!file.exists())
		{
			Log.i(tag, "foundfolder::" + path);
			file.mkdirs();
		}
	}

	/** 日志输入入口 **/
	public void foundLogFiles()
	{
		// One string resource is written once to each of the five level files in Folder_log.
		// getSimpleName gives the runtime class, so a subclass logs under its own name.
		String mString = getString(R.string.ap_startapplation);
		new BaseLogManager();
		BaseLogManager.logToFile(getClass().getSimpleName(), mString, Folder_log,
				FILE_LOG_VERBOSE);
		BaseLogManager.logToFile(getClass().getSimpleName(), mString, Folder_log,
				FILE_LOG_DEBUG);
		BaseLogManager.logToFile(getClass().getSimpleName(), mString, Folder_log,
				FILE_LOG_INFO);
		BaseLogManager.logToFile(getClass().getSimpleName(), mString, Folder_log,
				FILE_LOG_WARN);
		BaseLogManager.logToFile(getClass().getSimpleName(), mString, Folder_log,
				FILE_LOG_ERROR);
	}

	/**
	 * Session fields default to 0, null or false until their setters or direct assignments fill
	 * them. They are not saved by this class and live only as long as the process.
	 */
	public long userId;
	public String account;
	public String token;
	public String nickname;
	public String phonenumber;
	public String state;
	public String email;

	public String gender;
	public boolean gender_boolean;
	public String password;

	public long sn;

	
	/**
	 * Starts true, so the server counts as online until setSeverStateOnline(false) is called.
	 */
	public boolean severStateOnline = true;
	
	
	/**
	 * Not named getUserId: ContextWrapper already has a getUserId() that returns the Android
	 * user's int id.
	 */
	public long  getLoginUserId()
	{
		return userId;
	}

	public void setUserId(long userId)
	{
		this.userId = userId;
	}

	public String getAccount()
	{
		return account;
	}

	public void setAccount(String account)
	{
		this.account = account;
	}

	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public String getNickname()
	{
		return nickname;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public String getPhonenumber()
	{
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber)
	{
		this.phonenumber = phonenumber;
	}

	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	/**
	 * Returns the fixed log tag used by this class's Log calls, not a user value.
	 */
	public String getTag()
	{
		return tag;
	}

	public String getApplicationName()
	{
		return applicationName;
	}

	public String getFolder_log()
	{
		return Folder_log;
	}

	public String getFolder_photo()
	{
		return Folder_photo;
	}

	public String getFolder_audio()
	{
		return Folder_audio;
	}

	public String getFolder_data()
	{
		return Folder_data;
	}

	public String getFolder_net()
	{
		return Folder_net;
	}

	public String getFolder_file()
	{
		return Folder_file;
	}

	public String getFolder_tag()
	{
		return Folder_tag;
	}

	public String getFILE_LOG()
	{
		return FILE_LOG;
	}

	public String getFILE_PHOTO()
	{
		return FILE_PHOTO;
	}

	public String getFILE_AUDIO()
	{
		return FILE_AUDIO;
	}

	public String getFILE_DATA()
	{
		return FILE_DATA;
	}

	public String getFILE_NET()
	{
		return FILE_NET;
	}

	public String getFILE_FILE()
	{
		return FILE_FILE;
	}

	public String getFILE_LOG_VERBOSE()
	{
		return FILE_LOG_VERBOSE;
	}

	public String getFILE_LOG_DEBUG()
	{
		return FILE_LOG_DEBUG;
	}

	public String getFILE_LOG_INFO()
	{
		return FILE_LOG_INFO;
	}

	public String getFILE_LOG_WARN()
	{
		return FILE_LOG_WARN;
	}

	public String getFILE_LOG_ERROR()
	{
		return FILE_LOG_ERROR;
	}

	public String getGender()
	{
		return gender;
	}

	public void setGender(String gender)
	{
		this.gender = gender;
	}

	public boolean getGender_boolean()
	{
		return gender_boolean;
	}

	public void setGender_boolean(boolean gender_boolean)
	{
		this.gender_boolean = gender_boolean;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public long getSn()
	{
		return sn;
	}

	public void setSn(long sn)
	{
		this.sn = sn;
	}

	public boolean isSeverStateOnline()
	{
		return severStateOnline;
	}

	public void setSeverStateOnline(boolean severStateOnline)
	{
		this.severStateOnline = severStateOnline;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	
}

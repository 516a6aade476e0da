/*
 * Process-wide mutable state kept in public static fields that screens read and assign directly.
 * It holds the session entities, current user and group IDs, photo and comment selections, file
 * paths and server addresses, and lives only in memory.
 */
package so.talktalk.android.softclient.framework.util;

import so.talktalk.android.softclient.talktalk.login.AuthEntity;
import so.talktalk.android.softclient.talktalk.login.GroupEntity;
import so.talktalk.android.softclient.talktalk.login.LoginEntity;
import so.talktalk.android.softclient.talktalk.util.GlobalSettings;

public class DataBase {

	public static LoginEntity loginEntity;
	public static AuthEntity authEntity;
	public static String userId = "";
	/**
	 * Starts at 0 rather than null, unlike the other Long IDs, so unboxing it before any
	 * assignment does not throw.
	 */
	public static Long groupId = 0l;
	public static Long groupId_fonud;
	public static Long groupId_existing;
	public static String description = "";
	public static String from = "";
	public static String sdPath = "/sdcard/";
	public static Long photoId;
	public static GroupEntity addGroupEntity;
	public static boolean iScomment = false;
	public static String fileName;
	/**
	 * Copied once when this class initialises; a later reassignment of regURL is not reflected
	 * here.
	 */
	public static final String SERVERURL = GlobalSettings.regURL;
	public static final String UPLOADSERVERURL = GlobalSettings.upload_img;

	public static final String DOWNLOADSERVERURL = "http://203.0.113.1:85/";
	public static final int REFRESH = 0x02;
	public static String commentId;
	public static int cameraPreview_do;
	DataBase dataBase;
}

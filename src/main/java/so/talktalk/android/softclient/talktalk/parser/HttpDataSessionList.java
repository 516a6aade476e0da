/*
 * Turns a server reply holding a "users" array and a "sessions" array into local database rows,
 * then returns the recent-conversation list read back from the database. Users are written first,
 * and their icons go to one image download. After that a stored high-water mark of user update
 * times is refreshed. Sessions are then written, one row per member for multi-user sessions, and a
 * matching high-water mark for recent rows is refreshed before the final query. Login credentials
 * come from the login database before any parsing starts.
 */
package so.talktalk.android.softclient.talktalk.parser;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.talktalk.android.softclient.framework.activity.BaseActivity;
import so.talktalk.android.softclient.framework.parser.BaseParserInterface;
import so.talktalk.android.softclient.framework.util.BaseCommon;
import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.android.softclient.talktalk.activity.FreeTalkApplication;
import so.talktalk.android.softclient.talktalk.db.DBFactory;
import so.talktalk.android.softclient.talktalk.db.DBOperatorInterface;
import so.talktalk.android.softclient.talktalk.entitiy.ConfigEntity;
import so.talktalk.android.softclient.talktalk.entitiy.RecentEntity;
import so.talktalk.android.softclient.talktalk.entitiy.RecentImageAndText;
import so.talktalk.android.softclient.talktalk.entitiy.UserEntity;
import so.talktalk.android.softclient.talktalk.task.DownloadIMGListener;
import so.talktalk.android.softclient.talktalk.task.DownloadIMGTask;
import so.talktalk.android.softclient.talktalk.util.PinYin;

public class HttpDataSessionList implements BaseParserInterface{
	private Context mContext;
	/**
	 * Handed unchanged to the image download task started for the parsed users' icons.
	 */
	private DownloadIMGListener downloadIMGListener;
	/**
	 * Set on every parse but read here only for a log line.
	 */
	FreeTalkApplication application;
	public HttpDataSessionList(Context mContext,
			DownloadIMGListener downloadIMGListener) {
		this.mContext = mContext;
		this.downloadIMGListener = downloadIMGListener;
	}
	@Override
	public List<?> parserDataToObjectArray(String str) {
		Log.v("Recent", "解析最近会话页： " + str);
		// The account row's id filters the returned recent list; the register row read just below
		// supplies the token and id sent with the image download.
		DBOperatorInterfaceLogin mDbuser = DBFactoryLogin.NewDbOperator(mContext);
		RegisterEntity entity = mDbuser.queryAccountTable();//检测数据  
		mDbuser.close();
		String strUserID = String.valueOf(entity.getId()) ;
		List<RecentImageAndText> recentList = new ArrayList<RecentImageAndText>();
		List<String> listurl = new ArrayList<String>();
		application=(FreeTalkApplication) mContext.getApplicationContext();
		DBOperatorInterfaceLogin mDbtoken = DBFactoryLogin.NewDbOperator(mContext);
		RegisterEntity registEntity = mDbtoken.readRegisterInfos();	
		String strToken = registEntity.getToken();
		String strMyUserID = String.valueOf(registEntity.getId());
		mDbtoken.close();
		try {
			JSONObject jsonObject = new JSONObject(str);
			// A missing "users" key gives "" from getProperty, which JSONArray cannot parse, so
			// the JSONException ends the parse and the empty list is returned.
			JSONArray users = new JSONArray(getProperty(jsonObject, "users"));
			int length = users.length();
			DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);
			for (int i = 0; i < length; i++) {
				JSONObject user = users.getJSONObject(i);
				String icon = getProperty(user, "icon");
				String username = getProperty(user, "username");
				// The username is converted to pinyin here and stored on the entity next to the
				// original name.
				String pingyin = PinYin.chinese2PinYin(getProperty(user,
						"username"));
				String id = getProperty(user, "id");
				String updated_at = getProperty(user, "updated_at");
				String imei = getProperty(user, "imei");
				String tel = getProperty(user, "tel");
				String sn = getProperty(user, "sn");
				String gender = getProperty(user, "gender");
				String email = getProperty(user, "email");
				UserEntity userEntity = new UserEntity();
				userEntity.setImageUrl(icon);
				userEntity.setPinyin(pingyin);
				userEntity.setName(username);
				userEntity.setId(id);
				userEntity.setUser_updated_at(updated_at);
				userEntity.setImei(imei);
				userEntity.setTel(tel);
				userEntity.setSn(sn);
				userEntity.setGender(gender);
				userEntity.setEmail(email);
				Log.v("Recent", "更新user数据...");
				// Each user is written as it is parsed, so rows written before a later failure
				// stay in the database.
				mDb.updateUserData(userEntity);
				listurl.add(getProperty(user, "icon"));
			}
			
			if (listurl != null && listurl.size() > 0) {
				Log.d("temp", "分辨率为：" + application.getWidthPixels()  + application);
				// One download task is started for all collected icons at once, after the loop,
				// and receives the screen width, token and user id from the register row.
				new DownloadIMGTask(downloadIMGListener).execute(listurl,
						BaseActivity.width,strToken,strMyUserID);
				
			}



			// The newest user_updated_at now in the table is stored in the config row "user"; an
			// empty or null result leaves the old value in place.
			String userMaxUpdate = mDb.selectMaxUpdatedAt("user", "user_updated_at");
			if (userMaxUpdate != null && !userMaxUpdate.equals("")) {
				ConfigEntity configEntity = new ConfigEntity("user",
						userMaxUpdate, "");
				mDb.updateConfigData(configEntity);
			}
			mDb.close();
			JSONArray sessions = new JSONArray(getProperty(jsonObject,
					"sessions"));
			// With no sessions the method returns the empty list at once, skipping the recent
			// high-water mark and the database query, even if older recent rows exist.
			if (sessions == null || sessions.length() == 0) {
				Log.v("Recent", "请求服务器没有session数据...");
				return recentList;
			}
			int size = sessions.length();
			Log.v("Recent", "解析session数据， size is ： " + size);
			DBOperatorInterface db = DBFactory.NewDbOperator(mContext);
			for (int i = 0; i < size; i++) {
				JSONObject session = sessions.getJSONObject(i);
				String userIdAll = session.getString("userId");
				// A userId with no comma is a one-to-one session stored as a single row flagged
				// "false".
				if (userIdAll.indexOf(",") == -1) {
					RecentEntity recentEntity = new RecentEntity(
							session.getString("sessionId"),
							session.getString("userId"),
							session.getString("unreadcount"),
							session.getString("time"),
							session.getString("updated_at"), "false",
							session.getString("delete_flag"));
					db.updateRecentData(recentEntity);
				} else {
					List<String> userList = BaseCommon.splitStr(userIdAll);
					// Old rows for the session are deleted first, so members no longer listed do
					// not remain. For example, "12,34" gives two rows with the same sessionId
					// flagged "true".
					db.deleteRecentData(session.getString("sessionId"));
					for (int k = 0; k < userList.size(); k++) {
						RecentEntity recentEntity = new RecentEntity(
								session.getString("sessionId"),
								userList.get(k), session
										.getString("unreadcount"), session
										.getString("time"), session
										.getString("updated_at"), "true",
								session.getString("delete_flag"));
						db.updateRecentData(recentEntity);
					}
					
				}
				Log.v("Recent", "更新最近会话...");
			}

			String recentMaxUpdate = db.selectMaxUpdatedAt("recent",
					"recent_updated_at");
			if (recentMaxUpdate != null && !recentMaxUpdate.equals("")) {
				ConfigEntity configEntity = new ConfigEntity("recent",
						recentMaxUpdate, "");
				db.updateConfigData(configEntity);
			}

			
			// The result comes from the database rather than the reply, so it also includes rows
			// stored by earlier parses.
			recentList = db.selectRecentDataAll(strUserID);
			db.close();
			

			
		} catch (JSONException e) {

			// Any missing session key also ends up here, because getString throws. Rows already
			// written stay, and the list returned is the one built before the failure, usually
			// empty.
			e.printStackTrace();
		}
		return recentList;
	}

	/**
	 * Returns the value's string form, including nested objects and arrays as JSON text, or ""
	 * when the key is absent.
	 */
	protected static String getProperty(JSONObject obj, String prop)
			throws JSONException {
		return obj.has(prop) ? obj.get(prop).toString() : "";
	}
	

}

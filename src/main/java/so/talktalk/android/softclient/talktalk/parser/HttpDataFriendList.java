/*
 * Parses a friend-sync reply, writes its users and friends into the local database, and returns
 * friend rows read back from that database. The login database is read first for the token and own
 * user id. These are passed to one image download task together with every user's icon URL. Each
 * user is written through updateUserData, then the newest user_updated_at is stored in the config
 * table. Friends follow the same pattern, with friend_updated_at. The returned list comes from
 * selectFriendData rather than from the reply itself.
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
import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.android.softclient.talktalk.activity.FreeTalkApplication;
import so.talktalk.android.softclient.talktalk.db.DBFactory;
import so.talktalk.android.softclient.talktalk.db.DBOperatorInterface;
import so.talktalk.android.softclient.talktalk.entitiy.ConfigEntity;
import so.talktalk.android.softclient.talktalk.entitiy.FriendEntity;
import so.talktalk.android.softclient.talktalk.entitiy.FriendImageAndText;
import so.talktalk.android.softclient.talktalk.entitiy.UserEntity;
import so.talktalk.android.softclient.talktalk.task.DownloadIMGListener;
import so.talktalk.android.softclient.talktalk.task.DownloadIMGTask;
import so.talktalk.android.softclient.talktalk.util.PinYin;

public class HttpDataFriendList implements BaseParserInterface {
	/**
	 * Used to reach the application object and to open both databases; its application context
	 * must be a FreeTalkApplication, or the cast at parse time throws.
	 */
	private Context mContext;
	/**
	 * Passed unchanged to the DownloadIMGTask started during parsing.
	 */
	private DownloadIMGListener downloadIMGListener;
	FreeTalkApplication application;

	public HttpDataFriendList(Context ctx, DownloadIMGListener downloadIMGListener) {
		this.mContext = ctx;
		this.downloadIMGListener = downloadIMGListener;
	}

	@Override
	public List<?> parserDataToObjectArray(String data) {
		List<FriendImageAndText> friendEntitieList = new ArrayList<FriendImageAndText>();
		List<String> listurl=new ArrayList<String>();
		// Assigned anew on every parse from the context.
		application = (FreeTalkApplication) mContext.getApplicationContext();
		// The login database is opened only to read the stored token and own id, then closed
		// before any JSON is parsed.
		DBOperatorInterfaceLogin mDbtoken = DBFactoryLogin
				.NewDbOperator(mContext);
		RegisterEntity registEntity = mDbtoken.readRegisterInfos();
		String strToken = registEntity.getToken();
		String strMyUserID=String.valueOf(registEntity.getId());
		mDbtoken.close();
		Log.v("Http", "解析好友列表实体类:" + data);
		try {
			JSONObject jsonObject = new JSONObject(data);
			// ***********************************以下是user 信息解析******************************************
			String users = getProperty(jsonObject, "users");
			// If "users" is missing, getProperty returns "" and this constructor throws
			// JSONException, so the method ends in the catch and returns the empty list.
			JSONArray userJSONArray = new JSONArray(users);
			int len = userJSONArray.length();
			DBOperatorInterface mDb = DBFactory
					.NewDbOperator(mContext);
			for (int i = 0; i < len; i++) { // 保存成数据库形式
				JSONObject userJSONObject = userJSONArray.getJSONObject(i);
				String imageUrl = getProperty(userJSONObject, "icon");
				String name = getProperty(userJSONObject, "username");
				String pinyin = PinYin.chinese2PinYin(getProperty(
						userJSONObject, "username"));
				String id = getProperty(userJSONObject, "id");
				String update_at = getProperty(userJSONObject, "updated_at");
				String imei = getProperty(userJSONObject, "imei");
				String tel = getProperty(userJSONObject, "tel");
				String sn = getProperty(userJSONObject, "sn");
				String gender = getProperty(userJSONObject, "gender");
				String email = getProperty(userJSONObject, "email");
				// generate UserEntity for update user
				UserEntity userEntity = new UserEntity();
				userEntity.setImageUrl(imageUrl);
				userEntity.setPinyin(pinyin);
				userEntity.setName(name);
				userEntity.setId(id);
				userEntity.setUser_updated_at(update_at);
				userEntity.setImei(imei);
				userEntity.setTel(tel);
				userEntity.setSn(sn);
				userEntity.setGender(gender);
				userEntity.setEmail(email);
				// update user
				mDb.updateUserData(userEntity);
				//下载图片用
				listurl.add(getProperty(userJSONObject, "icon"));
			}
			//执行下载图片
			if(listurl!=null&&listurl.size()>0){
				// One task handles all icons; execute gets the URL list, BaseActivity.width, the
				// token and own id, in that order.
				DownloadIMGTask downTask=new DownloadIMGTask(downloadIMGListener);
				// Users without an "icon" key still add "" to the URL list, because getProperty
				// returns an empty string for missing keys.
				downTask.execute(listurl,BaseActivity.width,strToken,strMyUserID);
			}
			// get new user max updated at
			String userMaxUserUpdatedAT = mDb.selectMaxUpdatedAt("user",
					"user_updated_at");
			// Only a non-empty maximum is saved, so this path never writes an empty
			// user_updated_at into the config table.
			if (!userMaxUserUpdatedAT.equals("")) {
				// generate ConfigEntity for update user_updated_at
				ConfigEntity configEntity = new ConfigEntity("user",
						userMaxUserUpdatedAT, "");
				// update user max updated at
				mDb.updateConfigData(configEntity);
			}
			// The user database handle is closed before the friend section opens its own.
			mDb.close();
			// ****************************以下是friend 信息解析***********************************
			String friends = getProperty(jsonObject, "friends");
			// A missing "friends" key throws here after the users are already written, and the
			// method returns the empty list from the catch.
			JSONArray friendJSONArray = new JSONArray(friends);
			int lens = friendJSONArray.length();
			// 检测返回的friend结果是否为空
			if (friendJSONArray == null || friendJSONArray.length() == 0) {
				// An empty friends array ends parsing with null even though users were saved, so
				// the result can be null, an empty list, or rows from the database.
				return null;
			}
			DBOperatorInterface db = DBFactory.NewDbOperator(mContext);
			for (int k = 0; k < lens; k++) {
				// 封装创建一个对象FriendEntity对象包含id,updated_at,delete_flag
				JSONObject childJAO = friendJSONArray.getJSONObject(k);

				// Unlike the user fields, these use getString, so a friend entry missing id,
				// updated_at or delete_flag throws and stops the remaining friends from being
				// written.
				String id = childJAO.getString("id");

				String update = childJAO.getString("updated_at");

				String flag = childJAO.getString("delete_flag");

				// 插入到数据库
				FriendEntity friendEntity = new FriendEntity(id, "", update,
						flag);
				// Each friend row is written with an empty second field and the server's
				// delete_flag passed through as text.
				db.updateFriendData(friendEntity);
			}
			// get new friend max updated at
			String friendMaxUpdatedAt = db.selectMaxUpdatedAt("friend",
					"friend_updated_at");
			// Same rule as for users: the friend timestamp is stored only when the query gives a
			// non-empty value.
			if (friendMaxUpdatedAt != null && !friendMaxUpdatedAt.equals("")) {
				// generate ConfigEntity for update friend_updated_at
				ConfigEntity configEntity = new ConfigEntity("friend",
						friendMaxUpdatedAt, "");
				// update friend max updated at
				db.updateConfigData(configEntity);
			}
			// The list is read back through selectFriendData, so its contents depend on that query
			// and not only on this reply.
			friendEntitieList=db.selectFriendData();
			db.close();
			return friendEntitieList;
		} catch (JSONException e) {
			Log.v("error", e.getMessage().toString());
		}

		// Reached only after a JSONException; whatever was written before the failure stays in the
		// database.
		return friendEntitieList;
	}

	/**
	 * 从当前对象中提取出指定KEY的值，不存在时返回空字符串
	 * 
	 * @param jsonObject
	 * @param property
	 * @return
	 */
	protected static String getProperty(JSONObject jsonObject, String property)
			throws JSONException {
		// A missing key gives "" and never null; a present value is turned into text by toString.
		// For example, {"id":5} gives "5", and a JSON null gives "null".
		String value = "";
		if (jsonObject.has(property)) {
			value = jsonObject.get(property).toString();
		}
		return value;
	}
}

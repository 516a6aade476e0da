/*
 * Wraps one private SharedPreferences file for a given Context. It offers typed save and get
 * helpers for int, String and boolean values, plus named flags built on them: a first-entrance
 * marker and has-gone markers for the friend page and the add-friend page. Every call reopens the
 * file through the Context, and every save or remove commits synchronously before returning. When
 * a key is absent the getters fall back to -1, null or false, and the flag getters turn a null
 * string into "" or "no".
 */
package so.talktalk.android.softclient.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PushSharePreference {
	/**
	 * All helpers share this one file and its key namespace. Reading a key through a getter of a
	 * different type than the one it was saved with throws ClassCastException.
	 */
	private String FileName = "zjtpl";
	private Context ctx;

	public PushSharePreference(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * 保存Int类型的值到preferences文件
	 * 
	 * @param key
	 * @param value
	 */
	public void saveIntValueToSharePreferences(String key, int value) {
		SharedPreferences sharePre = ctx.getSharedPreferences(FileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePre.edit();
		editor.putInt(key, value);
		// commit() writes to disk synchronously and returns a success flag that is not checked
		// here. The same pattern repeats in the other save and remove methods.
		editor.commit();
	}

	/**
	 * 保存String类型的值到preferences文件
	 * 
	 * @param key
	 * @param value
	 */
	public void saveStringValueToSharePreference(String key, String value) {
		SharedPreferences sharePre = ctx.getSharedPreferences(FileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePre.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 保存Bolean类型的值到preferences文件
	 * 
	 * @param key
	 * @param value
	 */
	public void saveBooleanValueToSharePreference(String key, boolean value) {
		SharedPreferences sharePre = ctx.getSharedPreferences(FileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePre.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * @param key
	 *            移除指定KEY的键值
	 */
	private void removeSharePreferences(String key) {
		SharedPreferences sharePre = ctx.getSharedPreferences(FileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePre.edit();
		editor.remove(key);
		editor.commit();
	}

	public boolean contains(String key) {
		SharedPreferences sharePre = ctx.getSharedPreferences(FileName,
				Context.MODE_PRIVATE);
		return sharePre.contains(key);
	}

	/**
	 * 获取指定文件所有键值对
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getAllMap() {
		SharedPreferences sharePre = ctx.getSharedPreferences(FileName,
				Context.MODE_PRIVATE);
		// The map mixes Integer, String and Boolean values, so callers must check each value's
		// type before casting.
		return (Map<String, Object>) sharePre.getAll();
	}

	/**
	 * 根据键获取Int类型值
	 * 
	 * @param key
	 * @return
	 */
	public Integer getIntValueByKey(String key) {
		SharedPreferences share = ctx.getSharedPreferences(FileName,
				Context.MODE_PRIVATE);
		// A stored -1 reads the same as a missing key; use contains() when the difference matters.
		return share.getInt(key, -1);
	}

	/**
	 * 根据键获取String类型值
	 * 
	 * @param key
	 * @return
	 */
	public String getStringValueByKey(String key) {
		SharedPreferences share = ctx.getSharedPreferences(FileName,
				Context.MODE_PRIVATE);
		return share.getString(key, null);
	}

	/**
	 * 根据键获取Bolean类型值
	 * 
	 * @param key
	 * @return
	 */
	public Boolean getBooleanValueByKey(String key) {
		SharedPreferences sharePre = ctx.getSharedPreferences(FileName,
				Context.MODE_PRIVATE);
		return sharePre.getBoolean(key, false);
	}

	/**
	 * 根据键获取Int类型值并删除该键
	 * 
	 * @param key
	 * @return
	 */
	public Integer getIntValueAndRemoveByKey(String key) {
		// Reads before removing, so a missing key returns -1 and the removal then changes nothing.
		Integer value = this.getIntValueByKey(key);
		this.removeSharePreferences(key);
		return value;
	}

	/**
	 * 
	 * saveFirstEntrance:保存第一次进入标志 void
	 */
	public void saveFirstEntrance(String timeid) {
		saveStringValueToSharePreference("timeid", timeid);
	}

	/**
	 * 
	 * getFirstEntrance:获取第一次进入标志，未保存时返回空串 String
	 */
	public String getFirstEntrance() {
		String uid;
		uid = getStringValueByKey("timeid");
		// A null means "timeid" was never saved; returning "" for that case lets AuthActivity
		// detect a first run with equals("").
		if (uid == null) {
			uid = "";
		}

		return uid;
	}

	/**
	 * 
	 * removeFirstEntrance:移除第一次进入标志 void
	 */
	public void removeFirstEntrance() {
		removeSharePreferences("timeid");
	}

	/**
	 * 
	 * saveHasGoneToFriendPage:保存是否去了朋友页面标志 void
	 */
	public void saveHasGoneToFriendPage(String hasgone) {
		saveStringValueToSharePreference("hasgone", hasgone);
	}

	/**
	 * 
	 * saveHasGoneToAddFriend:保存是否去了添加好友页面标志 void
	 */
	public void saveHasGoneToAddFriend(String addFriend) {
		saveStringValueToSharePreference("addFriend", addFriend);
	}

	/**
	 * 
	 * getHasGoneToFriendPage:判断是否去了朋友页面，未保存时返回"no" String
	 */
	public String getHasGoneToFriendPage() {
		String hasgone;
		hasgone = getStringValueByKey("hasgone");
		// A missing key reads as "no", so an unsaved flag cannot be told apart from a saved "no".
		if (hasgone == null) {
			hasgone = "no";
		}

		return hasgone;
	}
	/**
	 * 
	 * getHasGoneToAddFriend:判断是否去了添加好友页面，未保存时返回"no" String
	 */
	public String getHasGoneToAddFriend() {
		String addFriend;
		addFriend = getStringValueByKey("addFriend");
		if (addFriend == null) {
			addFriend = "no";
		}

		return addFriend;
	}

	/**
	 * 
	 * removeHasGoneToFriendPage:移除去了朋友页面标志 void
	 */
	public void removeHasGoneToFriendPage() {
		removeSharePreferences("hasgone");
	}
	/**
	 * 
	 * removeHasGoneToAddFriend:移除去了添加好友页面标志 void
	 */
	public void removeHasGoneToAddFriend() {
		removeSharePreferences("addFriend");
	}
}

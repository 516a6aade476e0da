/*
 * Static helpers that create a fresh operator for each call, read or upsert one key/value row, and
 * close the operator before returning.
 */
package so.talktalk.android.softclient.login.db;

import android.content.Context;

//------操作用户数据
public class DbUserHandle {
	//包括插入和更新
	public static void uppdataDB_User(String key,String value,Context ctx){
		
		DBOperatorInterfaceLogin mDb = DBFactoryLogin.NewDbOperator(ctx);
		String user_db =mDb.queryUserData(key);
		// Querying before writing keeps this path from adding a second row for an existing key. A
		// key whose stored value is null still reads as missing, though, and gets inserted again.
		if (null != user_db) {
			mDb.updateUserData(key, value);
		}else{
			mDb.insertUserData(key, value);
		}
		 mDb.close();
	}

	/**
	 *  获取user数据
	 * @param key
	 * @return null和 value 
	 */
	public static String getDB_User(String key,Context ctx){
		DBOperatorInterfaceLogin mDb = DBFactoryLogin.NewDbOperator(ctx);
		String val = mDb.queryUserData(key);
		mDb.close();
		return val;
	}
	
	public void deletedDB_user(){
		
	}

}

/*
 * Reads and writes the login database through a DBCreateTableLogin helper that the constructor
 * opens. The account and device tables act as single-row stores: queries fetch the row whose _id
 * is 1, and updates target a caller-given itemID. The key/value table stores user data looked up
 * by key. Some methods check mOpened and return early or return an empty result, while inserts,
 * deletes, updateTokenData and the key/value methods call the helper directly. Each read closes
 * its cursor before returning.
 */
package so.talktalk.android.softclient.login.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import so.talktalk.android.softclient.framework.db.BaseDBOperator;
import so.talktalk.android.softclient.login.entitiy.DeviceInfoEntity;
import so.talktalk.android.softclient.login.entitiy.LoginEntity_Login;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;

public class DBManagerLogin implements DBOperatorInterfaceLogin {
    private String tag = "DBManagerLogin";

    private Context mContext;
    private DBCreateTableLogin mDb;
    /**
     * Becomes true once the helper is constructed. Only close() sets it back to false.
     */
    private boolean mOpened = false;

    public DBManagerLogin(Context context) {

        mContext = context;
        openDatabase();
    }

    /**
     * Tries up to three times to construct the helper and stops at the first success. If all three
     * attempts throw, mDb stays null and mOpened stays false, so the guarded methods return early.
     */
    public void openDatabase() {
        try {
            int tries = 0;
            while ((mDb == null) && tries < 3) {
                try {
                    mDb = new DBCreateTableLogin(mContext);
                    mOpened = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                tries++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        if (null != mDb) {
            mDb.close();
        }
        mOpened = false;
    }

    @Override
    public boolean ifOpen() {
        return mOpened;
    }

    /**
     * A null where clause deletes every row in the named table.
     */
    public void emptyTable(String tabName) {
        mDb.delete(tabName, null, null);
    }

    public static BaseDBOperator newInstance(Context context) {
        return new DBManagerLogin(context);
    }

    /**
     * Reads the first account row, in no defined order because sortOrder is null, and fills only
     * token, id and headImg. Returns null for an empty table. If the row's UserId is null,
     * Long.parseLong throws NumberFormatException.
     */
    public RegisterEntity readRegisterInfos() {

        RegisterEntity mRegisterEntity = null;

        String selection = null;

        String[] selectionArgs = null;

        String sortOrder = null;

        Cursor c = null;
        c = mDb.query(DBConfigLogin.getDbTableLoginAccount(),
                DBConfigLogin.getUserPartProjection(), selection,
                selectionArgs, sortOrder);
        if (c != null && c.moveToFirst()) {
            mRegisterEntity = new RegisterEntity();
            mRegisterEntity.token = c.getString(c
                    .getColumnIndex(DBConfigLogin.getToken()));

            mRegisterEntity.id = Long.parseLong(c.getString(c
                    .getColumnIndex(DBConfigLogin.getUserid())));
            mRegisterEntity.headImg = c.getString(c
                    .getColumnIndex(DBConfigLogin.getHeaderImage()));

        }
        if (c != null) {
            c.close();
        }
        return mRegisterEntity;
    }

    public long saveEntity(Object entity) {

        ContentValues v = null;
        String tabName = "";
        System.out
                .println("store db =============================================  start   =======================");

        System.out
                .println("store db =============================================  end     =======================");

        long ret = -1;
        if (tabName.length() > 0)
            ret = mDb.insert(tabName, v);
        return ret;
    }

    /**
     * Copies fourteen entity fields into the row; _ID is left out so SQLite assigns it. Into an
     * empty table the first insert gets _id 1, the row queryAccountTable reads. Returns the
     * helper's insert result, or -1 without touching the database when tabName is empty.
     */
    public long insertAccountTable(String tabName, RegisterEntity v) {
        ContentValues cv = new ContentValues();

        cv.put(DBConfigLogin.getIssuccess(), v.getIssuccess());
        cv.put(DBConfigLogin.getAccount(), v.getAccount());
        cv.put(DBConfigLogin.getUserid(), v.getId());
        cv.put(DBConfigLogin.getHavepw(), v.getHavePW());
        cv.put(DBConfigLogin.getSn(), v.getSn());
        cv.put(DBConfigLogin.getToken(), v.getToken());
        cv.put(DBConfigLogin.getNickname(), v.getNickname());
        cv.put(DBConfigLogin.getEmail(), v.getEmail());
        cv.put(DBConfigLogin.getHeaderImage(), v.getHeadImg());
        cv.put(DBConfigLogin.getPhonenumber(), v.getPhoneNumber());
        cv.put(DBConfigLogin.getState(), v.getState());
        cv.put(DBConfigLogin.getGender(), v.getGender());
        cv.put(DBConfigLogin.getVertifyCode(), v.getVertifyCode());
        cv.put(DBConfigLogin.getSeverstateonline(),
                v.getSeverStateOnline());
        // The column name "Token" doubles as the log tag here.
        Log.v(DBConfigLogin.getToken(), "插入数据库Token");

        long ret = -1;
        if (tabName.length() > 0)
            ret = mDb.insert(tabName, cv);

        return ret;
    }
    
    /**
     * Same pattern as insertAccountTable, for the two device columns. An empty tabName returns -1
     * without inserting.
     */
    public long insertDeviceInfotTable(String tabName, DeviceInfoEntity v) {
        ContentValues cv = new ContentValues();

        cv.put(DBConfigLogin.getImei(), v.getIMEI());
        cv.put(DBConfigLogin.getTranslation(), v.getTranslation());

        long ret = -1;
        if (tabName.length() > 0)
            ret = mDb.insert(tabName, cv);

        return ret;
    }

    /**
     * Overwrites the same fourteen columns on the row whose _id equals itemID. For example, itemID
     * 1 is bound as the string "1". Does nothing if the database is not open.
     */
    public void updateAccountTable(String table, RegisterEntity v, int itemID) {

        if (!mOpened)
            return;

        String whereClause = DBConfigLogin._ID + "=?";
        String[] whereArgs = new String[] { itemID + "", };

        ContentValues cv = new ContentValues();
        cv.put(DBConfigLogin.getIssuccess(), v.getIssuccess());
        cv.put(DBConfigLogin.getAccount(), v.getAccount());
        cv.put(DBConfigLogin.getUserid(), v.getId());
        cv.put(DBConfigLogin.getSn(), v.getSn());
        cv.put(DBConfigLogin.getHavepw(), v.getHavePW());
        cv.put(DBConfigLogin.getToken(), v.getToken());
        cv.put(DBConfigLogin.getNickname(), v.getNickname());
        cv.put(DBConfigLogin.getEmail(), v.getEmail());
        cv.put(DBConfigLogin.getPhonenumber(), v.getPhoneNumber());
        cv.put(DBConfigLogin.getState(), v.getState());
        cv.put(DBConfigLogin.getGender(), v.getGender());
        cv.put(DBConfigLogin.getVertifyCode(), v.getVertifyCode());
        cv.put(DBConfigLogin.getSeverstateonline(),
                v.getSeverStateOnline());
        cv.put(DBConfigLogin.getHeaderImage(), v.getHeadImg());

        mDb.update(table, cv, whereClause, whereArgs);

    }

    /**
     * 保存登录人的数据
     */
    public void updateAccountTable_Login(String table, LoginEntity_Login v,
            int itemID) {

        // Differs from updateAccountTable in taking a LoginEntity_Login and in not writing Email,
        // so the stored email survives this update.
        if (!mOpened)
            return;

        String whereClause = DBConfigLogin._ID + "=?";
        String[] whereArgs = new String[] { itemID + "", };

        ContentValues cv = new ContentValues();
        cv.put(DBConfigLogin.getIssuccess(), v.getIssuccess());
        cv.put(DBConfigLogin.getAccount(), v.getAccount());
        cv.put(DBConfigLogin.getUserid(), v.getId());
        cv.put(DBConfigLogin.getSn(), v.getSn());
        cv.put(DBConfigLogin.getHavepw(), v.getHavePW());
        cv.put(DBConfigLogin.getToken(), v.getToken());
        cv.put(DBConfigLogin.getNickname(), v.getNickname());
        cv.put(DBConfigLogin.getPhonenumber(), v.getPhoneNumber());
        cv.put(DBConfigLogin.getState(), v.getState());
        cv.put(DBConfigLogin.getGender(), v.getGender());
        cv.put(DBConfigLogin.getVertifyCode(), v.getVertifyCode());
        cv.put(DBConfigLogin.getSeverstateonline(),
                v.getSeverStateOnline());
        cv.put(DBConfigLogin.getHeaderImage(), v.getHeadImg());

        mDb.update(table, cv, whereClause, whereArgs);

    }

    /**
     * Changes only the Translation column of the row with _id itemID. The IMEI is left as it was.
     */
    public void update_translation(String table, String translation, int itemID) {

        if (!mOpened)
            return;

        String whereClause = DBConfigLogin._ID + "=?";
        String[] whereArgs = new String[] { itemID + "", };

        ContentValues cv = new ContentValues();
        cv.put(DBConfigLogin.getTranslation(), translation);
        mDb.update(table, cv, whereClause, whereArgs);

    }

    /**
     * 删除登录的用户
     */
    public int deleteLoginUser(String tabName, String sn) {

        // Removes every row whose Sn equals sn. The method returns 0 whatever the helper's delete
        // reports, so the return value tells nothing about how many rows went.
        String whereClause = DBConfigLogin.getSn() + "=?";
        String[] whereArgs = new String[] { sn };
        mDb.delete(tabName, whereClause, whereArgs);

        return 0;
    }

    /**
     * Clears the whole table. Like the overload above, it returns 0 regardless of what the delete
     * reports.
     */
    public int deleteLoginUser(String tabName) {
        mDb.delete(tabName, null, null);
        return 0;
    }

    /**
     * 查询账户表中_id为1的记录
     */
    public RegisterEntity queryAccountTable() {
        // Returns null when the database is not open or when no row has _id 1.
        RegisterEntity loginAccountEntity = null;

        if (!mOpened)
            return null;

        String whereClause = DBConfigLogin._ID + "=?";
        String[] whereArgs = new String[] { "1", };

        Cursor cursor = mDb.query(DBConfigLogin.getDbTableLoginAccount(),
                DBConfigLogin.getUserPartProjection(), whereClause, whereArgs,
                null);
        if (cursor != null && cursor.moveToFirst()) {
            loginAccountEntity = new RegisterEntity();
            // Only the exact string "1" maps to true. A stored "0", "true" or null all give false.
            if ("1".equals(cursor.getString(cursor.getColumnIndex(DBConfigLogin
                    .getIssuccess())))) {
                loginAccountEntity.setIssuccess(true);
            } else {
                loginAccountEntity.setIssuccess(false);
            }

            loginAccountEntity.setId(cursor.getLong(cursor
                    .getColumnIndex(DBConfigLogin.getUserid())));
            loginAccountEntity.setAccount(cursor.getLong(cursor
                    .getColumnIndex(DBConfigLogin.getAccount())));

            loginAccountEntity.setSn(cursor.getLong(cursor
                    .getColumnIndex(DBConfigLogin.getSn())));
            loginAccountEntity.setToken(cursor.getString(cursor
                    .getColumnIndex(DBConfigLogin.getToken())));

            loginAccountEntity.setState(cursor.getString(cursor
                    .getColumnIndex(DBConfigLogin.getState())));

            loginAccountEntity.setEmail(cursor.getString(cursor
                    .getColumnIndex(DBConfigLogin.getEmail())));

            loginAccountEntity.setVertifyCode(cursor.getString(cursor
                    .getColumnIndex(DBConfigLogin.getVertifyCode())));

            loginAccountEntity.setHavePW(cursor.getLong(cursor
                    .getColumnIndex(DBConfigLogin.getHavepw())));

            loginAccountEntity.setPhoneNumber(cursor.getString(cursor
                    .getColumnIndex(DBConfigLogin.getPhonenumber())));

            // Uses the same rule as Issuccess: only the string "1" means online.
            if ("1".equals(cursor.getString(cursor.getColumnIndex(DBConfigLogin
                    .getSeverstateonline())))) {
                loginAccountEntity.setSeverStateOnline(true);
            } else {
                loginAccountEntity.setSeverStateOnline(false);
            }

            loginAccountEntity.setGender(cursor.getString(cursor
                    .getColumnIndex(DBConfigLogin.getGender())));

            loginAccountEntity.setNickname(cursor.getString(cursor
                    .getColumnIndex(DBConfigLogin.getNickname())));

            loginAccountEntity.setHeadImg(cursor.getString(cursor
                    .getColumnIndex(DBConfigLogin.getHeaderImage())));

        }
        if (cursor != null) {
            cursor.close();
        }

        return loginAccountEntity;
    }
    
  /**
   *  取deviceInfo表中_id为1的数据
   */
    public DeviceInfoEntity queryDeviceInfoTable() {
        // Returns null when the database is not open or when the device table has no row with _id
        // 1.
        DeviceInfoEntity deviceInfoEntity = null;

        if (!mOpened)
            return null;

        String whereClause = DBConfigLogin._ID + "=?";
        String[] whereArgs = new String[] { "1", };

        Cursor cursor = mDb.query(DBConfigLogin.getDbTableDeviceinfo(),
                DBConfigLogin.getDevicePartProjection(), whereClause,
                whereArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            deviceInfoEntity = new DeviceInfoEntity();
            deviceInfoEntity.setIMEI(cursor.getString(cursor.getColumnIndex(DBConfigLogin
                    .getImei())));
            deviceInfoEntity.setTranslation(cursor.getString(cursor.getColumnIndex(DBConfigLogin
                    .getTranslation())));
            
            Log.i(tag, "imei::"+ cursor.getString(cursor.getColumnIndex(DBConfigLogin
                    .getImei())));
        }
        
        if (cursor != null) {
            cursor.close();
        }

        return deviceInfoEntity;
    }
    
    @Override
    public String queryTranslation() {
    	// Returns "" when the database is not open or the row is missing. It can return null if
    	// the row exists but its Translation is null.
    	String translation="";
        if (!mOpened)
            return translation;

        String whereClause = DBConfigLogin._ID + "=?";
        String[] whereArgs = new String[] { "1", };

        Cursor cursor = mDb.query(DBConfigLogin.getDbTableDeviceinfo(),
                DBConfigLogin.getDevicePartProjection(), whereClause,
                whereArgs, null);
        if (cursor != null && cursor.moveToFirst()) {


        	translation = cursor.getString(cursor.getColumnIndex(DBConfigLogin.getTranslation()));
        	Log.i(tag, "translation::"+ translation);


            
        }
        
        if (cursor != null) {
            cursor.close();
        }
        return translation;
    } 
    
    
    /*-----------------------------------对token和UserId的存储----------------------------------------*/
	@Override
	public void updateTokenData(String table,String key,String value) {
		
		   // The key is used directly as a column name, so it must name a column of the given
		   // table. The update always targets _id 1 and does not check mOpened.
		   ContentValues cv = new ContentValues();
		   cv.put(key, value);

		   String whereClause = DBConfigLogin._ID + "=?";
	       String[] whereArgs = new String[] { "1", };

		   mDb.update(table, cv, whereClause, whereArgs);
			
	}

	@Override
	public void updateDevice(String table, DeviceInfoEntity v, int itemID) {

	        // Rewrites both device columns on the row with _id itemID. Does nothing if the
	        // database is not open.
	        if (!mOpened)
	            return;

	        String whereClause = DBConfigLogin._ID + "=?";
	        String[] whereArgs = new String[] { itemID + "", };

	        ContentValues cv = new ContentValues();
	        cv.put(DBConfigLogin.getImei(), v.getIMEI());

	        cv.put(DBConfigLogin.getTranslation(), v.getTranslation());

	        mDb.update(table, cv, whereClause, whereArgs);

	    }

	/*-----存储用户的数据-----------------------------------------------*/
	@Override
	public void insertUserData(String key, String value) {
		// Inserts without checking for an existing row, and the table has no unique constraint on
		// key. Calling this twice for one key leaves two rows.
		ContentValues cv = new ContentValues();
		cv.put("key", key);
		cv.put("value", value);

		mDb.insert(DBConfigLogin.DB_TABLE_USERINFO, cv);
	}
	
	@Override
	public void updateUserData(String key, String value) {
		// Changes the value on every row with this key. If no row matches, nothing is written.
		ContentValues cv = new ContentValues();
		cv.put("value", value);

		String whereClause = "key=?";
		String[] args = new String[] { key };

		mDb.update(DBConfigLogin.DB_TABLE_USERINFO, cv, whereClause, args);
	}

	/**
	 * Removes every row with this key, duplicates included.
	 */
	public void deleteSpecialRecord(String key){
		String whereClause = "key=?";
		String[] args = new String[] {key};
		mDb.delete(DBConfigLogin.DB_TABLE_USERINFO, whereClause, args);
	}

	@Override
	public String queryUserData(String key) {

		// Returns null both for a missing key and for a row whose value is null. When a key has
		// several rows, the first row the cursor yields is used.
		String value = null;

		String whereClause = "key=?";
		String[] whereArgs = new String[] { key };

		Cursor cursor = mDb.query(DBConfigLogin.DB_TABLE_USERINFO,
				DBConfigLogin.USER_KEY_VALUE_PROJECTION, whereClause, whereArgs,
				null);
		if (cursor != null && cursor.moveToFirst()) {

			value = cursor.getString(cursor.getColumnIndex("value"));
		}
		if (cursor != null) {
			cursor.close();
		}

		return value;
	}


}

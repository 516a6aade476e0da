/*
 * Defines the login database for the BaseDB helper: its name, version and log tag all come from
 * DBConfigLogin. It also supplies the SQL to create the three tables and the SQL to drop them.
 */
package so.talktalk.android.softclient.login.db;

import android.content.Context;

import so.talktalk.android.softclient.framework.db.BaseDB;

public class DBCreateTableLogin extends BaseDB{
	public DBCreateTableLogin(Context context){
		super(context);
	}
	

	@Override
	protected String getDatabaseName() {
		return DBConfigLogin.getDatabaseName();
	}

	@Override
	protected int getDatabaseVersion() {
		return DBConfigLogin.getDatabaseVersion();
	}

	@Override
	protected String getTag() {
		return DBConfigLogin.getDbTag();
	}

	/**
	 * Writes the three statements into DBConfigLogin's static three-slot array and returns that
	 * array. Adding a table means enlarging the array's declared size, or the new slot write
	 * throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	protected String[] createDBTables() {
		// Account, UserId, Sn and HavePW are declared "INTERGER". The type name contains "INT", so
		// SQLite gives these columns integer affinity. That is why queryAccountTable can read them
		// with getLong.
		DBConfigLogin.getSqliteTables()[0] = "CREATE TABLE "
				+ DBConfigLogin.getDbTableLoginaccount()
				+ " ("
				+ DBConfigLogin._ID
				+ "  INTEGER PRIMARY KEY,"
				+ DBConfigLogin.getIssuccess()
				+ " TEXT,"
				+ DBConfigLogin.getAccount()
				+ " INTERGER,"
				+ DBConfigLogin.getUserid()
				+ " INTERGER,"
				+ DBConfigLogin.getSn()
				+ " INTERGER,"
				+ DBConfigLogin.getToken()
				+ " TEXT,"
				+ DBConfigLogin.getNickname()
				+ " TEXT,"
				+ DBConfigLogin.getPhonenumber()
				+ " TEXT,"
				+ DBConfigLogin.getPhonenstate()
				+ " TEXT,"
				+ DBConfigLogin.getState()
				+ " TEXT,"
				+ DBConfigLogin.getGender()
				+ " TEXT,"
				+ DBConfigLogin.getEmail()
				+ " TEXT,"
				+ DBConfigLogin.getVertifyCode()
				+ " TEXT,"
				+ DBConfigLogin.getSeverstateonline()
				+ " TEXT,"
				+ DBConfigLogin.getHavepw()
				+ " INTERGER,"
				+ DBConfigLogin.getHeaderImage() + " TEXT);";

		DBConfigLogin.getSqliteTables()[1] = "CREATE TABLE " + DBConfigLogin.getDbTableDeviceinfo()
				+ " (" + DBConfigLogin._ID + "  INTEGER PRIMARY KEY," + DBConfigLogin.getTranslation()
				+ " TEXT," + DBConfigLogin.getImei() + " TEXT);";
		
		// The table and column names are written literally here. They must stay equal to
		// DB_TABLE_USERINFO, LOGIN_KEY and LOGIN_VALUE.
		DBConfigLogin.getSqliteTables()[2] = "CREATE TABLE UserKeyValueInfo"
		                + " (" + DBConfigLogin._ID + "  INTEGER PRIMARY KEY,key TEXT,value TEXT" + ");";
		
		return DBConfigLogin.getSqliteTables();
	}

	@Override
	protected String[] dropDBTables() {
		// 升级时先删除的旧表，之后由createDBTables重建
		return new String[] { "DROP TABLE IF EXISTS " + DBConfigLogin.getDbTableLoginaccount(),
				"DROP TABLE IF EXISTS " + DBConfigLogin.getDbTableDeviceinfo(),
				"DROP TABLE IF EXISTS UserKeyValueInfo" };
	}

}

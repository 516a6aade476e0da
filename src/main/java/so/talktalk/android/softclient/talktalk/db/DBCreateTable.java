/*
 * Binds the base helper to the database named by DBConfig.DATABASE_NAME at
 * DBConfig.DATABASE_VERSION, with DBConfig.DB_Tag as the log tag, and supplies the SQL for five
 * tables. Constructing one opens the database at once through BaseDB. On the first construction on
 * a device this runs createDBTables; after a version bump it runs dropDBTables and then
 * createDBTables.
 */
package so.talktalk.android.softclient.talktalk.db;

import android.content.Context;

public class DBCreateTable extends BaseDB {

	public DBCreateTable(Context ctx) {
		super(ctx);
	}

	/**
	 * 返回数据库名称
	 * 
	 */
	@Override
	protected String getDatabaseName() {

		return DBConfig.DATABASE_NAME;
	}

	/**
	 * 返回数据库版本
	 * 
	 * @return 版本号
	 */
	@Override
	protected int getDatabaseVersion() {
		return DBConfig.DATABASE_VERSION;
	}

	/**
	 * 返回日志标记
	 * 
	 * @return 日志标记字符串
	 */
	@Override
	protected String getTag() {
		return DBConfig.DB_Tag;
	}

	/**
	 * 创建表结构
	 * 
	 * @return 建表语句数组
	 */
	@Override
	protected String[] createDBTables() {

		// Writes into the shared static DBConfig.Sqlite_Tables and returns that same array, so
		// each call overwrites it and the statements are visible through DBConfig afterwards. The
		// statements have no IF NOT EXISTS, so one for an existing table fails and its whole batch
		// rolls back.
		DBConfig.Sqlite_Tables[0] = "CREATE TABLE "+ DBConfig.DB_TABLE_RECENT+ " ("
		+ DBConfig.Recent_sessionid + "  TEXT," 
		+ DBConfig.Recent_id + " TEXT," 
		+ DBConfig.Recent_time + " TEXT,"
		+ DBConfig.Recent_unreadcount + " TEXT,"
		+ DBConfig.Recent_group + " TEXT,"
		+ DBConfig.Recent_updated_at + " TEXT);";

		// Only friend and user get a primary key, so duplicate ids are rejected there, while
		// recent, session and config accept repeated rows.
		DBConfig.Sqlite_Tables[1] = "CREATE TABLE "+ DBConfig.DB_TABLE_FRIEND+ " ("
		+ DBConfig.Friend_id + "  TEXT PRIMARY KEY," 
		+ DBConfig.Friend_updated_at + " TEXT);";

		DBConfig.Sqlite_Tables[2] = "CREATE TABLE "+ DBConfig.DB_TABLE_SESSION+ " ("
		+ DBConfig.Session_messageid + "  TEXT," 
		+ DBConfig.Session_sessionid + " TEXT," 
		+ DBConfig.Session_type + " TEXT,"
		+ DBConfig.Session_id + " TEXT,"
		+ DBConfig.Session_seconds + " TEXT,"
		+ DBConfig.Session_isread + " TEXT,"
		+ DBConfig.Session_createtime + " TEXT,"
		+ DBConfig.Session_filename + " TEXT,"
		+ DBConfig.Session_messagetext + " TEXT,"
		+ DBConfig.Session_sendread + " TEXT,"
		+ DBConfig.Session_updated_at + " TEXT);";
		
		DBConfig.Sqlite_Tables[3] = "CREATE TABLE "+ DBConfig.DB_TABLE_USER+ " ("
		+ DBConfig.User_id + "  TEXT PRIMARY KEY," 
		+ DBConfig.User_username + " TEXT," 
		+ DBConfig.User_pinyin + " TEXT,"
		+ DBConfig.User_icon + " TEXT,"
		+ DBConfig.User_imei + " TEXT,"
		+ DBConfig.User_tel + " TEXT,"
		+ DBConfig.User_email + " TEXT,"
		+ DBConfig.User_sn + " TEXT,"
		+ DBConfig.User_gender + " TEXT,"
		+ DBConfig.User_updated_at + " TEXT);";
		
		DBConfig.Sqlite_Tables[4] = "CREATE TABLE "+ DBConfig.DB_TABLE_CONFIG+ " ("
		+ DBConfig.Config_key + "  TEXT,"
		+ DBConfig.Config_updated_at + " TEXT,"
		+ DBConfig.Config_sessionID + " TEXT);";

		return DBConfig.Sqlite_Tables;

	};

	/**
	 * IF EXISTS keeps a missing table from failing the drop batch, which runs in one transaction.
	 */
	@Override
	protected String[] dropDBTables() {
		// 升级时先删除的旧表，之后由createDBTables重建
		return new String[] { "DROP TABLE IF EXISTS " + DBConfig.DB_TABLE_RECENT,
				"DROP TABLE IF EXISTS " + DBConfig.DB_TABLE_FRIEND,
				"DROP TABLE IF EXISTS " + DBConfig.DB_TABLE_SESSION,
				"DROP TABLE IF EXISTS " + DBConfig.DB_TABLE_USER,
				"DROP TABLE IF EXISTS " + DBConfig.DB_TABLE_CONFIG };
	}

}

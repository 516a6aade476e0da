/*
 * Central list of names for the local SQLite store: the database file and version, the table names
 * and each table's column names, all as string constants used to build the schema. Implementing
 * BaseColumns brings in _ID, which starts USER_PART_PROJECTION. Raising DATABASE_VERSION makes the
 * helper's onUpgrade drop and recreate the five tables in DBCreateTable's drop list, losing their
 * rows.
 */
package so.talktalk.android.softclient.talktalk.db;

import android.provider.BaseColumns;

/**
 * Description: 管理数据库的配置类
 */
public final class DBConfig implements BaseColumns {

	public static final String DB_Tag = "DB:";
	
	public static final String ACCOUNT="Account";
	
	public static final String ISSUCCESS="issuccess";
		
	// 本地号码
	public static final String PHONENUMBER="PhoneNumber";

	public static final String NICKNAME="NickName";
	
	// 本地的服务器登陆名
	public static final String SN="Sn";	

	public static final String USERID="UserId";
		
	public static final String TOKEN="Token";

	// 在线状态
	public static final String STATE="State";

	// 服务器状态：在线服务器
	public static final String SEVERSTATEONLINE="SeverStateOnline";

	// 数据库版本
	public static final int DATABASE_VERSION = 1;

	// =======================数据库名称=========================
	// 用于存放记录
	public static final String DATABASE_NAME = "FreeTalk.db";

	// =======================数据库表========================
	// 用于存放登陆过的信息
	public static final String DB_TABLE_LOGINACCOUNT = "loginAccountTable";

	// 最近联系人备份表
	public static final String DB_TABLE_RECENT = "recent";
	
	// 好友备份表
	public static final String DB_TABLE_FRIEND = "friend";

	// 会话消息备份表

	public static final String DB_TABLE_SESSION = "session";

	public static final String DB_TABLE_USER = "user";

	/**
	 * Sqlite_Tables below holds one CREATE statement each for recent, friend, session, user and
	 * this config table. Its slots are null until DBCreateTable.createDBTables fills them.
	 */
	public static final String DB_TABLE_CONFIG = "config";
		
	// =======================数据库表========================

	public final static String[] Sqlite_Tables = new String[5];

	/**
	 * Lists _id and the nine account-field constants above, in that order.
	 */
	public static final String[] USER_PART_PROJECTION = new String[] {
			BaseColumns._ID, ISSUCCESS,ACCOUNT,USERID,SN,TOKEN,NICKNAME, PHONENUMBER,STATE,SEVERSTATEONLINE};
	
	
	/**
	 * Every created table except config ends with its own prefixed updated_at column; config uses
	 * the bare name "updated_at" instead.
	 */
	public static final String Session_updated_at = "session_updated_at";
	
	public static final String User_updated_at = "user_updated_at";
	
	public static final String Friend_updated_at = "friend_updated_at";
	
	public static final String Recent_updated_at = "recent_updated_at";
	
	// recent表字段
	
	public static final String Recent_id= "id";
	// freshtime
	public static final String Recent_time= "time";
	// 未读消息数
	public static final String Recent_unreadcount= "unreadcount";
	
	/**
	 * All recent columns, including the count and time, are created as TEXT, so SQLite stores
	 * their values as text.
	 */
	public static final String Recent_group= "groupflag";

	public static final String Recent_sessionid= "sessionid";
	
	// friend表字段
	
	// friend_id
	public static final String Friend_id= "id";
	
	// session表字段
	
	// message_id
	public static final String Session_messageid= "messageid";
	// session_id
	public static final String Session_sessionid= "sessionid";

	public static final String Session_type= "type";
		
	/**
	 * Recent, friend, session and user each have a column named "id"; only friend and user make it
	 * the primary key.
	 */
	public static final String Session_id= "id";
	
	public static final String Session_isread= "isread";
	
	public static final String Session_createtime= "createtime";
	
	public static final String Session_seconds= "seconds";
	
	public static final String Session_filename= "filename";
	
	public static final String Session_messagetext= "messagetext";
	
	public static final String Session_sendread= "sendread";
		
	// User表字段
	
	public static final String User_icon= "icon";
	
	public static final String User_id= "id";

	public static final String User_username= "username";
	
	public static final String User_pinyin= "pinyin";
	
	public static final String User_imei= "imei";
	
	public static final String User_tel= "tel";
	
	public static final String User_email= "email";
	
	public static final String User_sn= "sn";

	public static final String User_gender= "gender";
	
	//config的字段描述
	
	public static final String Config_key = "key";
	
	/**
	 * Same column name as the sessionid columns of recent and session, but in the config table.
	 */
	public static final String Config_sessionID = "sessionid";
	
	public static final String Config_updated_at = "updated_at";
}

/*
 * Names and columns for the login SQLite database ("Login.db", version 1). DBCreateTableLogin
 * builds its CREATE and DROP statements from these values, and DBManagerLogin uses them for
 * ContentValues keys, where clauses and query projections. The three tables are the login account
 * table, the device table holding IMEI and translation, and a key/value table for user data. The
 * getters return the same constants as the public fields.
 */
package so.talktalk.android.softclient.login.db;

import android.provider.BaseColumns;

/**
 * Implementing BaseColumns brings in _ID ("_id"), which every table here uses as its INTEGER
 * PRIMARY KEY and which each projection lists first.
 */
public final class DBConfigLogin implements BaseColumns {

    /** 默认构造器 */
    public DBConfigLogin() {
    }

    /**
     * 声明数据库使用信息
     */
    /** 用于debug时打印日志 */
    public static final String DB_Tag = "DB:";
    /** 声明创建表格用到的SQL string数组，需要几个表就声明多大 */
    public static final String[] Sqlite_Tables = new String[3];
    /** 数据库名字 */
    public static final String DATABASE_NAME = "Login.db";
    /** 数据库的版本号 */
    public static final int DATABASE_VERSION = 1;

    /**
     * 表名称
     */
    public static final String DB_TABLE_LOGINACCOUNT = "loginAccountTable";
    public static final String DB_TABLE_DEVICEINFO = "DeviceInfo";
    /**
     * The same table name is also written literally in DBCreateTableLogin's create and drop
     * statements, so a rename has to change all three places.
     */
    public static final String DB_TABLE_USERINFO = "UserKeyValueInfo";
    /**
     * 列名
     */
    public static final String ISSUCCESS = "issuccess";
    public static final String ACCOUNT = "Account";
    public static final String USERID = "UserId";
    public static final String SN = "Sn";
    public static final String TOKEN = "Token";
    public static final String NICKNAME = "NickName";
    public static final String PHONENUMBER = "PhoneNumber";
    public static final String PHONENSTATE = "PhoneState";
    public static final String STATE = "State";
    public static final String SEVERSTATEONLINE = "SeverStateOnline";
    public static final String HAVEPW = "HavePW";
    public static final String GENDER = "Gender";
    public static final String EMAIL = "Email";
    public static final String VERTIFYCODE = "VertifyCode";
    public static final String IMEI = "IMEI";
    public static final String TRANSLATION = "Translation";
    public static final String HEADIMAGE = "HeadImg";
    /**
     * These match the literal "key" and "value" column names in the create statement and in
     * DBManagerLogin's key/value methods.
     */
    public static final String LOGIN_KEY = "key";
    public static final String LOGIN_VALUE = "value";

    public static int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    public static String getDatabaseName() {
        return DATABASE_NAME;
    }

    public static String getDbTag() {
        return DB_Tag;
    }

    /**
     * Returns the shared static array itself, not a copy. DBCreateTableLogin.createDBTables fills
     * its three slots and hands this same array back.
     */
    public static String[] getSqliteTables() {
        return Sqlite_Tables;
    }

    /**
     * Returns the same name as getDbTableLoginaccount below. DBManagerLogin calls this one and
     * DBCreateTableLogin calls the other.
     */
    public static String getDbTableLoginAccount() {
        return DB_TABLE_LOGINACCOUNT;
    }

    public static String getIssuccess() {
        return ISSUCCESS;
    }

    public static String getAccount() {
        return ACCOUNT;
    }

    public static String getUserid() {
        return USERID;
    }

    public static String getSn() {
        return SN;
    }

    public static String getToken() {
        return TOKEN;
    }

    public static String getNickname() {
        return NICKNAME;
    }

    public static String getPhonenumber() {
        return PHONENUMBER;
    }

    public static String getState() {
        return STATE;
    }

    public static String getSeverstateonline() {
        return SEVERSTATEONLINE;
    }

    /**
     * Safe to reference USER_PART_PROJECTION here even though it is declared further down, because
     * static finals are set during class initialisation, before any call can run.
     */
    public static String[] getUserPartProjection() {
        return USER_PART_PROJECTION;
    }

    public static String getHavepw() {
        return HAVEPW;
    }

    public static String getDbTableLoginaccount() {
        return DB_TABLE_LOGINACCOUNT;
    }

    public static String getPhonenstate() {
        return PHONENSTATE;
    }

    public static String getGender() {
        return GENDER;
    }

    public static String getEmail() {
        return EMAIL;
    }

    public static String getHeaderImage() {
        return HEADIMAGE;
    }

    public static String getVertifyCode() {
        return VERTIFYCODE;
    }

    public static String getDbTableDeviceinfo() {
        return DB_TABLE_DEVICEINFO;
    }

    public static String getImei() {
        return IMEI;
    }

    public static String getTranslation() {
        return TRANSLATION;
    }

    public static String[] getDevicePartProjection() {
        return DEVICE_PART_PROJECTION;
    }

    public static String getHeadimage() {
        return HEADIMAGE;
    }

    public static String getVertifycode() {
        return VERTIFYCODE;
    }

    /**
     * Lists _ID plus all fifteen account columns, so queries fetch the whole row. Readers look
     * columns up by name with getColumnIndex, so the order here does not matter.
     */
    public static final String USER_PART_PROJECTION[] = new String[] { _ID, ISSUCCESS,
        ACCOUNT, USERID, SN, TOKEN, NICKNAME, PHONENUMBER, PHONENSTATE,
        STATE, GENDER, EMAIL, VERTIFYCODE, HEADIMAGE, HAVEPW,
        SEVERSTATEONLINE
    };

    /**
     * Covers every column of the device table, in the same order as its CREATE statement.
     */
    public static final String DEVICE_PART_PROJECTION[] = new String[] { _ID,
        TRANSLATION, IMEI
    };

    /**
     * Projection used by queryUserData. Only "value" is read from the result.
     */
    public static final String USER_KEY_VALUE_PROJECTION[] = new String[] { _ID,
        LOGIN_KEY, LOGIN_VALUE
    };

}

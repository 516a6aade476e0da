/*
 * Declares the login-database operations that DBManagerLogin implements, grouped into account,
 * device and key/value methods. close() and ifOpen() come from BaseDBOperator, and DbUserHandle
 * uses close() to release each operator it creates.
 */
package so.talktalk.android.softclient.login.db;

import so.talktalk.android.softclient.framework.db.BaseDBOperator;
import so.talktalk.android.softclient.login.entitiy.DeviceInfoEntity;
import so.talktalk.android.softclient.login.entitiy.LoginEntity_Login;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;

public interface DBOperatorInterfaceLogin extends BaseDBOperator {
    
    /**
     * In DBManagerLogin this returns the helper's insert result, or -1 when tabName is empty.
     */
    public long insertAccountTable(String tabName, RegisterEntity v);
    
    public long insertDeviceInfotTable(String tabName, DeviceInfoEntity v);

    public void updateAccountTable(String table, RegisterEntity v, int itemID);

    public void updateAccountTable_Login(String table, LoginEntity_Login v,
            int itemID);

    public void update_translation(String table, String translation, int itemID);

    /**
     * Both overloads return 0 in DBManagerLogin, whatever was deleted.
     */
    public int deleteLoginUser(String tabName, String sn);
    
    public int deleteLoginUser(String tabName);

    public RegisterEntity queryAccountTable();

    public DeviceInfoEntity queryDeviceInfoTable();
    
    public String queryTranslation();

    public RegisterEntity readRegisterInfos();

    // 存储用户的登陆信息 ，注册信息
    public void updateTokenData(String table, String key, String value);
    /**
     * Overwrites the IMEI and translation on the device row with _id itemID.
     */
    public void updateDevice(String table, DeviceInfoEntity v, int itemID);
    
    // 存储用户的数据
    public void insertUserData(String key, String value);
    public void updateUserData(String key, String value);
    /**
     * Returns null when the key is absent or its stored value is null.
     */
    public String queryUserData(String key);

}

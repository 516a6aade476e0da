/*
 * NewDbOperator builds a new DBManagerLogin on each call. The static instance field is not
 * assigned here.
 */
package so.talktalk.android.softclient.login.db;

import android.content.Context;

public class DBFactoryLogin {
    public static DBManagerLogin instance = null;

    public static DBOperatorInterfaceLogin NewDbOperator(Context context) {
        return new DBManagerLogin(context);
    }
}

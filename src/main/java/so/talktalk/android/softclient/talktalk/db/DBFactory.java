/*
 * Returns a new DBManager, typed as DBOperatorInterface, on every call.
 */
package so.talktalk.android.softclient.talktalk.db;

import android.content.Context;

/**
 * Description: 数据库工厂类
 */
public class DBFactory {

	/*
	 * 获取数据实例对象
	 */
	public static DBOperatorInterface NewDbOperator(Context context) {
		return new DBManager(context);
	}
}

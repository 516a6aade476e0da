package so.talktalk.android.softclient.talktalk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

public abstract class BaseDB extends BaseDatabaseHelper {
	// 构造函数中要传入context
	public BaseDB(Context ctx) {
		super();
		// open runs during construction, before any subclass field or constructor body is set up.
		// Because of this, the subclass's getDatabaseName, getDatabaseVersion, createDBTables and
		// getTag must not rely on instance fields.
		open(ctx);
	}

	// 执行SQL语句的方法
	@Override
	public void execSQL(String sql) {
		super.execSQL(sql);
	}

	// 查询操作
	@Override
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return super.rawQuery(sql, selectionArgs);
	}

	// 插入操作
	@Override
	public long insert(String tabName, ContentValues values) {
		return super.insert(tabName, values);
	}

	// 删除操作
	@Override
	public int delete(String tabName, String where, String[] whereArgs) {
		return super.delete(tabName, where, whereArgs);
	}

	/**
	 * 清空数据库表
	 * @param tableName 表名
	 */
	@Override
	public void deleteAll(String tableName){
		super.deleteAll(tableName);
	}

	/**
	 * Same as deleteAll, with the table name logged first.
	 */
	public void deleteAllTalkTalk(String tableName){
		Log.i("BaseDB", "tableName::"+tableName);
		super.deleteAll(tableName);
	}
	// 删除操作
	@Override
	public int deleteValue(String tabName, String where, String[] whereArgs) {
		return super.deleteValue(tabName, where, whereArgs);
	}

	// 修改操作
	@Override
	public int update(String tableName, ContentValues values, String where,
			String[] whereArgs) {
		return super.update(tableName, values, where, whereArgs);
	}

	// 查询操作
	@Override
	public Cursor query(String tableName, String[] fields, String selection,
			String[] selectionArgs, String sortOrder) {
		return super.query(tableName, fields, selection, selectionArgs, sortOrder);
	}
	
	/**
	 * 取指数据库表的字段名
	 * @param dbName 表名
	 * @return 字段名数组
	 */
	public String[] getTableFieldName(String dbName) {
		String[] field = null;
		int i = 0;
		Cursor cursor = mDb.rawQuery("PRAGMA table_info(\"" + dbName + "\")", null);
		if (cursor != null && cursor.getCount() > 0) {
			field = new String[cursor.getCount()];
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				field[i] = cursor.getString(cursor.getColumnIndex("name"));
				i++;
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return field;
	}
}

package so.talktalk.android.softclient.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

/**
 * Opens the database in the constructor, so a subclass is usable as soon as it is built; the name,
 * version and tables come from the abstract methods of BaseDatabaseHelper.
 */
public abstract class BaseDB extends BaseDatabaseHelper {

	public BaseDB(Context ctx) {
		super();
		
		// getWritableDatabase runs here, so table creation or upgrade happens during construction.
		this.open(ctx);
	}
	
	@Override
	public void execSQL(String sql) {
		
		super.execSQL(sql);
	}
	
	@Override
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		
		return super.rawQuery(sql, selectionArgs);
	}
	
	/**
	 * insert data into a table
	 * 
	 * @param tabName
	 *            the table name
	 * @param values
	 *            inserted data
	 * @return result
	 */
	@Override
	public long insert(String tabName, ContentValues values) {
		
		return super.insert(tabName, values);
	}
	
	/**
	 * delete some data
	 * 
	 * @param tabName
	 *            the table name
	 * @param where
	 *            delete condition
	 * @param whereArgs
	 *            parameters of delete condition
	 * @return the number of deleted data
	 */
	@Override
	public int delete(String tabName, String where, String[] whereArgs) {
		
		return super.delete(tabName, where, whereArgs);
	}

	/**
	 * delete all data in a table
	 * 
	 * @param tableName
	 *            table name
	 */
	@Override
	public void deleteAll(String tableName) {
		
		super.deleteAll(tableName);
	}
	
	/**
	 * 更新数据,先更新,没有更新到数据时插入,有异常.不建议用
	 * @param tableName 更新的表明
	 * @param values  更新的内容
	 * @param where 更新条件
	 * @param whereArgs
	 * @return 返回更新的行数,插入成功返回1,失败返回0
	 */
	@Override
	public int update(String tableName, ContentValues values, String where, String[] whereArgs) {
		
		return super.update(tableName, values, where, whereArgs);
	}

	/**
	 * get the data from a table
	 * 
	 * @param tableName
	 *            the table name
	 * @param fields
	 *            the get fields
	 * @param selection
	 *            query condition
	 * @param selectionArgs
	 *            parameters of query condition
	 * @param sortOrder
	 *            the order by
	 * @return the query result
	 */
	@Override
	public Cursor query(String tableName, String[] fields, String selection, String[] selectionArgs, String sortOrder) {
		Log.i("BaseDB", "query::");	
		
		return super.query(tableName, fields, selection, selectionArgs, sortOrder);
	}

	/**
	 * Returns the column names of the given table, or null when the table has no columns or does
	 * not exist.
	 */
	public String[] getTableFieldName(String dbName) {
		String[] field = null;

		// escape double quotes so the name stays a single quoted identifier
		String quotedName = String.valueOf(dbName).replace("\"", "\"\"");
		Cursor cursor = mDb.rawQuery("PRAGMA table_info(\"" + quotedName + "\")", null);

		if ( cursor != null && cursor.getCount() > 0 ) {
			field = new String[cursor.getCount()];

			int i = 0;

			cursor.moveToFirst();

			while ( !cursor.isAfterLast() ) {

				// table_info returns one row per column; the "name" column holds the column name.
				String name = cursor.getString(cursor.getColumnIndex("name"));
				field[i++] = name;

				cursor.moveToNext();
			}
		}

		if ( cursor != null ) {
			cursor.close();
		}

		return field;
	}

}

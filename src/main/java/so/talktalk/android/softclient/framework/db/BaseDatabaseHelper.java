package so.talktalk.android.softclient.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

/**
 * Wraps one SQLiteDatabase; subclasses supply the database name, version, tag and the CREATE
 * statements.
 */
public abstract class BaseDatabaseHelper
{

	protected SQLiteDatabase mDb = null;
	protected CreateDBHelper mDbHelper = null;

	private class CreateDBHelper extends SQLiteOpenHelper
	{

		public CreateDBHelper(Context ctx)
		{
			// These abstract calls run inside construction, so subclass overrides must not depend
			// on subclass fields that are not yet set.
			super(ctx, BaseDatabaseHelper.this.getDatabaseName(), null, getDatabaseVersion());
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// 依赖于子类的数据库表结构
			executeBatch(createDBTables(), db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.w(getTag(), "Upgrading database '" + getDatabaseName() + "' from version " + oldVersion + " to "
					+ newVersion);
			// 先删除子类 dropDBTables 给出的旧表，再重建
			executeBatch(dropDBTables(), db);
			onCreate(db);
		}

		/**
		 * execute the sql statements
		 * 
		 * @param sqls
		 *            sql statements
		 * @param db
		 *            SQLiteDatabase
		 */
		private void executeBatch(String[] sqls, SQLiteDatabase db)
		{

			if ( sqls != null )
			{

				// All statements run in one transaction; if any one throws, the error is logged
				// and none of them are committed.
				db.beginTransaction();
				try
				{

					int len = sqls.length;

					for ( int i = 0; i < len; i++ )
					{
						db.execSQL(sqls[i]);
					}

					db.setTransactionSuccessful();
				}
				catch ( Exception e )
				{
					Log.e(getTag(), e.getMessage(), e);
				}
				finally
				{
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * get database name
	 * 
	 * @return database name
	 */
	protected abstract String getDatabaseName();

	/**
	 * get version number
	 * 
	 * @return version number
	 */
	protected abstract int getDatabaseVersion();

	/**
	 * get the tag of class
	 * 
	 * @return tag name
	 */
	protected abstract String getTag();

	/**
	 * create table define
	 * 
	 * @return sql statement
	 */
	protected abstract String[] createDBTables();

	/**
	 * drop table define
	 * 
	 * @return sql statement
	 */
	protected abstract String[] dropDBTables();

	/**
	 * open database
	 */
	public void open(Context ctx)
	{
		Log.i(getTag(), "Open database '" + getDatabaseName() + "'");
		mDbHelper = new CreateDBHelper(ctx);

		// Opens or creates the file and may trigger onCreate or onUpgrade on this thread.
		mDb = mDbHelper.getWritableDatabase();
	}

	/**
	 * close database
	 */
	public void close()
	{
		// mDb is not reset, so it still refers to the closed database after close.
		if ( mDbHelper != null )
		{
			Log.i(getTag(), "Close database '" + getDatabaseName() + "'");
			mDbHelper.close();
		}
	}

	public void execSQL(String sql)
	{
		mDb.execSQL(sql);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs)
	{

		Cursor c = null;

		try
		{
			// A failed query returns null instead of throwing, so callers must check for null.
			c = mDb.rawQuery(sql, selectionArgs);
		}
		catch ( Exception e )
		{
			c = null;
		}
		return c;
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
	public long insert(String tabName, ContentValues values)
	{
		long lRet = -1;

		// A null table name throws here; an empty name returns -1 without touching the database.
		if ( tabName.length() > 0 )
		{
			// An empty nullColumnHack string is passed where Android normally expects null.
			lRet = mDb.insert(tabName, "", values);
		}
		else
		{
			lRet = -1;
		}

		return lRet;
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
	public int delete(String tabName, String where, String[] whereArgs)
	{
		int iRet = 0;
		try
		{
			iRet = mDb.delete(tabName, where, whereArgs);
		}
		catch ( Exception e )
		{
			Log.e("DELETE", e.toString());
		}
		return iRet;
	}

	/**
	 * delete all data in a table
	 * 
	 * @param tableName
	 *            table name
	 */
	public void deleteAll(String tableName)
	{

		try
		{
			mDb.delete(tableName, null, null);
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * update data in a table, if not exist, insert the data
	 * 
	 * @param tableName
	 *            table name
	 * @param values
	 *            update data
	 * @param where
	 *            update condition
	 * @return if update success, return rows; otherwise 1 if the data was
	 *         inserted, else 0
	 */
	public int update(String tableName, ContentValues values, String where, String[] whereArgs)
	{

		int row = 0;
		long brow = 0;

		// Upsert: when no row matches, the same values are inserted. The result is the updated row
		// count, 1 for a successful insert, or 0 when the insert returns -1.
		row = mDb.update(tableName, values, where, whereArgs);

		if ( row == 0 )
		{
			brow = mDb.insert(tableName, "", values);
		}

		if ( brow > 0 )
		{
			row = 1;
		}

		return row;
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
	public Cursor query(String tableName, String[] fields, String selection, String[] selectionArgs, String sortOrder)
	{

		Cursor c = null;

		// An empty table name or field list returns null; a null field array throws.
		if ( tableName.length() == 0 || fields.length == 0 )
		{
			c = null;
		}
		else
		{

			String orderBy = null;

			// An empty sort order becomes null so that no ORDER BY is added.
			if ( TextUtils.isEmpty(sortOrder) )
			{
				orderBy = null;
			}
			else
			{
				orderBy = sortOrder;
			}

			try
			{
				c = mDb.query(tableName, fields, selection, selectionArgs, null, null, orderBy);
			}
			catch ( Exception e )
			{
				Log.e(getTag(), e.toString());
			}

		}

		return c;
	}
}

/*
 * Base for SQLite database classes. Subclasses supply the name, version, create and drop
 * statements and the log tag. open builds an inner SQLiteOpenHelper from them, which creates or
 * upgrades the file before handing back a writable database in mDb. Most CRUD methods then run on
 * mDb inside one static lock and a try block that logs or drops the exception and returns a
 * fallback value. mDb is null until open succeeds.
 */
package so.talktalk.android.softclient.talktalk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

/**
 * Description:主要DB操作抽象父类
 */
public abstract class BaseDatabaseHelper {
	// 数据库操作共用的同步锁对象
	static public Object object = new Object();

	// 为所在数据库进行引用
	protected SQLiteDatabase mDb = null;

	// 对所在数据库的各个表进行初始化的类
	protected CreateDBHelper mDbHelper = null;

	// 初始化类：获取标记、建表语句、数据库版本数、数据库名
	protected abstract int getDatabaseVersion();

	protected abstract String getDatabaseName();

	protected abstract String[] createDBTables();

	protected abstract String[] dropDBTables();

	protected abstract String getTag();

	// 打开数据库，需传入Context
	public void open(Context ctx) {
		Log.i(getTag(), "Open database '" + getDatabaseName() + "'");

		synchronized (object) {
			// A failure here is swallowed and leaves mDb null. After that, methods inside try
			// blocks return their fallback, while execSQL and update throw a NullPointerException.
			try {
				// 使用CreateDBHelper类将所有的表进行初始化
				mDbHelper = new CreateDBHelper(ctx);
				// getWritableDatabase triggers onCreate for a new file, or onUpgrade when the
				// stored version is lower than getDatabaseVersion.
				mDb = mDbHelper.getWritableDatabase();
			} catch (Exception e) {
			}
		}
	}

	// 关闭数据库
	public void close() {
		try {
			if (mDbHelper != null) {
				Log.i(getTag(), "Close database '" + getDatabaseName() + "'");
				mDbHelper.close();
			}

		} catch (Exception e) {
		}
	}

	// 代理方法，执行无返回值的操作
	public void execSQL(String sql) {
		// Runs without the shared lock and lets any exception reach the caller.
		mDb.execSQL(sql);
	}

	// 执行查询，返回游标
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		synchronized (object) {
			Cursor c = null;
			try {
				c = mDb.rawQuery(sql, selectionArgs);
			} catch (Exception e) {
			}
			return c;
		}
	}

	// 对记录进行插入，返回被插入记录的行号，失败返回-1
	public long insert(String tabName, ContentValues values) {

		synchronized (object) {
			long result = -1;
			try {
				// An empty table name returns -1 without touching the database; a null name throws
				// inside the try and also yields -1.
				if (tabName.length() > 0) {
					result = mDb.insert(tabName, "", values);
				}

			} catch (Exception e) {
			}
			return result;
		}
	}

	// 对对记录进行删除,返回删除的条数,其中的where是查询的条件
	public int delete(String tabName, String where, String[] whereArgs) {
		synchronized (object) {
			int count = 0;
			try {
				count = mDb.delete(tabName, where, whereArgs);

			} catch (Exception e) {
				Log.e("DELETE", e.toString());
			}
			return count;
		}
	}

	// 根据某个条件删除所有记录并且返回int基本类型
	public int deleteValue(String tabName ,String where,String []whereArgs){
		synchronized (object) {
			int count = 0;
			try{
				 count=mDb.delete(tabName, where, whereArgs);
			}catch (Exception e) {
				e.printStackTrace();
			}
			return count;
		}
	}
	
	/**
	 * 清空数据库表
	 * @param tableName 表名
	 */
	public void deleteAll(String tableName){
		synchronized (object) {
			try {
				mDb.delete(tableName, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 对记录进行更新,并且返回是否更新成功 (如果该条记录不存在，则添加记录)
	public int update(String tableName, ContentValues values, String where,
			String[] whereArgs) {
		int count = 0;
		synchronized (object) {
			// Acts as an upsert: if no row matches where, the values are inserted instead, and
			// count becomes 1 on a positive row id, so a missing row gives 1 rather than 0. The
			// update and the insert hold the lock separately, and an exception from the update
			// itself is not caught.
			count = mDb.update(tableName, values, where, whereArgs);
		}

		synchronized (object) {
			if (count == 0) {
				try {
					long ret = mDb.insert(tableName, "", values);
					if (ret > 0) {
						count = 1;
					}
				} catch (Exception e) {
				}
			}
			return count;
		}
	}

	// 表的查询操作，返回游标
	public Cursor query(String tableName, String[] fields, String selection,
			String[] selectionArgs, String sortOrder) {
		// An empty table name or field list returns null before any query, and an empty sortOrder
		// means no ORDER BY.
		if (tableName.length() == 0 || fields.length == 0) {
			return null;
		}
		String orderBy = null;
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = null;
		} else {
			orderBy = sortOrder;
		}
		Cursor c = null;
		synchronized (object) {
			try {
				c = mDb.query(tableName, fields, selection, selectionArgs,
						null, null, orderBy);
			} catch (Exception e) {
				Log.e(getTag(), e.toString());
			}
		}
		return c;
	}

	// 数据库辅助类
	private class CreateDBHelper extends SQLiteOpenHelper {
		public CreateDBHelper(Context ctx) {
			super(ctx, BaseDatabaseHelper.this.getDatabaseName(), null, getDatabaseVersion());
		}

		// 初始化各个表
		@Override
		public void onCreate(SQLiteDatabase db) {
			executeBatch(createDBTables(), db);
		}

		// 升级表
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(getTag(), "Upgrading database '" + getDatabaseName()
					+ "' from version " + oldVersion + " to " + newVersion);
			// 先删除子类 dropDBTables 给出的旧表，再重建
			executeBatch(dropDBTables(), db);
			onCreate(db);
		}

		// 在一个事务中批量执行SQL语句
		private void executeBatch(String[] sqls, SQLiteDatabase db) {
			// All statements share one transaction: if any throws, setTransactionSuccessful is
			// skipped and endTransaction rolls the whole batch back. The error is only logged, so
			// the database still opens without those tables. A null array is skipped.
			if (sqls != null) {
				db.beginTransaction();
				try {
					int len = sqls.length;
					for (int i = 0; i < len; i++) {
						db.execSQL(sqls[i]);
					}
					db.setTransactionSuccessful();
				} catch (Exception e) {
					Log.e(getTag(), e.getMessage(), e);
				} finally {
					db.endTransaction();
				}
			}
		}
	}
}

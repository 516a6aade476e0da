/*
 * Stores and reads a messaging client's local SQLite data across five tables: recent (conversation
 * list with unread counts), friend, session (individual messages with audio file names), user
 * (profiles) and config (sync timestamps per key and session). Every method goes through the
 * shared DBCreateTable wrapper in mDb, which the constructor opens, so mDb must be non-null before
 * any query or update runs. Update methods change existing rows by key and never insert; when an
 * entity's delete flag is the string "true" they switch to the cascading deletes instead. Those
 * deletes remove recent rows first, then read the session rows' audio file names and queue them
 * through ActivityTools.add, and only then remove the session rows. Select methods run raw SQL,
 * step through the cursor and turn each row into a list item or a single string value.
 */
package so.talktalk.android.softclient.talktalk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import so.talktalk.android.softclient.talktalk.entitiy.ConfigEntity;
import so.talktalk.android.softclient.talktalk.entitiy.FriendEntity;
import so.talktalk.android.softclient.talktalk.entitiy.FriendImageAndText;
import so.talktalk.android.softclient.talktalk.entitiy.InviteGroupEntity;
import so.talktalk.android.softclient.talktalk.entitiy.RecentEntity;
import so.talktalk.android.softclient.talktalk.entitiy.RecentImageAndText;
import so.talktalk.android.softclient.talktalk.entitiy.SessionEntity;
import so.talktalk.android.softclient.talktalk.entitiy.UserEntity;
import so.talktalk.android.softclient.talktalk.session.SessionImageAndText;
import so.talktalk.android.softclient.talktalk.util.ActivityTools;
import so.talktalk.android.softclient.talktalk.util.DeleteAmr;

public class DBManager  implements DBOperatorInterface{

	/**
	 * Wrapper around the open database; its own mDb field is the SQLiteDatabase. It stays null
	 * until openDatabase builds it without an exception.
	 */
	private DBCreateTable mDb;
	/**
	 * Set only after the wrapper is built and its locking is turned off, and cleared by close;
	 * ifOpen reports it, but no query here checks it.
	 */
	private boolean mOpened = false;
	private Context mContext;



	/**
	 * The connection is opened during construction, so a manager can be used as soon as it exists.
	 */
	public DBManager(Context context){
		mContext = context;
		openDatabase();
	}
	/**************************************************************** 
	 * @see fun: 
	 *        打开数据库
	 * @param -- 
	 *****************************************************************/
	public void openDatabase() {
		// The outer catch only guards the loop itself; each failed attempt is caught and logged
		// inside the loop.
		try{
		    // Up to three attempts while mDb is still null. For example, if the first two
		    // constructions throw and the third succeeds, the loop stops after the third; if all
		    // three throw, mDb stays null and mOpened stays false.
		    for(int cnt = 0; mDb == null && cnt < 3; cnt++) {
		        try{
    		        mDb = new DBCreateTable(this.mContext);
    		        // If this call throws, mDb is already assigned, so the loop condition ends
    		        // further attempts while mOpened remains false.
    		        mDb.mDb.setLockingEnabled (false);
    		        mOpened = true;
    		    }catch (Exception e){
    		        e.printStackTrace();
                }
		    }
		}catch (Exception e){ 
		    e.printStackTrace(); 
		}
	}
	
	/**************************************************************** 
	 * @see fun: 
	 *        关闭数据库方法
	 * @param -- 
	 *****************************************************************/
	@Override
	public void close(){
        // The null check covers the case where every open attempt failed; mOpened is reset either
        // way.
        if (mDb != null) {
            mDb.close();
        }
        mOpened = false;
		
	}
	
	
	/**************************************************************** 
	 * @see fun: 
	 *        判断数据库是否打开
	 * @param -- 
	 *****************************************************************/
	@Override
	public boolean ifOpen(){
		
		return mOpened;
	}
	
	/**************************************************************** 
	 * @see fun: 
	 *        清空所有记录
	 * @param -- 
	 *****************************************************************/
	@Override
	public void emptyTable(String TableName){
		
		// Passes the table name with no where clause and no arguments.
		mDb.deleteValue(TableName, null, null);
	}
	
	/**
	 * <p>功能描述：得到实例方法</p>
	 * @param context
	 * @return
	 */
	public static BaseDBOperator newInstance(Context context){
		
		// Each call builds a separate manager that opens its own connection in its constructor.
		return new DBManager(context);
		
	}


	/**
	 * <p>Description: 向指定数据表中插入指定对象的属性值</p>
	 * @param objInf --包含数据的对象实例
	 * @return rowId 插入的行ID,表名为空时返回-1
	 */
	public long saveEntity(Object objInf){

		ContentValues values=null;
		String tabName="";

		System.out.println("store db =============================================  start   =======================");
		
		System.out.println("store db =============================================  end     =======================");
		
		long rowId=-1;
		// The insert only runs for a non-empty table name; otherwise the -1 set above is returned.
		if(tabName.length()>0){
			rowId=mDb.insert(tabName, values);   //返回唯一插入的rowId
		}
		return rowId;
	}
	
	
	//实现保存最近会话记录
	@Override
	public void updateRecentData(RecentEntity recentEntity){
		// Only existing rows are changed, matched on the pair of sessionid and id; when no row
		// matches, nothing is inserted. The affected count in gain is not returned.
		long gain = 0;
		ContentValues  contentValues = new ContentValues();
		contentValues.put("sessionid", recentEntity.getSessionid());
		contentValues.put("id", recentEntity.getId());
		contentValues.put("time", recentEntity.getTime());
		contentValues.put("unreadcount", recentEntity.getUnreadcount());
		contentValues.put("recent_updated_at", recentEntity.getRecent_updated_at());
		contentValues.put("groupflag", recentEntity.getGroupflag());


		String tabName="recent";
		
		// 根据唯一标识修改
		String where = "recent.sessionid =? and recent.id =?";
		String[]  whereValues = {recentEntity.getSessionid(), recentEntity.getId()};
		
		
		// The flag is compared as the text "true", so getDelete_flag() must not return null.
		if(tabName.length()>0 && recentEntity.getDelete_flag().equals("true")){
			// The delete path removes the recent row together with its session messages and audio
			// files, instead of updating it.
			deleteRecentAndFile(recentEntity.getSessionid());
		} else if (tabName.length()>0){
			gain = mDb.update(tabName, contentValues, where, whereValues);   // 影响行数
		}

	}
	
	
	/**
	 * 删除最近会话相关联的其他信息
	 * @param sid
	 */
	void deleteRecentAndFile(String sid){
		// The order matters: recent rows go first, and only if at least one was removed are the
		// audio paths collected. selectAmr reads file names from the session table, so it must run
		// before deleteFriendSeesion removes those rows.
		int count = deleteRecentData(sid);
		if (count > 0) {
			selectAmr(sid);
			int seesionCount = deleteFriendSeesion(sid);
			if (seesionCount > 0) {
				
				// The DeleteAmr task starts only when session rows were actually removed, after
				// selectAmr has queued their file paths.
				new DeleteAmr().execute(new Void[0]);
			}
		}
		
	}
	
	/**
	 * Lowers unreadcount by one for every recent row of the session. The cast is needed because
	 * the count is stored as text: "3" becomes 2. There is no lower bound, so "0" becomes -1. The
	 * update runs through rawQuery, and the cursor is stepped before it is closed so the statement
	 * executes; an update returns no rows, so getCount is 0.
	 */
	@Override
	public void updateRecentUnreadCount(String sessionid){
		// 未读数  -1
		
		String sql = "update recent set unreadcount = cast(unreadcount AS INT) - 1 where sessionid = ?";
        Log.d("DB", "SQL:" + sql);
        Log.d("DB", "mDb==============================:" + mDb);
        
        Cursor cursor = mDb.rawQuery(sql, new String[] {sessionid});
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() != 0){
                cursor.getString(0);    
            }
            cursor.close();
        }

	}
	
	/**************************************************************** 
	 * @see fun: 
	 *        实现更新最近会话记录-----更新时间
	 * @param -- 
	 *****************************************************************/
	@Override
	public void updateRecentTime(String sessionid, String time){
		
		// Sets the same time on every recent row that has this session id. It uses the same
		// rawQuery-and-step pattern as updateRecentUnreadCount.
		String sql = "update recent set time = ? where sessionid = ?";
        Log.d("DB", "SQL:" + sql);
        Log.d("DB", "mDb==============================:" + mDb);
        
        Cursor cursor = mDb.rawQuery(sql, new String[] {time, sessionid});
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() != 0){
                cursor.getString(0);    
            }
            cursor.close();
        }

	}

	//实现保存好友数据
	@Override
	public void updateFriendData(FriendEntity friendEntity){
		// Only id and friend_updated_at are written, matched on id. The other friend data lives in
		// the user table, which is joined in by id when friends are read.
		long gain = 0;
		ContentValues  contentValues = new ContentValues();
		contentValues.put("id", friendEntity.getId());
		contentValues.put("friend_updated_at", friendEntity.getFriend_updated_at());

		String tabName="friend";
		// 根据唯一标识修改
		String where = "friend.id =?";
		String[]  whereValues = {friendEntity.getId()};
		
		
		// A "true" delete flag routes to deleteFriend, which also clears the friend's one-to-one
		// recent row and session messages and queues their audio files.
		if(tabName.length()>0 && friendEntity.getDelete_flag().equals("true")){
			deleteFriend(friendEntity.getId());
		} else if (tabName.length()>0){
			gain = mDb.update(tabName, contentValues, where, whereValues);
		}

	}

	//实现保存跟会话相关的数据
	@Override
	public void updateSessionData(SessionEntity sessionEntity){
		// Matches on messageid and overwrites every listed column, including sessionid, so a
		// message row can be moved to another session here.
		long gain = 0;
		ContentValues  contentValues = new ContentValues();
		contentValues.put("sessionid", sessionEntity.getSessionid());
		contentValues.put("type", sessionEntity.getType());
		contentValues.put("messageid", sessionEntity.getMessageid());
		contentValues.put("seconds", sessionEntity.getSeconds());
		contentValues.put("createtime", sessionEntity.getCreatetime());
		contentValues.put("id", sessionEntity.getId());
		contentValues.put("isread", sessionEntity.getIsread());
		contentValues.put("filename", sessionEntity.getFilename());
		contentValues.put("session_updated_at", sessionEntity.getSession_updated_at());
		contentValues.put("messagetext", sessionEntity.getMessagetext());

		String tabName="session";
		// 根据唯一标识修改
		String where = "session.messageid =?";
		String[]  whereValues = {sessionEntity.getMessageid()};
		
		
		// The delete path needs both messageid and sessionid to match, which is narrower than the
		// messageid-only match of the update.
		if(tabName.length()>0 && sessionEntity.getDelete_flag().equals("true")){
			deleteSessionData(sessionEntity.getMessageid(), sessionEntity.getSessionid());
		} else if (tabName.length()>0){
			gain = mDb.update(tabName, contentValues, where, whereValues);
		}

	}
	
	/****************************************************************
	 * @see fun:
	 *        根据会话ID更新会话ID
	 * @param --
	 *****************************************************************/
	@Override
	public void updateSessionDataForSessionID(String oldSessionID, String newSessionID){
		
		// Moves every message from the old session id to the new one. It pairs with
		// updateRecentForSessionID: both should run so that session and recent rows keep the same
		// id, because the joins, unread counts and cascading deletes all match on sessionid.
		String sql = "update session set sessionid = ? where sessionid = ?";
        Log.d("DB", "SQL:" + sql);
        Log.d("DB", "mDb=======更新数据到会话表（仅更新会话ID）=========:" + mDb);
        
        Cursor cursor = mDb.rawQuery(sql, new String[] {newSessionID, oldSessionID});
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() != 0){
                cursor.getString(0);    
            }
            cursor.close();
        }
        
	}
	
	/****************************************************************
	 * @see fun:
	 *        根据会话ID更新会话ID
	 * @param --
	 *****************************************************************/
	@Override
	public void updateRecentForSessionID(String oldSessionID, String newSessionID){
		
		// The recent-table half of the rename. Every recent row with the old id takes the new one.
		String sql = "update recent set sessionid = ? where sessionid = ?";
        Log.d("DB", "SQL:" + sql);
        Log.d("DB", "mDb=======更新数据到最近会话表（仅更新会话ID）=========:" + mDb);
        
        Cursor cursor = mDb.rawQuery(sql, new String[] {newSessionID, oldSessionID});
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() != 0){
                cursor.getString(0);    
            }
            cursor.close();
        }
        
	}

	@Override
	public void updateSessionDataFilename(String filename, SessionEntity sessionEntity){
		// Finds the row by its audio file name instead of its messageid. This lets a row found by
		// file get a new messageid and the other columns from the entity.
		long gain = 0;
		ContentValues  contentValues = new ContentValues();
		contentValues.put("sessionid", sessionEntity.getSessionid());
		contentValues.put("type", sessionEntity.getType());
		contentValues.put("seconds", sessionEntity.getSeconds());
		contentValues.put("createtime", sessionEntity.getCreatetime());
		contentValues.put("id", sessionEntity.getId());
		contentValues.put("isread", sessionEntity.getIsread());
		contentValues.put("filename", sessionEntity.getFilename());
		contentValues.put("session_updated_at", sessionEntity.getSession_updated_at());
		contentValues.put("messageid", sessionEntity.getMessageid());
		contentValues.put("messagetext", sessionEntity.getMessagetext());


		String tabName="session";
		// 根据文件名修改
		String where = "session.filename =?";
		String[]  whereValues = {filename};
		
		
		// Deletion still goes by the entity's messageid and sessionid, not by the file name used
		// for the update.
		if(tabName.length()>0 && sessionEntity.getDelete_flag().equals("true")){
			deleteSessionData(sessionEntity.getMessageid(), sessionEntity.getSessionid());
		} else if (tabName.length()>0){
			gain = mDb.update(tabName, contentValues, where, whereValues);
		}

	}


	@Override
	public void updateSessionDataIsread(String messageid){
		// Read state is stored as the text "true"; the update touches only that column, for every
		// row with this messageid.
		long gain = 0;
		ContentValues  contentValues = new ContentValues();
		contentValues.put("isread", "true");

		String tabName="session";
		// 根据唯一标识修改
		String where = "session.messageid =?";
		String[]  whereValues = {messageid};
		
		
		if (tabName.length()>0){
			gain = mDb.update(tabName, contentValues, where, whereValues);
		}

	}

	
	/****************************************************************
	 * @see fun:
	 *        根据消息ID更新已读回执的发送标志
	 * @param --
	 *****************************************************************/
	@Override
	public void updateSessionDataIsreadSend(String messageid, String flag){
		// The flag is stored exactly as given. selectSessionReadNotSend later lists the message
		// ids whose flag is the text "false".
		long gain = 0;
		ContentValues  contentValues = new ContentValues();
		contentValues.put("sendread", flag);

		String tabName="session";
		// 根据唯一标识修改
		String where = "session.messageid =?";
		String[]  whereValues = {messageid};
		
		
		if (tabName.length()>0){
			gain = mDb.update(tabName, contentValues, where, whereValues);
		}

	}

	
	//实现保存用户数据
	@Override
	public void updateUserData(UserEntity userEntity){
		// Entity getters map to differently named columns: getName goes to username and
		// getImageUrl goes to icon. Only an existing row with this id is changed.
		long gain = 0;
		ContentValues  contentValues = new ContentValues();
		contentValues.put("id", userEntity.getId());
		contentValues.put("username", userEntity.getName());
		contentValues.put("pinyin", userEntity.getPinyin());
		contentValues.put("icon", userEntity.getImageUrl());
		contentValues.put("imei", userEntity.getImei());
		contentValues.put("tel", userEntity.getTel());
		contentValues.put("email", userEntity.getEmail());
		contentValues.put("sn", userEntity.getSn());
		contentValues.put("gender", userEntity.getGender());
		contentValues.put("user_updated_at", userEntity.getUser_updated_at());

		String tabName="user";
		// 根据唯一标识修改
		String where = "user.id =?";
		String[]  whereValues = {userEntity.getId()};
		
		
		if (tabName.length()>0){
			gain = mDb.update(tabName, contentValues, where, whereValues);
		}

	}
	//实现保存configh数据
	@Override
	public void updateConfigData(ConfigEntity configEntity){
		// Config rows are keyed on the pair of key and sessionid, so the same key can carry a
		// separate timestamp per session.
		long gain = 0;
		ContentValues  contentValues = new ContentValues();
		contentValues.put("key", configEntity.getKey());
		contentValues.put("updated_at", configEntity.getUpdated_at());
		contentValues.put("sessionid", configEntity.getSessionid());

		String tabName="config";
		// 根据唯一标识修改
		String where = "config.key =? and config.sessionid =?";
		String[]  whereValues = {configEntity.getKey(), configEntity.getSessionid()};
		
		
		if (tabName.length()>0 ){
			gain = mDb.update(tabName, contentValues, where, whereValues);
		}

	}
	

	/****************************************************************
	 * @see fun:
	 *        查询所有最近会话数据
	 * @param --
	 *****************************************************************/
	@Override
	public List<RecentImageAndText> selectRecentDataAll(String userid) {
		Cursor cursor = null;
		List<RecentImageAndText> list = null;
		
		// The left join keeps recent rows that have no matching user, with username and icon read
		// back as null. The newest time comes first, and rows with equal times are ordered by
		// sessionid descending.
		String sql =  "select recent.sessionid,user.username,user.icon,groupflag,recent.unreadcount,recent.id,recent.time from recent left join user on recent.id = user.id Order by recent.time DESC, recent.sessionid DESC" ;

		list = new ArrayList<RecentImageAndText>();
		Log.d("DB", "SQL:" + sql);
		Log.d("DB", "mDb==============================:" + mDb);
		cursor = mDb.rawQuery(sql, null);
		if (cursor != null) {
			cursor.moveToFirst();
			Log.v("List", "db size is: " + cursor.getCount());
			if (cursor.getCount() != 0) {
				do {
					// Columns are looked up by name. The constructor order is icon, username,
					// time, sessionid, unreadcount, id, groupflag.
					list.add(new RecentImageAndText(cursor.getString(cursor.getColumnIndex("icon")), cursor.getString(cursor.getColumnIndex("username")),
							cursor.getString(cursor.getColumnIndex("time")), cursor.getString(cursor.getColumnIndex("sessionid")),
							cursor.getString(cursor.getColumnIndex("unreadcount")),cursor.getString(cursor.getColumnIndex("id")),
							cursor.getString(cursor.getColumnIndex("groupflag")))
							);
				} while (cursor.moveToNext());

			}
			cursor.close();
		}
		// The list is never null; it is empty when the cursor is null or has no rows.
		return list;
	}

	@Override
	public List<RecentImageAndText> selectRecentDataForSessionID() {
		Cursor cursor = null;
		List<RecentImageAndText> listResult = null;
		
		// Same projection and order as selectRecentDataAll, limited to session ids whose text
		// starts with "temp".
		String sql =  "select recent.sessionid,user.username,user.icon,groupflag,recent.unreadcount,recent.id,recent.time from recent left join user on recent.id = user.id where recent.sessionid like \"temp%\" Order by recent.time DESC, recent.sessionid DESC" ;

		listResult = new ArrayList<RecentImageAndText>();
		Log.d("DB", "SQL:" + sql);
		Log.d("DB", "mDb==========最近会话表会话ID为tempxxxxx=====:" + mDb);
		cursor = mDb.rawQuery(sql, null);
		if (cursor != null) {
			cursor.moveToFirst();
			Log.v("List", "db size is: " + cursor.getCount());
			if (cursor.getCount() != 0) {
				do {
					listResult.add(new RecentImageAndText(cursor.getString(cursor.getColumnIndex("icon")), cursor.getString(cursor.getColumnIndex("username")),
							cursor.getString(cursor.getColumnIndex("time")), cursor.getString(cursor.getColumnIndex("sessionid")),
							cursor.getString(cursor.getColumnIndex("unreadcount")),cursor.getString(cursor.getColumnIndex("id")),
							cursor.getString(cursor.getColumnIndex("groupflag")))
							);
				} while (cursor.moveToNext());

			}
			cursor.close();
		}
		return listResult;
	}


	//根据会话ID 查询最近会话数据
	@Override
	public List<RecentImageAndText> selectRecentDataUseSessionid(String sessionid) {
		Cursor cursor = null;
		List<RecentImageAndText> list = null;
		
		String sql =  "select recent.sessionid,user.username,user.icon,recent.groupflag,recent.unreadcount,recent.id,recent.time from recent left join user on recent.id = user.id Where recent.sessionid = ? Order by recent.time DESC, recent.sessionid DESC" ;

		list = new ArrayList<RecentImageAndText>();
		Log.d("DB", "SQL:" + sql);
		Log.d("DB", "mDb==============================:" + mDb);
		cursor = mDb.rawQuery(sql, new String[] {sessionid});
		// Unlike the other list queries, this one returns null rather than an empty list when no
		// cursor comes back, so callers must check for both.
		if (cursor == null) {
			return null;
		} else {
			cursor.moveToFirst();
			if (cursor.getCount() != 0) {
				do {
					list.add(new RecentImageAndText(cursor.getString(cursor.getColumnIndex("icon")), cursor.getString(cursor.getColumnIndex("username")),
							cursor.getString(cursor.getColumnIndex("time")), cursor.getString(cursor.getColumnIndex("sessionid")),
							cursor.getString(cursor.getColumnIndex("unreadcount")),cursor.getString(cursor.getColumnIndex("id")),
							cursor.getString(cursor.getColumnIndex("groupflag")))
							);
				} while (cursor.moveToNext());

			}
			cursor.close();
		}
		return list;
	}


	/****************************************************************
	 * @see fun:
	 *        根据用户ID查询对应最近会话数据
	 * @param --
	 *****************************************************************/
	@Override
	public String selectRecentData(String userid) {
		Cursor cursor = null;
		String sessionid = "";
		
		// Only one-to-one rows (groupflag "false") for this user are considered. The first row's
		// session id is returned, or "" when there is none.
		String sql =  "select recent.sessionid from recent where recent.id = ?"
				+ " and recent.groupflag = \"false\"";

		Log.d("DB", "SQL:" + sql);
		Log.d("DB", "mDb==============================:" + mDb);
		cursor = mDb.rawQuery(sql, new String[] {userid});
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() != 0){
				sessionid = cursor.getString(0);
			}
			cursor.close();
		}
		return sessionid;
	}
	
	/**************************************************************** 
	 * @see fun: 
	 *        根据会话ID查找未读数
	 * @param -- 
	 *****************************************************************/
	@Override
	public String selectRecentUnreadCount(String sessionid){
		Cursor cursor = null;
		String unreadCount = "0";
		
		// Only the first value is read; if no recent row has the session, the default "0" is
		// returned.
		String sql =  "select distinct recent.unreadcount from recent where recent.sessionid = ?";

		
		Log.d("DB", "SQL:" + sql);
        Log.d("DB", "mDb==============================:" + mDb);
        

        cursor = mDb.rawQuery(sql, new String[] {sessionid});
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() != 0){
                unreadCount = cursor.getString(0);
            }
            cursor.close();
        }
        
		return unreadCount;
	}
	
	/**************************************************************** 
	 * @see fun: 
	 *        按拼音排序查询所有好友数据
	 * @param -- 
	 *****************************************************************/
	@Override
	public List<FriendImageAndText> selectFriendData() {
		Cursor cursor = null;
		List<FriendImageAndText> list = new ArrayList<FriendImageAndText>();
		
		// coalesce puts a fixed placeholder name in place of a missing user row. Rows sort by
		// pinyin, and in SQLite null pinyin values come first in ascending order.
		String sql =  "select friend.id,coalesce(user.username,\"无法取得姓名\") as username, user.icon, user.pinyin, user.sn,user.gender from friend left join user on friend.id = user.id Order by user.pinyin";

		Log.d("DB", "SQL:" + sql);
		cursor = mDb.rawQuery(sql, null);
		if (cursor != null) {
			cursor.moveToFirst();

			Log.v("db", "" + cursor.getCount());
			if (cursor.getCount() > 0) {
				Log.v("db", "" + cursor.getCount());
				do {
					list.add(new FriendImageAndText(cursor.getString(cursor.getColumnIndex("icon")), cursor.getString(cursor.getColumnIndex("username")),
							cursor.getString(cursor.getColumnIndex("pinyin")), cursor.getString(cursor.getColumnIndex("id")), 
							cursor.getString(cursor.getColumnIndex("sn")), cursor.getString(cursor.getColumnIndex("gender"))
							));
				} while (cursor.moveToNext());

			}
			cursor.close();
		}
		return list;
	}
	
	/****************************************************************
	 * @see fun:
	 *       获取好友数据，不用包含IDList中的
	 *****************************************************************/
	 @Override
	 public List<InviteGroupEntity> selectFriendData(List<String> IDList) {
		Cursor  cursor=null;
		List<InviteGroupEntity> list = new ArrayList<InviteGroupEntity>();
		
		// Start time for the elapsed-time log written after the query.
		long time = System.currentTimeMillis();
		
		// Builds one placeholder per id. For example, three ids give " where friend.id NOT in
		// (?,?,?)".
		String where = " where friend.id NOT in (";
		StringBuffer sbParam = new StringBuffer("");
           // A null list is treated as empty. The clause then becomes "NOT in ()", which SQLite
           // accepts, so every friend is returned.
           if (IDList == null) {
        	   IDList = new ArrayList<String>();
		}
           for (int i = 0; i < IDList.size(); i++) {
			if (i == IDList.size() - 1) {
				sbParam.append("?");
			} else {
				sbParam.append("?,");
			}
		}
           sbParam.append(")");
           
           where = where + sbParam.toString();

		 String sql =  "select friend.id,coalesce(user.username,\"无法取得姓名\") as username, user.icon,user.sn,user.gender from friend left join user on friend.id = user.id"+ where + " Order by user.pinyin";

		Log.d("DB", "SQL:" + sql);
		// The ids are bound in list order to the placeholders built above, so the count of ? and
		// the array length always match.
		cursor = mDb.rawQuery(sql, IDList.toArray(new String[IDList.size()]));
		if (cursor != null) {
			cursor.moveToFirst();

			Log.v("db", "" + cursor.getCount());
			if (cursor.getCount() > 0) {
				Log.v("db", "" + cursor.getCount());
				do {
					list.add(new InviteGroupEntity( cursor.getString(cursor.getColumnIndex("icon")), cursor.getString(cursor.getColumnIndex("username")),cursor.getString(cursor.getColumnIndex("id")),
							cursor.getString(cursor.getColumnIndex("sn")), cursor.getString(cursor.getColumnIndex("gender"))
							));
				} while (cursor.moveToNext());
			}
			cursor.close();
			time = System.currentTimeMillis()-time;
			Log.v("db", "sql time:" + time);
		}
		return list;
	}
	 
	 /**************************************************************** 
	  * @see fun: 
	  *        根据会话ID查找会话数据
	  * @param -- 
	  *****************************************************************/
	 @Override
	 public List<SessionImageAndText> selectSessionData(int index, String strSessionID) {
	  Cursor cursor = null;
	  List<SessionImageAndText> list = new ArrayList<SessionImageAndText>();
	  
	  // index is the row limit, with the newest messages first. For example, index 20 appends
	  // "limit 0,20". Ties on createtime are broken by session_updated_at descending.
	  String sql = "select session.sessionid,session.messageid,session.seconds,session.createtime,session.id,session.isread,user.icon,session.filename,session.messagetext,session.type,user.username from session left join user on session.id = user.id where session.sessionid = ? Order by " +
			    					  "session" + "." + "createtime" + " DESC ," +
			    					  "session" + "." + "session_updated_at" + " DESC limit 0," + index;

	  Log.d("DB", "SQL:" + sql);
	  cursor = mDb.rawQuery(sql, new String[] {strSessionID});
	  if (cursor != null) {
		  cursor.moveToFirst();
		  if (cursor.getCount() != 0) {      
			  do {
				  // Values are read by position, so they depend on the select-list order: 6 icon,
				  // 2 seconds, 3 createtime, 4 id, 5 isread, 7 filename, 1 messageid, 0 sessionid,
				  // 9 type, 10 username, 8 messagetext. Reordering the SQL columns means changing
				  // these indices too.
				  list.add(new SessionImageAndText(cursor.getString(6), 
						  							 cursor.getString(2),
						  							 cursor.getString(3),
						  							 cursor.getString(4),
						  							 cursor.getString(5),
						  							 cursor.getString(7),
						  							 cursor.getString(1),
						  							 cursor.getString(0),
						  							 cursor.getString(9),
						  							 cursor.getString(10),
						  							 cursor.getString(8)
						  							 ));
			  		} while (cursor.moveToNext());
		  }
		  cursor.close();
	  }
	  return list;
	 }
	 
	 /****************************************************************
		 * @see fun:
		 *       得到发送失败的消息
		 * @param --
		 *****************************************************************/
		@Override
		public List<SessionImageAndText> selectSessionNotSend() {
			Cursor cursor = null;
			List<SessionImageAndText> list = new ArrayList<SessionImageAndText>();
			// The comma join is an inner join, so messages without a user row are left out. Rows
			// qualify when messageid is literally "temp" or "feedback" and the session id does not
			// start with "temp". Results are grouped by session and ordered by creation time.
			String sql =  "select session.sessionid,session.messageid,session.seconds,session.createtime,session.id,session.isread,user.icon,session.filename,session.messagetext,session.type,user.username from session, user Where session.id = user.id and session.sessionid not like \"temp%\" and session.messageid in ( \"temp\", \"feedback\") Order by session.sessionid,session.createtime";
			
			Log.d("DB", "SQL:" + sql);
			cursor = mDb.rawQuery(sql, null);
			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.getCount() != 0) {
					do {
						list.add(new SessionImageAndText(cursor.getString(6), 
																 cursor.getString(2),
																 cursor.getString(3),
																 cursor.getString(4),
																 cursor.getString(5),
																 cursor.getString(7),
																 cursor.getString(1),
																 cursor.getString(0),
																 cursor.getString(9),
																 cursor.getString(10),
																 cursor.getString(8)
																 ));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			return list;
		}
	 
	 @Override
	 public List<String> selectSessionReadNotSend() {
			Cursor cursor = null;
			List<String> list = new ArrayList<String>();
			// Lists the message ids whose read-receipt flag, set by updateSessionDataIsreadSend,
			// is the text "false".
			String sql =  "select session.messageid from session Where session.sendread = \"false\"";

			Log.d("DB", "SQL:" + sql);
			cursor = mDb.rawQuery(sql, null);
			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.getCount() != 0) {
					do {
						list.add(cursor.getString(0));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			return list;
		}
	 
	 
	 /****************************************************************
	  * @see fun:
	  *        获取语音识别后的值
	  * @param --
	  *****************************************************************/
	 @Override
	 public List<SessionImageAndText> selectSessionRecognizer(String sessionid, String filename) {
	  Cursor cursor = null;
	  List<SessionImageAndText> list = new ArrayList<SessionImageAndText>();

	  // Matches the file name and session id, plus a fixed messageid value of "MSC". Like
	  // selectSessionNotSend, it is an inner join on user. Positions are mapped as in
	  // selectSessionData.
	  String sql =  "select session.sessionid,session.messageid,session.seconds,session.createtime,session.id,session.isread,user.icon,session.filename,session.messagetext,session.type,user.username from session, user Where session.id = user.id and session.filename = " 
							+ "?" 
							+ " and " + "session" + "." + "messageid" +" = "
							+ "\"MSC\"  and " 
							+ "session" + "." + "sessionid" + " = " 
							+ "? "
							+ "Order by " + "session" + "." + "createtime";
	  Log.d("DB", "SQL:" + sql);
	  cursor = mDb.rawQuery(sql, new String[] {filename, sessionid});
	  if (cursor != null) {
		  cursor.moveToFirst();
		  if (cursor.getCount() != 0) {
			  do {
				  list.add(new SessionImageAndText(
						  cursor.getString(6), 
						  cursor.getString(2),
						  cursor.getString(3),
						  cursor.getString(4),
						  cursor.getString(5),
						  cursor.getString(7),
						  cursor.getString(1),
						  cursor.getString(0),
						  cursor.getString(9),
						  cursor.getString(10),
						  cursor.getString(8)
						  ));
			  } while (cursor.moveToNext());
		  }
		  cursor.close();
	  }
	  return list;
	 }
	 
	 /**************************************************************** 
	  * @see fun: 
	  *        根据传入的key值，查找到相应的updated_at
	  * @param -- 
	  *****************************************************************/
	 @Override
	 public String selectConfigData(String key) {
	  Cursor cursor = null;
	  String updated_at = "";
	  // Without a session id, the first matching row of any session wins. An empty string is
	  // returned when the key is absent.
	  String sql =  "select config.updated_at from config Where config.key = ?";

	  Log.d("DB", "SQL:" + sql);
	  cursor = mDb.rawQuery(sql, new String[] {key});
	  if (cursor != null) {
	   cursor.moveToFirst();
	   if (cursor.getCount() != 0) {
	    updated_at = cursor.getString(0);
	   }
	   cursor.close();
	  }
	  return updated_at;
	 }
	 
	 	 /**************************************************************** 
		  * @see fun: 
		  *        根据传入的key值和会话ID，查找到相应的updated_at
		  * @param -- 
		  *****************************************************************/
		 @Override
		 public String selectConfigData(String key, String seesionid) {
		  Cursor cursor = null;
		  String updated_at = "";
		  // Narrows to one session, matching the key pair that updateConfigData updates.
		  String sql =  "select config.updated_at from config Where config.key = ? and config.sessionid = ?";

		  Log.d("DB", "SQL:" + sql);
		  cursor = mDb.rawQuery(sql, new String[] {key, seesionid});
		  if (cursor != null) {
		   cursor.moveToFirst();
		   if (cursor.getCount() != 0) {
		    updated_at = cursor.getString(0);
		   }
		   cursor.close();
		  }
		  return updated_at;
		 }
	 
	 /**************************************************************** 
	  * @see fun: 
	  *        根据传入的表名，查找对应的最大值
	  * @param -- 
	  *****************************************************************/
	 @Override
	 public String selectMaxUpdatedAt(String tabName, String updated_at) {
	  Cursor cursor = null;
	  String maxUpdated_at = "";
	  // The table and column names are joined into the SQL text, not bound, so the caller must
	  // pass valid identifiers. For example, ("user", "user_updated_at") gives "select
	  // MAX(user.user_updated_at) as maxUpdatedAt from user". MAX over an empty table still yields
	  // one row holding NULL, so this can return null.
	  String sql =  "select MAX(" + tabName + "." + updated_at + ") as maxUpdatedAt from " + tabName;

	  Log.d("DB", "SQL:" + sql);
	  cursor = mDb.rawQuery(sql, null);
	  if (cursor != null) {
	   cursor.moveToFirst();
	   if (cursor.getCount() != 0) {
	    maxUpdated_at = cursor.getString(cursor.getColumnIndex("maxUpdatedAt"));
	   }
	   cursor.close();
	  }
	  return maxUpdated_at;
	 }
	 
	 /**************************************************************** 
	  * @see fun: 
	  *        根据传入的ID，查找会话里面最大值
	  * @param -- 
	  *****************************************************************/
	 @Override
	 public String selectMaxUpdatedAt(String sessionId) {
	  Cursor cursor = null;
	  String maxUpdated_at = "";
	  String sql =  "select MAX(session.session_updated_at) as maxUpdatedAt from session where session.sessionid = ?";

	  Log.d("DB", "SQL:" + sql);
	  cursor = mDb.rawQuery(sql, new String[] {sessionId});
	  if (cursor != null) {
	   cursor.moveToFirst();
	   if (cursor.getCount() != 0) {
	    maxUpdated_at = cursor.getString(cursor.getColumnIndex("maxUpdatedAt"));
	   }
	   
	   // MAX over no matching rows gives NULL, which is turned into "" here so callers get a
	   // non-null string.
	   if (maxUpdated_at == null) {
		maxUpdated_at = "";
	   }
	   cursor.close();
	  }
	  return maxUpdated_at;
	 }
	 
	 
	 /**************************************************************** 
	  * @see fun: 
	  *        查找session里面最小值
	  * @param -- 
	  *****************************************************************/
	 @Override
	 public String selectMinUpdatedAt(String sessionId) {
	  Cursor cursor = null;
	  String minUpdated_at = "";
	  // The alias maxUpdatedAt is reused for the minimum. Unlike selectMaxUpdatedAt(String), a
	  // NULL result is not replaced, so this returns null when the session has no rows.
	  String sql =  "select MIN(session.session_updated_at) as maxUpdatedAt from session where session.sessionid = ?";

	  Log.d("DB", "SQL:" + sql);
	  cursor = mDb.rawQuery(sql, new String[] {sessionId});
	  if (cursor != null) {
	   cursor.moveToFirst();
	   if (cursor.getCount() != 0) {
	    minUpdated_at = cursor.getString(cursor.getColumnIndex("maxUpdatedAt"));
	   }
	   cursor.close();
	  }
	  return minUpdated_at;
	 }
	 
	 /**************************************************************** 
	  * @see fun: 
	  *        根据FriendID 查找对应的会话ID
	  * @param -- 
	  *****************************************************************/
	@Override
	public String selectSeesionId(String friendId) {
		Cursor cursor = null;
		String sessionId = "";
		// Same lookup as selectRecentData, except that a null cursor is logged; the result is
		// still "" in that case.
		String sql = "select recent.sessionid from recent where recent.id = ? " + "and groupflag = 'false'";

		Log.d("DB", "SQL:" + sql);
		cursor = mDb.rawQuery(sql, new String[] {friendId});
		if (cursor == null) {    
			Log.v("DB", "cursor is null.........");
		} else {
			cursor.moveToFirst();
			if (cursor.getCount() != 0){
				sessionId = cursor.getString(0);
			}
			cursor.close();
		}
		return sessionId;
	}


	
	/**************************************************************** 
	 * @see fun: 
	 *        删除指定的记录
	 * @param -- 
	 *****************************************************************/
	@Override
	public int deleteRecentData(String primaryKey) {
		
		String tabName="recent";
		// 根据唯一标识删除数据
		String where = "recent.sessionid =?";
		String[]  whereValues = {primaryKey};
		
		
		// Removes every recent row for the session and returns how many were removed.
		int  countDelete = mDb.delete(tabName, where, whereValues);// 删除行数
		
		Log.v("DB", "删除群组：" + countDelete);
		return countDelete;
	}
	
	@Override
	public int deleteRecent(String sessionId){
		// Returns -1 when no recent row was removed. Otherwise it returns the number of session
		// rows removed, or 1 when recent rows went but no session rows existed. For example, 0
		// session rows gives 1. Audio paths are only queued here; no DeleteAmr task is started.
		int condition = -1;
		int  countDelete = deleteRecentData(sessionId);// 删除行数
		if (countDelete > 0) {
			selectAmr(sessionId);   // amr路径添加到删除文件夹方法
			countDelete = deleteFriendSeesion(sessionId);     //删除此次会话
			if (countDelete > 0){
				condition = countDelete;
			} else {
				Log.v("DB", "删除最近会话相关联的session表数据出错");
				condition = 1;
			}
		} 

		return condition;
	}
	
	/**************************************************************** 
	 * @see fun: 
	 *        根据FriendID在recent表中删除数据
	 * @param -- 
	 *****************************************************************/
	@Override
	public int deleteFriendRecent(String friendId) {
		
		String tabName="recent";
		// 根据唯一标识删除数据
		String where = "recent.groupflag = 'false' and recent.id =?";
		String[]  whereValues = {friendId};
		
		
		int  countDelete = mDb.delete(tabName, where, whereValues);// 删除行数
		return countDelete;
	}
	
	/**************************************************************** 
	 * @see fun: 
	 *         根据会话ID删除session表中的数据
	 * @param -- 
	 *****************************************************************/
	@Override
	public int deleteFriendSeesion(String seesionId) {
		
		String tabName="session";
		// 根据唯一标识删除数据
		String where = "session.sessionid =?";
		String[]  whereValues = {seesionId};
		
		
		// Removes every message of the session; the caller is expected to have queued their audio
		// paths before this runs.
		int  countDelete = mDb.delete(tabName, where, whereValues);// 删除行数
		return countDelete;
	}

	//实现删除好友数据
	@Override
	public int deleteFriend(String friendId) {
		// Returns -1 when no friend row was removed. When the friend has no one-to-one session, it
		// returns the friend row count; otherwise it returns the number of session rows removed,
		// which can be 0.
		int condition = -1;
		String tabName="friend";
		// 根据唯一标识删除数据
		String where = "friend.id =?";
		String[]  whereValues = {friendId};
		
		
		int  countDelete = mDb.delete(tabName, where, whereValues);// 删除行数
		// The session lookup uses the recent table, so it still works after the friend row is
		// gone.
		String sid = selectSeesionId(friendId);
		Log.v("DB", "要删除的会话ID是：" + sid);

		// Runs before any session rows are removed and even when no friend row was deleted; with
		// sid "" it matches session rows whose sessionid is "".
		selectAmr(sid);   // amr路径添加到删除文件夹方法
		
		if (countDelete > 0) {
			if (sid.equals("")) {
				condition = countDelete;
			} else {
				countDelete = deleteFriendRecent(friendId);         // 删除好友Recent数据
				Log.v("DB", "删除的好友相关联的Recent数据");
				// The recent delete count is never negative, so this branch always runs once sid
				// is non-empty.
				if (countDelete >= 0 && !sid.equals("")) {
					countDelete = deleteFriendSeesion(sid);
					Log.v("DB", "删除的好友相关联的Session数据");
					if (countDelete >= 0) {
						condition = countDelete;
					} 
				} 
			}
		}
		return condition;
	}
	
	/**
	 * 把要删除的amr文件加入待删除列表
	 * @param sessionId
	 */
	public void selectAmr(String sessionId) {
		Cursor amrCursor = null;
		File fileAmr = null;
		String sql = "select session.filename from session where session.sessionid = ?";
		Log.d("DB", "SQL:" + sql);
		amrCursor = mDb.rawQuery(sql, new String[] {sessionId});
		if (amrCursor != null && amrCursor.getCount() > 0) {
			amrCursor.moveToFirst();
			while (!amrCursor.isAfterLast()) {
				
				// Each file name is appended to the fixed audio folder on the SD card. A null file
				// name becomes the text "null", which does not end in ".amr" and is skipped.
				String amrPfile = "/sdcard/TalkTalk/audio/";
				amrPfile = amrPfile + amrCursor.getString(0);

				if (amrPfile.endsWith(".amr")) {

					fileAmr = new File(amrPfile);
					// Files are only queued here, not removed; the DeleteAmr task started by
					// deleteRecentAndFile comes after this.
					ActivityTools.add(fileAmr);     // amr路径添加到删除文件夹方法
					Log.v("DB", "查找到了要删除的amr文件....");
				}
				amrCursor.moveToNext();
			}
		} 

		amrCursor.close();
	}
	
	/****************************************************************
	 * @see fun:
	 *        删除好友选择的数据
	 * @param --
	 *****************************************************************/
	@Override
	public int deleteFriendData(String primaryKey) {
		
		String tabName="friend";
		// 根据唯一标识删除数据
		String where = "friend.id =?";
		String[]  whereValues = {primaryKey};
		
		
		// Removes only the friend row, with no cascade into recent, session or audio files, unlike
		// deleteFriend.
		int  countDelete = mDb.delete(tabName, where, whereValues);// 删除行数
		return countDelete;
	}
	
	/**
	 * 删除单条会话数据，同时删除amr文件  
	 * @param msgId    messageId
	 * @param sessionId   会话ID
	 * @return
	 */
	@Override
	public int deleteSession(String msgId, String sessionId){
		// The file name has to be read before the row is deleted; only the first matching row's
		// name is kept.
		String sql = "select session.filename from session where session.messageid = ?";
		Cursor cursor = mDb.rawQuery(sql, new String[] {msgId});
		String fileName = "";
		if (cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
			fileName = cursor.getString(0);
		}
		cursor.close();
		
		String tabName="session";
		// 根据唯一标识删除数据
		String where = "session.messageid =?";
		String[]  whereValues = {msgId};
		
		int  countDelete = mDb.delete(tabName, where, whereValues);// 删除行数
		
		
		// 更新最近会话表的未读量
		if (countDelete > 0){
			
			// Lowers the unread count once per call whenever at least one row was removed,
			// whatever the message's read state.
			updateRecentUnreadCount(sessionId);
		}
		
		// amr 文件删除
		if (countDelete > 0 && !fileName.equals("")){
			// The audio file is removed at once, not queued, and only when the row was deleted and
			// the name is non-empty.
			String path = "/sdcard/TalkTalk/audio/" + fileName;
			File file = new File(path);
			if (file.exists()){
				file.delete();
			}
		}
		
		
		return countDelete;
	}
	
	@Override
	public int deleteSessionbyAmr(String filename){
		String fileName = filename;
		
		String tabName="session";
		// 根据文件名删除数据
		String where = "session.filename =?";
		String[]  whereValues = {filename};
		
		// Removes every message that uses this file, then the file itself under the same
		// conditions as deleteSession, without changing the unread count.
		int  countDelete = mDb.delete(tabName, where, whereValues);// 删除行数
		
		// amr 文件删除
		if (countDelete > 0 && !fileName.equals("")){
			String path = "/sdcard/TalkTalk/audio/" + fileName;
			File file = new File(path);
			if (file.exists()){
				file.delete();
			}
		}
		
		
		return countDelete;
	}

	
	/****************************************************************
	 * @see fun:
	 *        根据消息ID和会话ID删除会话数据
	 * @param --
	 *****************************************************************/
	@Override
	public void deleteSessionData(String messageid, String sessionid) {
		// Both ids must match, so a messageid shared by several sessions is removed only from the
		// given one.
		String where = "session.messageid = ? and session.sessionid = ?";

		Log.d("DB", "SQL:" + where);
		mDb.delete("session", where, new String[] {messageid, sessionid});
		
	}
	
		
	@Override
	public boolean isGroup(String sessionId) {
		// Reads groupflag from the first recent row of the session. It returns true only for the
		// text "true" and false when there is no row.
		boolean isGrop = false;
		String sql = "select groupflag from recent where sessionid = ?";
		Cursor cursor = mDb.rawQuery(sql, new String[] {sessionId});
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			if (cursor.getString(0).equals("true")) {
				isGrop = true;  
			}
		} 
		cursor.close();
		return isGrop;
	}
	

	@Override
	public List<UserEntity> getUsers(List<String> userIDList) {
		List<UserEntity> userList = new ArrayList<UserEntity>();

		String[] column = {"id", "username", "pinyin", "icon", "user_updated_at", "imei", "tel", "email"};
		
		// Builds the same kind of IN list as selectFriendData(List). A null list returns an empty
		// result without a query; an empty list gives "in ()", which matches no row.
		String where = "where id in (";
		StringBuffer sbParam = new StringBuffer("");

		if (userIDList != null) {
			for (int i = 0; i < userIDList.size(); i++) {
				if (i == userIDList.size() - 1) {
					sbParam.append("?");
				} else {
					sbParam.append("?,");
				}
			}
			sbParam.append(")");


			where = where + sbParam.toString();

			String sql = "select icon, username,id from user " + where;

			Cursor cur = mDb.rawQuery(sql, userIDList.toArray(new String[userIDList.size()]));

			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();

				while(!cur.isAfterLast()) {
					// The constructor positions match readUserInfos: icon first, username second
					// and id fourth. The remaining slots are null.
					UserEntity userEntity = new UserEntity(cur.getString(0), cur.getString(1), null,cur.getString(2), null, null, null, null, null, null);
					userList.add(userEntity);
					cur.moveToNext();
				} 


				cur.close();
			} 

			if (cur != null) {
				cur.close();
			}
		}

		return userList;
	}

/**************************************************************** 
 * @see fun: 
 *        获取所有机器人
 * @param -- 
 *****************************************************************/
@Override
public List<FriendImageAndText> getAllRobot(){
	List<FriendImageAndText> robotList = new ArrayList<FriendImageAndText>();
	// Selects user rows whose id text starts with a minus sign.
	String where = "where id like '-%'";       
	String sql = "select icon, username, pinyin, id, sn, gender from user " + where;


	Cursor cur = mDb.rawQuery(sql, null);

	if (cur != null && cur.getCount() > 0) {
		cur.moveToFirst();
		Log.e("db........", "if li");
		while(!cur.isAfterLast()) {
			FriendImageAndText robot = new FriendImageAndText(cur.getString(0), cur.getString(1),
					cur.getString(2),cur.getString(3),cur.getString(4),cur.getString(5)
					);
			robotList.add(robot);
			cur.moveToNext();
		}
		cur.close();
	}

	if (cur != null) {
		cur.close();
	}

	return robotList;
}

	
	
	/**************************************************************** 
	 * @see fun: 
	 *        获取用户信息
	 * @param -- 
	 *****************************************************************/
	@Override
	public UserEntity readUserInfos(String id){
		UserEntity userEntity = null;
		String where = "where id = ?";       
		// The empty string literals fill constructor slots this query does not load, so cursor
		// column i maps directly to constructor argument i. If several rows match, the last one
		// read wins; with no match, null is returned.
		String sql = "select icon, username, \"\",id, \"\",\"\",tel, sn, gender,\"\" from user " + where;
		
		Log.d("DB","SQL:" + sql);
		Cursor cur = mDb.rawQuery(sql, new String[] {id});

		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			Log.e("db........", "if li");
			while(!cur.isAfterLast()) {
				userEntity = new UserEntity(cur.getString(0), cur.getString(1), cur.getString(2),cur.getString(3), cur.getString(4), cur.getString(5),cur.getString(6),cur.getString(7),cur.getString(8),cur.getString(9));
				cur.moveToNext();
			} 
		}

		if (cur != null) {
			cur.close();
		}

		return userEntity;
	}

	@Override
	public void deleteAllData(String tableName) {
	}
		
	@Override
	public void deleteAllTalkTalk() {
		// Empties the config, recent, friend, session and user tables in that order; audio files
		// on the SD card are not touched here.
		mDb.deleteAll("config");
		mDb.deleteAll("recent");
		mDb.deleteAll("friend");
		mDb.deleteAll("session");
		mDb.deleteAll("user");
	}
}

/*
 * Shows the user's recent conversations: it loads them from the local database, merges rows with
 * SessionUtil.groupList and builds a RecentAdapter through mHandler. Every onResume also asks the
 * server for sessions, and taskComplete handles both that reply and the reply to a session delete.
 * A long press opens a dialog that deletes the session locally at once and sends a remove request;
 * if that request fails or is refused, the id is added to a shared-preferences list. typeForNet,
 * deleteId and list are shared by the dialog, the network callback and the handler.
 */
package so.talktalk.android.softclient.talktalk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import so.talktalk.android.softclient.framework.activity.BaseActivity;
import so.talktalk.android.softclient.framework.entity.BaseEntity;
import so.talktalk.android.softclient.framework.http.HttpTaskQueue;
import so.talktalk.android.softclient.framework.parser.BaseParserInterface;
import so.talktalk.android.softclient.framework.parser.TaskParam;
import so.talktalk.android.softclient.framework.pingback.IFeedBackPoint;
import so.talktalk.android.softclient.framework.util.ActivityStack;
import so.talktalk.android.softclient.framework.util.BaseUtil;
import so.talktalk.android.softclient.login.parser.HttpTaskType;
import so.talktalk.android.softclient.talktalk.adapter.RecentAdapter;
import so.talktalk.android.softclient.talktalk.db.DBFactory;
import so.talktalk.android.softclient.talktalk.db.DBOperatorInterface;
import so.talktalk.android.softclient.talktalk.entitiy.FeedBackEntity;
import so.talktalk.android.softclient.talktalk.entitiy.RecentImageAndText;
import so.talktalk.android.softclient.talktalk.parser.HttpDataFeedBack;
import so.talktalk.android.softclient.talktalk.parser.HttpDataSessionList;
import so.talktalk.android.softclient.talktalk.session.SessionImageAndText;
import so.talktalk.android.softclient.talktalk.task.BroadcastReceiverTaskListener;
import so.talktalk.android.softclient.talktalk.task.DownloadIMGListener;
import so.talktalk.android.softclient.talktalk.util.ActivityTools;
import so.talktalk.android.softclient.talktalk.util.DeleteAmr;
import so.talktalk.android.softclient.talktalk.util.SessionUtil;
import so.talktalk.tt.R;

/**
 * 消息界面
 */
public class Recent extends BaseActivity implements BroadcastReceiverTaskListener,DownloadIMGListener{
	private ListView listViewRecent;
	private ProgressDialog pdsearch;
	/**
	 * Merged rows on screen; click and delete positions index straight into this list, so it must
	 * match what the adapter was built from.
	 */
	private List<RecentImageAndText> list;
	/**
	 * longClickIndex and adapterView are saved on long press because the dialog's click handler
	 * runs later and reads them then.
	 */
	private int longClickIndex;
	private RecentAdapter adapter;
	private AdapterView<?> adapterView;
	private LinearLayout layout;
	private Context mContext = this;
	private ActivityStack stack;
	private String strUserID;
	
	/**
	 * Placeholder width used only until onCreate reads the real display width.
	 */
	private int screenWidth = 480;
	/**
	 * Set only in loadData, from the row count before groupList merges rows, so a server refresh
	 * reports the last local count.
	 */
	private int msgCount = 0;//记录消息个数，以便上报消息数量
	
	/**
	 * 离线删除
	 */
	private String PREFS_NAME="DeleteSessionOrMsg";
	/**
	 * Id of the last session whose delete was requested; offlineDelete stores it if the server
	 * request fails.
	 */
	private String deleteId;
	
	private static final int MSG_SETADPATER=0;
	private static final int MSG_REFRESH = 1;
	private static final int DIALOG_DELETE = 2;
	private static final int IMG_REFRESH = 3;
	
	private int typeForNet =0;//0表示请求会话列表 1表示离线删除  
	
    private final String TAG="Recent";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers this activity in the shared ActivityStack.
		stack = ActivityStack.getInstance();
		stack.pushActivity(this);
		
		setContentView(R.layout.recent);
		strUserID = ActivityTools.getUserId(mContext);
		// 获取屏幕宽度，传给适配器
		DisplayMetrics dim = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dim);
		screenWidth = dim.widthPixels;
		// Runs after setContentView, strUserID and screenWidth are set, so whatever the base onCreate
		// triggers (view lookup, listeners, first data load) already sees the layout, user id and
		// real screen width.
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onResume() {
		// Reloads from the database only when another screen set one of these flags; both are
		// cleared first so later resumes skip the reload.
		if(ActivityTools.isSeesion()||ActivityTools.isDeleteFriend()){
			ActivityTools.SetSession(false);
			ActivityTools.setDeleteFriend(false);
			loadData();
		}
		// Shows the layout view while there are no rows; taskComplete and MSG_SETADPATER hide it
		// again.
		if (list == null || list != null && list.size() <= 0) {
			layout.setVisibility(View.VISIBLE);
		}
		
        // Every resume sends a session-list request, and this resets typeForNet to 0.
        requestNewSession();
		super.onResume();
	}
	protected void onPause() {
		// Reports leaving the message tab.
		IFeedBackPoint.pingback(this,"tab_message_out");
		super.onPause();
	};
	@Override
	public void findViewByIds() {
		listViewRecent = (ListView) findViewById(R.id.listViewRecent);
		layout = (LinearLayout) findViewById(R.id.layout);

	}

	@Override
	public void initParam() {

	}

	@Override
	public void loadData() {
		// Empties the old list before the field is replaced with the database rows.
		if(list!=null){
			list.clear();
		}
		DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);
		list = mDb.selectRecentDataAll(strUserID);
		Log.v(TAG, "load data size: "+list.size());
	    mDb.close();
	    msgCount = list.size();
	    //将部分消息对象进行组装合并
		list = SessionUtil.groupList(list, strUserID);
		// The adapter is built in mHandler rather than here.
		mHandler.sendEmptyMessage(MSG_SETADPATER);
	};

	@Override
	public void releaseParam() {

	}

	@Override
	public void setButtonListener() {
		listViewRecent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (list != null) {
					Intent intent = new Intent(Recent.this,
							so.talktalk.android.softclient.talktalk.activity.Session.class);
					// Uses the click position as an index into list, which holds because the
					// adapter was built from this same list.
					RecentImageAndText imageAndText = list.get(position);
					intent.putExtra("sessionid", imageAndText.getId());
					intent.putExtra("userid", imageAndText.getUserid());
					intent.putExtra("name", imageAndText.getName());
					startActivity(intent);
				}

			}
		});
		listViewRecent.setOnItemLongClickListener(new ItemLongClickListener());
	}

	@Override
	public void taskComplete(BaseEntity result) {
		layout.setVisibility(View.GONE);
		// A null result counts as a failure: a pending delete is queued offline, and the
		// message-tab report is sent with 0.
		if (result == null) {
			if(typeForNet==1){
				offlineDelete(deleteId);
				typeForNet=0;
			}
			IFeedBackPoint.pingback(this,"tab_message_in",0,msgCount);
			return;
		}
		
		BaseUtil.logBaseEntity(result);
		
		// Only connect code 0, HTTP 200 and status 1 count as success; the other paths queue a
		// pending delete and report 0.
		if (result.getConnectCode() == 0) {
			if (result.getResposeCode() == HttpStatus.SC_OK) {
				if (result.getStatus() == 1) {
					int type = result.getTaskType();
					// 20: 会话列表
					if (type == HttpTaskType.HTTPTYPE_SESSIONLIST) {
						List<RecentImageAndText> temp = new ArrayList<RecentImageAndText>();
						temp = (List<RecentImageAndText>) result.getObjectData();
						// An empty server reply keeps the current rows and returns before
						// super.taskComplete is called.
						if (temp == null || temp.size() < 1) {
							Log.v(TAG,"没有最新会话数据.....");
							return;
						}

						// The server list replaces the local rows instead of being merged with
						// them.
						list = temp;
						//将部分消息对象进行组装合并
						list = SessionUtil.groupList(list, strUserID);
						Log.v(TAG,"请求服务器有最新会话....");
						mHandler.sendEmptyMessage(MSG_SETADPATER);
					// 24: 删除会话
					}else if (type == HttpTaskType.HTTPTYPE_DELETESESSION) {
						List<FeedBackEntity> feedList =(List<FeedBackEntity>)result.getObjectData();
						// Only the first feedback entry is checked; if it reports no success, the
						// id is stored for offline deletion.
						if(!feedList.get(0).getIssuccess()){
								offlineDelete(deleteId);
								typeForNet=0;
						}
					}
				}
				// The base handler runs for every HTTP 200 reply, even when status is not 1.
				super.taskComplete(result);
			} else {
				
				if(typeForNet==1){
					offlineDelete(deleteId);
					typeForNet=0;
				}
				IFeedBackPoint.pingback(this,"tab_message_in",0,msgCount);
			}

		} else {
			if(typeForNet==1){
				offlineDelete(deleteId);
				typeForNet=0;
			}
			IFeedBackPoint.pingback(this,"tab_message_in",0,msgCount);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so the default activity key handling, such as Back
		// finishing the activity, does not run here.
		return false;
	}

	/*
	 * 请求最新会话
	 */
	private void requestNewSession() {
		typeForNet=0;
		DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);
		// The stored "recent" and "user" config values are sent as recent_updated_at and
		// user_updated_at.
		String recent_updated_at = mDb.selectConfigData("recent");
		String user_updated_at = mDb.selectConfigData("user");
		mDb.close();
		// Reads the user id again if it was not set in onCreate.
		if(strUserID==null||strUserID.equals("")){
			strUserID = ActivityTools.getUserId(mContext);
		}
		BaseParserInterface parserInterface = new HttpDataSessionList(mContext,this);
		TaskParam taskParamRegister = new TaskParam();

		List<NameValuePair> listparams = new ArrayList<NameValuePair>();
		listparams.add(new BasicNameValuePair("userId", strUserID));
		listparams.add(new BasicNameValuePair("recent_updated_at",
				recent_updated_at));
		listparams.add(new BasicNameValuePair("user_updated_at",
				user_updated_at));
		taskParamRegister.addParam(HttpTaskType.HTTPTYPE_SESSIONLIST);
		taskParamRegister.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
		taskParamRegister.addParam("http://api.messenger.example/a/app/talkbox/sessions.do");
		taskParamRegister.addParam(listparams);

		HttpTaskQueue curTask = new HttpTaskQueue(mContext, taskParamRegister,
				parserInterface);
		curTask.execute();

	}

	class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			adapterView = parent;
			longClickIndex = position;
			// showDialog creates the dialog only once per id, which still works because the click
			// handler reads adapterView and longClickIndex when it runs.
			showDialog(DIALOG_DELETE);
			return true;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_DELETE:
			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.cardinfo_title).setItems(R.array.recent,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int which) {
							switch (which) {
							case 0:// 删除会话
								// The progress dialog is closed either in MSG_REFRESH or in the
								// failure branch below.
								pdsearch = ProgressDialog.show(Recent.this,
										"请稍等", "正在删除会话...", true, true);
								RecentImageAndText recent = (RecentImageAndText) adapterView
										.getAdapter().getItem(longClickIndex);
								String sessionId = recent.getId();
								deleteId = sessionId;
								// The server request is sent before the local delete and does not
								// depend on it; the local row is removed whatever the server
								// replies.
								requestDeleteSession(sessionId);
								DBOperatorInterface mDb = DBFactory
										.NewDbOperator(mContext);
								int count = mDb.deleteRecent(sessionId);
								mDb.close();
								// deleteRecent returning -1 means the local delete failed; the row
								// stays in list and a failure toast is shown.
								if (count != -1) {
									// The row is removed from list, and MSG_REFRESH then refreshes
									// or rebuilds the adapter and closes the progress dialog.
									list.remove(longClickIndex);
									mHandler.sendEmptyMessage(MSG_REFRESH);
									//上报
									IFeedBackPoint.pingback(Recent.this,"delete_session",1);
									Toast toast = Toast.makeText(mContext,
											getString(R.string.deleteRecentSuccess),
											Toast.LENGTH_SHORT);
									toast.show();
									//删除录音文件
									new DeleteAmr().execute();
								} else {
									if (pdsearch != null)
										pdsearch.cancel();
									IFeedBackPoint.pingback(Recent.this,"delete_session",0);
									Toast toast = Toast.makeText(mContext,
											getString(R.string.deleteRecentFaild),
											Toast.LENGTH_SHORT);
									toast.show();
								}
								break;
							}
						}
					}).show();
			break;
		}
		return dialog;
	}
	
	/**
	 * 请求删除会话
	 * @param sessionId
	 */
	private void requestDeleteSession(String sessionId){
		// typeForNet 1 marks a delete: if the request fails (no connection or a code other than
		// 200), taskComplete queues the id through offlineDelete, as it does when the server
		// refuses (type 24).
		typeForNet=1;
		BaseParserInterface httpDataDeleteSession = new HttpDataFeedBack();
		TaskParam taskParamRegister = new TaskParam();
		// This local list shadows the field of the same name and only holds the request
		// parameters.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
	    list.add(new BasicNameValuePair("sessionId", sessionId));
	    if(strUserID==null||strUserID.equals("")){
	    	strUserID = ActivityTools.getUserId(mContext);
	    }
	    list.add(new BasicNameValuePair("userId", strUserID));
		taskParamRegister.addParam(HttpTaskType.HTTPTYPE_DELETESESSION);
		taskParamRegister.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
		taskParamRegister.addParam("http://api.messenger.example/a/app/talkbox/removeSession.do");
		taskParamRegister.addParam(list);
		HttpTaskQueue curTask = new HttpTaskQueue(mContext, taskParamRegister,
				httpDataDeleteSession);
		curTask.execute();
	}
	/**
	 * Adds sessionId to the front of the comma-separated SESSIONID preference: with "a" stored,
	 * deleting "b" gives "b,a"; with nothing stored, it gives just "b". Duplicates are not
	 * checked.
	 */
	private void offlineDelete(String sessionId){
		// 取得相应的值，会有默认值  
		SharedPreferences offeDelete =getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String sid = offeDelete .getString("SESSIONID", null);
		if(sid==null||sid.equals("")){
			// 存入数据  
		    SharedPreferences.Editor editor = offeDelete .edit(); 
		    editor.putString("SESSIONID", sessionId);  
		    // 提交修改  
		    editor.commit();
		}else{
			sid = sessionId+","+sid;
			// 存入数据  
			SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit(); 
		    editor.putString("SESSIONID", sid);  
		    // 提交修改  
		    editor.commit();
		}
	}
	@Override
	public void onPreReceiver() {
		
	}
	@Override
	public void onAfterReceiverNotEqualsSessionID() {
		// A message that arrives for a different session reloads all rows from the database.
		loadData();
	}
	@Override
	public void onAfterReceiverEqualsSessionID() {
		
	}
	@Override
	public void onAfterReceiverAddMSG(
			SessionImageAndText sessionImageAndTextAdd) {
		
	}
	/**
	 * Created while the activity is constructed, so it handles messages on that thread's looper,
	 * and every adapter change goes through it.
	 */
	private Handler mHandler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SETADPATER:{
				layout.setVisibility(View.GONE);
				// A null list leaves the previous adapter in place, but the row-count report is
				// still sent.
				if (list != null) {
					adapter = new RecentAdapter(list, Recent.this, screenWidth);
					listViewRecent.setAdapter(adapter);
				}
				//上报消息数量
				IFeedBackPoint.pingback(Recent.this,"tab_message_in",1,msgCount);
			}break;
			case MSG_REFRESH:
				if(pdsearch!=null){
					pdsearch.cancel();
				}
				// An existing adapter is only notified; if there is none yet, one is built from
				// list.
				if(adapter!=null){
					adapter.notifyDataSetChanged();
					listViewRecent.invalidate();		
				}else{
					adapter = new RecentAdapter(list, Recent.this, screenWidth);
					listViewRecent.setAdapter(adapter);
				}
				break;
				case IMG_REFRESH:
					// Redraws rows after an image download so the new images show.
					adapter.notifyDataSetChanged();
					break;
			}
			super.handleMessage(msg);
		}
		
	};

	@Override
	public void onAfterDownloadIMG() {
		Log.d("DownloadIMGAsync","下载完成刷新");
		// Sends the refresh through mHandler instead of touching the adapter directly.
		mHandler.sendEmptyMessage(IMG_REFRESH);
	}

	@Override
	public void onPreDownloadIMG() {
		
	}
}

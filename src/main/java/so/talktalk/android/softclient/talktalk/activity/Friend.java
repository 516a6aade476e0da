/*
 * Shows the signed-in user's friends with pinyin initial headers, and lets the user open a chat,
 * view a contact card or delete a friend. The list is first built from the local database on a
 * background task (getLocalData), and each onResume also asks the server for changes, which
 * taskComplete merges the same way. Both paths store one list object in list and listFriendInfo,
 * with robots first and then header entries mixed with friends, and post MSG_SETADPATER so
 * mHandler builds the adapter on the main thread. The user's choices are held in userid, userName,
 * longClickIndex and isDel, because the server replies arrive later in taskComplete, which uses
 * them to open the chat or to remove the deleted row. A floating letter window follows scrolling,
 * and a touch bar jumps to a letter section.
 */
package so.talktalk.android.softclient.talktalk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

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
import so.talktalk.android.softclient.talktalk.adapter.FriendImageAndTextListAdapter;
import so.talktalk.android.softclient.talktalk.db.DBFactory;
import so.talktalk.android.softclient.talktalk.db.DBOperatorInterface;
import so.talktalk.android.softclient.talktalk.entitiy.FeedBackEntity;
import so.talktalk.android.softclient.talktalk.entitiy.FriendImageAndText;
import so.talktalk.android.softclient.talktalk.entitiy.NewSessionEntity;
import so.talktalk.android.softclient.talktalk.parser.HttpDataFeedBack;
import so.talktalk.android.softclient.talktalk.parser.HttpDataFriendList;
import so.talktalk.android.softclient.talktalk.parser.HttpDataNewSession;
import so.talktalk.android.softclient.talktalk.service.UpdateService;
import so.talktalk.android.softclient.talktalk.session.SessionImageAndText;
import so.talktalk.android.softclient.talktalk.task.BroadcastReceiverTaskListener;
import so.talktalk.android.softclient.talktalk.task.DownloadIMGListener;
import so.talktalk.android.softclient.talktalk.util.ActivityTools;
import so.talktalk.android.softclient.talktalk.util.DeleteAmr;
import so.talktalk.android.softclient.talktalk.util.PinYin;
import so.talktalk.tt.R;

/**
 * Of the two listener interfaces, only onAfterDownloadIMG has a body; the broadcast callbacks are
 * empty.
 */
public class Friend extends BaseActivity implements BroadcastReceiverTaskListener,DownloadIMGListener{
	private static final String TAG = "Friend";
	private Context mContext = this;
	private DateFormat dateFormat=new DateFormat();
	private String firstChar = "";//储存要滚动到的item的第一条字母
	private TextView showSectionTextView;// 用于显示字母的
	private WindowManager mWindowManager;
	private boolean showFlag;// 确定什么时候显示
	private ImageButton quickAlphabeticBar;// 用于手滑动屏幕显示字体
	/**
	 * Refers to the same list object as list once a load finishes, so ListView positions index it
	 * directly, robots and headers included.
	 */
	private List<FriendImageAndText> listFriendInfo;

	private String userid = "";
	private String userName = "";
	private FriendImageAndTextListAdapter adapter;

	/**
	 * Backing list given to the adapter: robots first, then header entries mixed with friends;
	 * deletions edit it in place and MSG_REFRESH redraws it.
	 */
	private List<FriendImageAndText> list;
	private List<FriendImageAndText> robotList;
	private LinearLayout loading;

	/**
	 * Replaced by the real display width in onCreate before any adapter is built with it.
	 */
	private int screenWidth = 480;
	private ListView friendList;// 好友列表
	/**
	 * Number of friends read from the database, counted before headers and robots are added; zero
	 * makes onResume reload, and it is reported with the tab_friend_in pingback.
	 */
	private int fCount = 0;

	private static final int DIALOG_LIST = 0;
	private static final int DIALOG_DELETE = 4;
	private static final int MSG_SETADPATER = 1;
	private static final int MSG_REFRESH = 2;
	private static final int MSG_NETERROR = 3;
	/**
	 * Runs on the main thread, so adapters are built and notified here and not in the background
	 * task. Any other what, such as the delayed 5 posted from onScroll, falls to default and does
	 * nothing.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SETADPATER:
				loading.setVisibility(View.GONE);
				// The loading view is hidden even when list is null and no adapter is built.
				if(list != null){
					adapter = new FriendImageAndTextListAdapter(Friend.this, list, screenWidth);
					friendList.setAdapter(adapter);
					Log.v(TAG, "new friend...........");
				}
				// Sent on every MSG_SETADPATER, after the local load and after each friend reply
				// alike.
				IFeedBackPoint.pingback(Friend.this, "tab_friend_in",1,fCount);
				break;
			case MSG_REFRESH:
				if (adapter != null)
					adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private ActivityStack stack;
	private IntentFilter filter;
	private ServiceConnection serviceConn;
	/**
	 * Set only by initParam and cleared when that load finishes, so onResume does not start a
	 * second load while the first still runs.
	 */
	private boolean isRunning = false;
	private String strUserID;
	/**
	 * Adapter position of the last long-pressed row; the dialogs, showIntent and the delete reply
	 * all read it.
	 */
	private int longClickIndex;
	private ProgressDialog pdsearch;
	/**
	 * True when the long-pressed friend is the only entry under its header, so a successful delete
	 * also removes the header just before it.
	 */
	private boolean isDel = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		stack = ActivityStack.getInstance();
		stack.pushActivity(this);
		setContentView(R.layout.friend);
		
		DisplayMetrics dim = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dim);
		screenWidth = dim.widthPixels;
		
		filter = new IntentFilter();
		filter.addAction("so.talktalk.tt.service");		
		Intent service = new Intent(this, UpdateService.class);		
		serviceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName className, IBinder service) {
			}
			public void onServiceDisconnected(ComponentName className) {
			}
		};		
		
		// Bound through the application context with empty callbacks, so the bind only keeps
		// UpdateService created while the binding lasts.
		getApplicationContext().bindService(service, serviceConn,Context.BIND_AUTO_CREATE);
		super.onCreate(savedInstanceState);
		
		strUserID = ActivityTools.getUserId(mContext);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("life","Friend---------------onResume");
		// Hides a letter left over from an earlier scroll; showSectionTextView must already have
		// been inflated by findViewByIds.
		showSectionTextView.setVisibility(View.GONE);
		// Reloads local data when no robots or no friends are loaded and no load is running; the
		// server refresh below is sent on every resume regardless.
		if((robotList == null || robotList.size() < 1 || fCount < 1) && !isRunning){
			new loadFriends().execute();
		}
		requestNewFriends();
	}
	@Override
	protected void onDestroy() {
		Log.d("life","Friend---------------onDestroy");
		// The letter view was added straight to the WindowManager, not to the layout, so it has to
		// be removed here before the activity goes away.
		mWindowManager.removeView(showSectionTextView);
		showFlag = false;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.d("life","Friend---------------onPause");
		showSectionTextView.setVisibility(View.GONE);
		// The pingback event name depends on the entrance value: 0 gives tab_friend_out, any other
		// value tab_myfriend_out.
		if(ActivityTools.getEntrace() == 0)
		IFeedBackPoint.pingback(Friend.this, "tab_friend_out");
		else
			IFeedBackPoint.pingback(Friend.this, "tab_myfriend_out");
		super.onPause();
	}

	@Override
	public void findViewByIds() {
		friendList = (ListView) findViewById(R.id.listViewFriend);
		quickAlphabeticBar = (ImageButton) findViewById(R.id.fast_scroller);
		loading = (LinearLayout) findViewById(R.id.load_layout);
		// Inflated with no parent because it becomes its own window below rather than part of the
		// layout.
		showSectionTextView = (TextView) LayoutInflater.from(
				this).inflate(R.layout.friendshowsection, null);
		
		loading.setVisibility(View.VISIBLE);
		showSectionTextView.setVisibility(View.INVISIBLE);
		// TYPE_APPLICATION with FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCHABLE lets the letter float
		// over the list while touches and keys pass through to the windows under it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						PixelFormat.TRANSLUCENT);
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mWindowManager.addView(showSectionTextView, lp);
	}

	@Override
	public void initParam() {
		Log.d("life","Friend---------------initParam");
		// Marks the load as running before starting it, so an onResume in between does not launch
		// another.
		isRunning = true;
		new loadFriends().execute();

	}
	
	/**
	 * Reads the database off the main thread; list is written in the background and read by the
	 * handler only after onPostExecute posts MSG_SETADPATER.
	 */
	class loadFriends extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			getLocalData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared before posting, so a later onResume may start a new load if friends or
			// robots are still missing.
			isRunning = false;
			mHandler.sendEmptyMessage(MSG_SETADPATER);
			super.onPostExecute(result);
		}
		
		
	}

	@Override
	public void loadData() {

	}

	@Override
	public void releaseParam() {

	}

	@Override
	public void setButtonListener() {
		friendList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change, including the start of a touch scroll or fling, arms
				// the letter; only SCROLL_STATE_IDLE hides it again.
				showFlag = true;
				if (scrollState == SCROLL_STATE_IDLE) {
					showSectionTextView.setVisibility(View.INVISIBLE);
					showFlag = false;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// firstVisibleItem can index listFriendInfo because that list is the adapter's
				// own, headers and robots included.
				if (showFlag && listFriendInfo != null && listFriendInfo.size() != 0) {
					firstChar = PinYin.getPinYin(listFriendInfo
							.get(firstVisibleItem).getName().substring(0, 1));//得到第一个可见位置的首字母
					showSectionTextView.setText(firstChar);
					showSectionTextView.setVisibility(View.VISIBLE);
					mHandler.sendEmptyMessageDelayed(5, 500);
				}

			}
		});
		// Maps every touch event on the bar to a row; returning false leaves the event unconsumed.
		quickAlphabeticBar.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				float y = event.getY();
				
				Log.d("friend", "Y:"+y);
				// Without an adapter there are no sections, so the list just goes to the top.
				if (adapter != null) {
					int x = getAlphabeticPostion(y);
					friendList.setSelectionFromTop(x,0);
				} else {
					friendList.setSelectionFromTop(0,0);
				}

				return false;
			}
			/*要改的两个地方1.y的起始点，2意义每个字母在屏幕出现的高度*/
			private int getAlphabeticPostion(float y){
				int yValue,gap;
				if(Friend.height == 800){					
					yValue = 31;
					gap = 19;
				}else if(Friend.height == 480){
					yValue = 20;
					gap = 10;
				}else if(Friend.height == 320){
					yValue = 3;
					gap = 7;
				}else{
					yValue = 31;
					gap = 19;
				}
				// The cast truncates toward zero, so with height 800 any y above 12 and below 69
				// gives 0 or 1, and both reach the adapter as 0.
				int idex = (int)((y-yValue)/gap);
				if(idex == 0){//0在adapter中对应的是最后一个
					idex = 1;
				}
				Log.d("Test", "idex"+(idex-1));
				return adapter.getSectionForPosition(idex-1);
			}

		});
		friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 聊天界面
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Kept in fields because a requested session id comes back later through
						// taskComplete, which opens the chat with these values.
						userid = listFriendInfo.get(position).getId();
						userName = listFriendInfo.get(position).getName();
						Log.d("friend","点击位置position"+position +"  "+"listFriendInfo.get(position).getId()"+listFriendInfo.get(position).getId());
						//查询数据库是否存在该联系人的sessionid
						DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);
						// An empty string means no stored session for this contact, so the server
						// is asked for one; otherwise the chat opens at once with the stored id.
						String sessionidString = mDb.selectRecentData(userid);
						mDb.close();
						//开始新的聊天
						if(sessionidString.equals("")){
							String myId = ActivityTools.getUserId(mContext);
							requestNewSession(myId,userid);
						}else{
							createNewSession(sessionidString,userid,userName);
						}
					}
				});
		 friendList.setOnItemLongClickListener(new ItemLongClickListener());
	}
	//长点击查看用户名片
 class ItemLongClickListener implements AdapterView.OnItemLongClickListener{
	
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			adapterView = parent;
			longClickIndex = position;
			FriendImageAndText imageAndText = (FriendImageAndText) adapterView.getAdapter().getItem(longClickIndex);
			String uid = imageAndText.getId();
			Log.v(TAG, "uid is: " + uid);
			// Ids starting with "-" get the card-only dialog; every other id gets the dialog that
			// also offers delete.
			if(uid.startsWith("-")){
				
				showDialog(DIALOG_LIST);//系统自导的好友		
			}else{
				showDialog(DIALOG_DELETE);
			}
			//获取到点击项的position ，查看其相邻项是不是section
			int index = list.indexOf(imageAndText);
			if(index!=-1 && (!uid.startsWith("-1"))){
				// The last entry has no successor, so only the entry before it is checked.
				if(index+1 > list.size()-1){
					if(list.get(index-1).getId().equals("section")){
						isDel = true;
						Log.v(TAG, "list 中包含一个这个拼音开头的这个对象..........");
					}else
						isDel = false;
				}else if(index > 0){
					if(list.get(index-1).getId().equals("section") &&
							list.get(index+1).getId().equals("section")){
						isDel = true;
						Log.v(TAG, "list 中包含一个这个拼音开头的这个对象..........");
					}else
						isDel = false;
				}
			}
			return true;
		}
		
	}
	@Override
	public void taskComplete(BaseEntity result) {
		// Any reply closes the delete progress dialog if one was shown.
		if(pdsearch != null) pdsearch.cancel();
		if (result != null) {
			BaseUtil.logBaseEntity(result);
			if(result.getTaskType() == HttpTaskType.HTTPTYPE_NEWSESSION){//创建会话失败
				if (result.getConnectCode() != 0
						|| result.getResposeCode() != HttpStatus.SC_OK) {
					//创建一个临时的id
					String sessionid = "temp"+DateFormat.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA));
					createNewSession(sessionid,userid,userName);
				}
				
			}
			// Only a connected reply with HTTP 200 goes further, and super.taskComplete is called
			// only on this path.
			if (result.getConnectCode() == 0
					&& result.getResposeCode() == HttpStatus.SC_OK) {
				
				// 成功
				if (result.getStatus() == 1) {
					int type = result.getTaskType();
					if (type == HttpTaskType.HTTPTYPE_FRIENDS) {// 好友列表查询
						List<FriendImageAndText> temp = new ArrayList<FriendImageAndText>();
						temp = (List<FriendImageAndText>) result.getObjectData();
						// A null list means no newer friend data; returning here also skips
						// super.taskComplete and keeps the current list on screen.
						if(temp == null){
							Log.v(TAG, "没有最新好友数据.....");
							return;
						}else{
							list = temp;
							// Headers are inserted before robots are added, so robots stay above
							// every header.
							list = addFirst(list);
							if(robotList == null || robotList.size() < 1){
								DBOperatorInterface mDb = DBFactory
										.NewDbOperator(mContext);
								// Robots are read from the database only when none are cached; a
								// cached robotList is reused as it is.
								robotList = mDb.getAllRobot();
								mDb.close();
								if(robotList != null && robotList.size() >0){
									list.addAll(0,robotList);
								}
							}else{
								list.addAll(0,robotList);
							}
							listFriendInfo = list;
						}
						
				        mHandler.sendEmptyMessage(MSG_SETADPATER);
					} else if (type == HttpTaskType.HTTPTYPE_NEWSESSION) {// 创建会话
						List<NewSessionEntity> sList = new ArrayList<NewSessionEntity>();
						sList = (List<NewSessionEntity>) result.getObjectData();
						// Only the first entity's session id is used.
						String sessionId = sList.get(0).getSessionId();
						Log.v(TAG, "sessionId is: " + sessionId);
						createNewSession(sessionId, userid, userName);
					}else if(type == HttpTaskType.HTTPTYPE_DELETEFRIEND){//删除好友
						List<FeedBackEntity> feedList = new ArrayList<FeedBackEntity>();
						feedList = (List<FeedBackEntity>) result.getObjectData();
						if(feedList.get(0).getIssuccess()){//服务器返回删除操作成功
							DBOperatorInterface mDb = DBFactory
							.NewDbOperator(mContext);
							// A non-negative count from deleteFriend counts as local success.
							if(mDb.deleteFriend(userid) >= 0){								
									ActivityTools.setDeleteFriend(true);
									// longClickIndex is an adapter position and fits here because
									// list is the adapter's own list; removing the friend first
									// leaves its header at longClickIndex - 1, e.g. Bo at 4 goes,
									// then the B header at 3.
									list.remove(longClickIndex); //已被删除的取消显示
									if(isDel){
										isDel = false;
										list.remove(longClickIndex-1); //无内容的分类标签取消显示 
									}
									// Redraws the same adapter instead of building a new one.
									mHandler.sendEmptyMessage(MSG_REFRESH);
									new DeleteAmr().execute();
									IFeedBackPoint.pingback(this,"delete_friend",1);
									showToast(getString(R.string.deleteFriendSuccess));
							}else{//本地删除失败
								Log.v(TAG, "本地删除失败...");
								IFeedBackPoint.pingback(this,"delete_friend",0);
								showToast(getString(R.string.deleteFriendFaild));
							}
							mDb.close();
						}else{//服务器返回删除失败
							Log.v(TAG, "服务器返回删除失败...");
							IFeedBackPoint.pingback(this,"delete_friend",0);
							showToast(getString(R.string.deleteFriendFaild));
						}
					}
				}
				
				super.taskComplete(result);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips Activity's default key handling, so Back
		// does not finish this screen here, and the key is reported as unhandled.
		return false;
	}

	// 初始化数据，有无网络都会显示
	private void getLocalData() {
		// Friends and robots come from one database session, which is closed before any list work.
		DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);
		list = mDb.selectFriendData();
		robotList = mDb.getAllRobot();
		mDb.close();
		
		// Counted before headers and robots are inserted, so it holds the number of real friends
		// only.
		fCount = list.size();
		//添加拼音的序列
		list = addFirst(list);
		//把小秘书加到列表前面
		if(robotList != null && robotList.size() > 0){
            Log.v(TAG, "本地加载数据时 添加小秘书");
			// Each insert at 0 puts a robot ahead of the one before it, so robots [R1, R2] end up
			// as R2, R1 at the top; robots the list already contains are skipped.
			for(int i=0;i<robotList.size();i++){
				if(!list.contains(robotList.get(i))){
					list.add(0, robotList.get(i));
				}
			}
		}
		listFriendInfo = list;
		
	}
	//进入即时聊天界面
	private void createNewSession(String sessionId,String userId,String userName){
		// Opens the chat with the session id, the contact's id and name, and the current time
		// formatted as yyyy-MM-dd hh:mm.
		Intent intent = new Intent(this,Session.class);
		intent.putExtra("sessionid", sessionId);
		intent.putExtra("userid", userId);
		intent.putExtra("name", userName);
		intent.putExtra("date", DateFormat.format("yyyy-MM-dd hh:mm",Calendar.getInstance(Locale.CHINA)));
		startActivity(intent);
	}
	
	//发送新的好友请求
	private void requestNewFriends(){
		// Posts the user id with the last friend and user update times from the config table; the
		// reply is handled in taskComplete under HTTPTYPE_FRIENDS.
		DBOperatorInterface mDb = DBFactory
				.NewDbOperator(mContext);
		  String friend_updated_at = mDb.selectConfigData("friend");//上一次更新的时间
		  Log.d("friend", "config  friend_updated_at"+friend_updated_at);
		  String user_updated_at = mDb.selectConfigData("user");//上一次更新的时间
		  mDb.close();
		  Log.d("friend", "config  user_updated_at"+user_updated_at);
		// 1.连接服务器
		BaseParserInterface httpDataFriendList = new HttpDataFriendList(
				mContext, this);
		// 2.请求参数
		TaskParam taskParamRegister = new TaskParam();

		List<NameValuePair> listparams = new ArrayList<NameValuePair>();

		listparams.add(new BasicNameValuePair("userId",
				strUserID));
		listparams.add(new BasicNameValuePair("friend_updated_at", friend_updated_at));
		listparams.add(new BasicNameValuePair("user_updated_at", user_updated_at));
		// Parameters go in as task type, connect method, URL and then form fields, the same order
		// each request in this class uses.
		taskParamRegister.addParam(HttpTaskType.HTTPTYPE_FRIENDS);
		taskParamRegister.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
		taskParamRegister.addParam("http://api.messenger.example/a/app/talkbox/friends.do");
		taskParamRegister.addParam(listparams);
		HttpTaskQueue mHttpTaskQueue = new HttpTaskQueue(mContext,
				taskParamRegister, httpDataFriendList);

		mHttpTaskQueue.execute();

	}

	// 请求新建sessionid
	private void requestNewSession(String myId,String userId) {

		// 1.连接服务器
		BaseParserInterface httpDataNewSession = new HttpDataNewSession();
		// 2.请求参数
		TaskParam param = new TaskParam();

		// Posts the user's own id and the friend's id; the new session id is read in taskComplete.
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		list.add(new BasicNameValuePair("userId", myId));
		list.add(new BasicNameValuePair("friendid", userId));
		
		param.addParam(HttpTaskType.HTTPTYPE_NEWSESSION);
		param.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
		param.addParam("http://api.messenger.example/a/app/talkbox/newsession.do");
		param.addParam(list);
		HttpTaskQueue mHttpTaskQueue = new HttpTaskQueue(mContext, param,
				httpDataNewSession);
		mHttpTaskQueue.execute();

	}
	//删除好友
	private void requestDeleteFriend(String myId,String userId){
		// 1.连接服务器
				BaseParserInterface httpDataDeleteFriend = new HttpDataFeedBack();
				// 2.请求参数
				TaskParam taskParamRegister = new TaskParam();

				// Posts the user's id and the friend's id; success is judged in taskComplete from
				// the first FeedBackEntity.
				List<NameValuePair> list = new ArrayList<NameValuePair>();

				list.add(new BasicNameValuePair("userId", myId));				
				list.add(new BasicNameValuePair("friendId", userId));
				
				taskParamRegister.addParam(HttpTaskType.HTTPTYPE_DELETEFRIEND);
				taskParamRegister.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
				taskParamRegister.addParam("http://api.messenger.example/a/app/talkbox/deletefriend.do");
				taskParamRegister.addParam(list);
				HttpTaskQueue mHttpTaskQueue = new HttpTaskQueue(mContext, taskParamRegister,
						httpDataDeleteFriend);

				mHttpTaskQueue.execute();
	}

	/**
	 * Both dialogs read the pressed item from adapterView at longClickIndex when an option is
	 * clicked, not when the dialog is built, so a dialog reused across long presses acts on the
	 * latest row.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_LIST:// 系统的特殊好友
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.cardinfo_title)
					.setItems(R.array.cardArray,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									FriendImageAndText imageAndText = (FriendImageAndText) adapterView
											.getAdapter().getItem(longClickIndex);
									// Only option 0, the contact card, is acted on in this dialog.
									if (which == 0) {
										showIntent(imageAndText);
									}

								}
							}).show();
			break;	
		case DIALOG_DELETE://好友列表
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.cardinfo_title)
					.setItems(R.array.friend,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									final FriendImageAndText imageAndText = (FriendImageAndText) adapterView
											.getAdapter().getItem(longClickIndex);
									if (which == 0) {
										showIntent(imageAndText);
									}else if(which == 1){//删除好友
										// Indeterminate and cancellable; taskComplete closes it
										// when the reply arrives.
										pdsearch = ProgressDialog.show(
												Friend.this, "请稍等",
												"正在删除好友...", true,
												true);
										// userid is overwritten with the friend to delete because
										// taskComplete removes that id from the database on
										// success.
										userid = imageAndText.getId();
										requestDeleteFriend(ActivityTools.getUserId(mContext),userid);
									}

								}
							}).show();
			break;
		default:
			break;
		}

		return dialog;
	}

	@Override
	public void onPreReceiver() {
		
	}

	@Override
	public void onAfterReceiverNotEqualsSessionID() {
		
	}

	@Override
	public void onAfterReceiverEqualsSessionID() {
		
	}

	@Override
	public void onAfterReceiverAddMSG(SessionImageAndText sessionImageAndTextAdd) {
		
	}

	@Override
	public void onAfterDownloadIMG() {
		// Redraws the list after an image download finishes.
		mHandler.sendEmptyMessage(MSG_REFRESH);
		
	}

	@Override
	public void onPreDownloadIMG() {
		
	}
	/**
	 * Set by the long-click listener; null until the first long press, which is the only way to
	 * reach the dialogs that read it.
	 */
	private AdapterView<?> adapterView;
	/**
	 * Opens FriendCardActivity with the contact's id and name, longClickIndex as a string, and a
	 * fixed type label.
	 */
	private void showIntent(FriendImageAndText imageAndText) {
		Intent intent = new Intent();

		Bundle bundle = new Bundle();
	   bundle.putString("id", imageAndText.getId());
	   bundle.putString("userName", imageAndText.getName());
	   bundle.putString("index", String.valueOf(longClickIndex));
	   bundle.putString("type", "我的好友");
	   System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>"+imageAndText.getId());
	   intent.putExtras(bundle);

		intent.setClass(mContext, FriendCardActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Inserts header entries built from "section" and a pinyin initial into listArgs itself, since
	 * listFrist is the same object, and returns it. Empty names and names starting with "@" are
	 * skipped. A header goes before the first other entry and before each entry whose initial
	 * differs from the entry just before it, so the grouping holds only when the input is already
	 * ordered by initial.
	 */
	private List<FriendImageAndText> addFirst(List<FriendImageAndText> listArgs){
		List<FriendImageAndText> listFrist = listArgs;
		boolean fristcharflag = true;
		// size() is read on each pass because inserts grow the list; an insert at j moves the
		// current entry to j + 1, where the next pass meets it again. Traced for Anna, Andy, Bo
		// with initials A, A, B: a header goes in at 0, Anna then sits at 1 and is compared with
		// that header, Andy at 2 matches Anna, and Bo at 3 differs from Andy, so another header
		// goes in at 3.
		for(int j = 0;j < listArgs.size();j++){
			FriendImageAndText friendImageAndText = listArgs.get(j);
			String name = friendImageAndText.getName();
			if(name.equals("") || name.startsWith("@")){
				continue;
			}
			if(fristcharflag){//第一次为true且肯定不是小秘书跟小藤官
				FriendImageAndText imageAndTextPinYin = new FriendImageAndText("", 
						   PinYin.getPinYin(name.substring(0, 1)), 
						   "", 
						   "section", 
						   "",
						   "");
				   listFrist.add(j, imageAndTextPinYin);
				   fristcharflag = false;
			}else{
				String tempStr = PinYin.getPinYin(name.substring(0, 1));
				// Compares with whatever now sits at j - 1, which may be a header just inserted or
				// an entry skipped above.
				String lastStr = PinYin.getPinYin(listArgs.get(j-1).getName().substring(0, 1));
				if(tempStr.equals(lastStr)){
					continue;
				}else{
					FriendImageAndText imageAndTextPinYin = new FriendImageAndText("", 
							   PinYin.getPinYin(name.substring(0, 1)), 
							   "", 
							   "section", 
							   "",
							   "");
					   listFrist.add(j, imageAndTextPinYin);
				}
			}
		}
		return listFrist;
	}
	private void showToast(String text){
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.show();
	}
}

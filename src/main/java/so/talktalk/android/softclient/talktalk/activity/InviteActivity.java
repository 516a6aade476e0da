/*
 * Shows the user's friends from the local database as a list grouped under letter headers, lets
 * the user tick some, and invites them into a chat session through an HTTPS request. LoadData
 * reads friends off the UI thread and posts LOCALDATA_COMPLETE to myHandler, which builds the
 * adapter. At the same time a friends request runs, and when it succeeds taskComplete runs
 * LoadData again. The add button runs requesGroupData, which appends the selected ids to userid,
 * then requestSeesionID. Its reply comes back through taskComplete, which records recent entries
 * and posts INVITE_COMPLETE so toSession opens the session.
 */
package so.talktalk.android.softclient.talktalk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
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
import so.talktalk.android.softclient.framework.util.ActivityStack;
import so.talktalk.android.softclient.framework.util.BaseCommon;
import so.talktalk.android.softclient.framework.util.BaseUtil;
import so.talktalk.android.softclient.login.parser.HttpTaskType;
import so.talktalk.android.softclient.talktalk.adapter.inviteGroupListAdapter;
import so.talktalk.android.softclient.talktalk.db.DBFactory;
import so.talktalk.android.softclient.talktalk.db.DBOperatorInterface;
import so.talktalk.android.softclient.talktalk.entitiy.InviteGroupEntity;
import so.talktalk.android.softclient.talktalk.entitiy.RecentEntity;
import so.talktalk.android.softclient.talktalk.entitiy.UserEntity;
import so.talktalk.android.softclient.talktalk.parser.HttpDataFriendList;
import so.talktalk.android.softclient.talktalk.parser.HttpDataInviteGroup;
import so.talktalk.android.softclient.talktalk.task.DownloadIMGListener;
import so.talktalk.android.softclient.talktalk.util.PinYin;
import so.talktalk.android.softclient.talktalk.util.SplitString;
import so.talktalk.tt.R;

public class InviteActivity extends BaseActivity implements DownloadIMGListener {
	private ListView friendListView;
	private Button recentButton;
	private Button addButton;
	private Button cardButton;
	private Button setButton;
	private WindowManager mWindowManager;
	private TextView showSectionTextView;
	/**
	 * True while the list is being scrolled; onScroll only shows the floating section letter while
	 * this is set.
	 */
	private boolean showFlag;
	private ActivityStack stack;
	private Context mContext;
	private LoadData loadData;
	/**
	 * Largest group size allowed, checked before the invite request is sent and named in both
	 * over-limit toasts.
	 */
	private static final int MAX = 100;
	/**
	 * What codes posted to myHandler; each one selects a branch in handleMessage.
	 */
	private static final int LOCALDATA_COMPLETE = 0;
	private static final int INVITE_COMPLETE = 1;
	private static final int INVITE_ERROR = 2;
	private static final int NET_ERROR = 3;
	private static final int REFRESH = 4;
	/**
	 * Falls back to 480 only until onCreate replaces it with the real display width, which is then
	 * passed to each new adapter.
	 */
	private int screenWidth = 480;
	private boolean isNewGroup = false;
	/**
	 * Member ids split from userid. requesGroupData rebuilds it, and taskComplete later writes one
	 * recent entry per id.
	 */
	private List<String> userIdList;
	private List<UserEntity> userList;
	private List<InviteGroupEntity> list;
	private String userName = "";
	/**
	 * Id passed in by the launching intent; requesGroupData restores userid to it when the group
	 * would exceed MAX.
	 */
	private String fromUserId = "";
	/**
	 * Set by requestSeesionID to the invited ids plus the current user's id; toSession sends it on
	 * when any friend was selected.
	 */
	private String sUserId = "";

	/**
	 * Comma-separated member ids; it starts as fromUserId and each selected friend's id is
	 * appended with a leading comma.
	 */
	private String userid;
	private String strSessionID;
	private String strUserID;
	private ProgressDialog pdGroupSession;
	private inviteGroupListAdapter adapter;
	private ImageButton quickAlphabeticBar;
	private boolean isSelect = false;
	private String firstChar = "";
	/**
	 * Starts at 2, gains one per selected friend and one more per add press; it is only written to
	 * the log.
	 */
	private int haveCount = 2;
	private LinearLayout nopeople_layout;
	private LinearLayout layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		stack = ActivityStack.getInstance();
		stack.pushActivity(this);
		mContext = this;
		DisplayMetrics dim = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dim);
		// The measured width replaces the 480 default before any adapter is created in myHandler.
		screenWidth = dim.widthPixels;
		setContentView(R.layout.invite);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The overlay was added straight to the WindowManager in findViewByIds, so it must be
		// removed here or the window keeps it after the activity is gone.
		mWindowManager.removeView(showSectionTextView);
		showFlag = false;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (loadData.isCancelled()) {
			loadData.cancel(true);
		}
		if (showSectionTextView != null) {
			showSectionTextView.setVisibility(View.GONE);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (showSectionTextView != null) {
			showSectionTextView.setVisibility(View.GONE);
		}
		super.onResume();
	}

	@Override
	public void findViewByIds() {
		layout = (LinearLayout) findViewById(R.id.invite_layout);
		// This layout stays visible until LOCALDATA_COMPLETE hides it, so it covers the time the
		// first load takes.
		layout.setVisibility(View.VISIBLE);
		nopeople_layout = (LinearLayout) findViewById(R.id.nopeople);
		recentButton = (Button) findViewById(R.id.btnRecents);
		setButton = (Button) findViewById(R.id.btnSet);
		addButton = (Button) findViewById(R.id.btnAdd);
		// Kept disabled until LoadData's onPostExecute enables it, because requesGroupData reads
		// list and the adapter's selection state.
		addButton.setEnabled(false);

		cardButton = (Button) findViewById(R.id.btnOthers);

		friendListView = (ListView) findViewById(R.id.listViewFriend);
		quickAlphabeticBar = (ImageButton) findViewById(R.id.fast_scroller);
		// The section letter view floats in its own window above the list. It is not touchable or
		// focusable, so touches and focus go through to the views beneath it.
		showSectionTextView = (TextView) LayoutInflater.from(this).inflate(
				R.layout.friendshowsection, null);
		showSectionTextView.setVisibility(View.INVISIBLE);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(showSectionTextView, lp);
	}

	@Override
	public void initParam() {
		application = (FreeTalkApplication) getApplicationContext();
		strUserID = application.getStrUserID();
		Intent intent = getIntent();
		// The current session id; taskComplete compares the invite reply against it to decide
		// whether a new group was created.
		strSessionID = intent.getStringExtra("sessionid");
		fromUserId = intent.getStringExtra("userid");

		Log.v("InVite", "from session seesionID is:" + strSessionID);
		// userid starts with only the launching user's id; selected friends are appended to it
		// later.
		userid = fromUserId;
	}

	@Override
	public void loadData() {
		loadData = new LoadData();
		// Local data is shown at once while the network refresh below runs; when that refresh
		// succeeds, taskComplete starts a new LoadData.
		loadData.execute("");
		requestNewFriends();
	}

	@Override
	public void releaseParam() {

	}

	@Override
	public void setButtonListener() {
		recentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tab button passes a fixed index to toTab: 0 here, 3 for settings, and 2 for
				// the others button.
				toTab(0);
			}
		});
		setButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toTab(3);
			}
		});
		cardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toTab(2);
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requesGroupData();
			}
		});
		friendListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any state change marks scrolling as active; only the idle state clears it and
				// hides the letter.
				showFlag = true;
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (showSectionTextView != null) {
						showSectionTextView.setVisibility(View.INVISIBLE);
					}
					showFlag = false;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (showFlag && list != null) {
					// Shows the PinYin of the first character of the top visible row's name.
					firstChar = PinYin.getPinYin(list.get(firstVisibleItem)
							.getName().substring(0, 1));
					showSectionTextView.setText(firstChar);
					showSectionTextView.setVisibility(View.VISIBLE);

				}

			}
		});
		quickAlphabeticBar.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				float y = event.getY();
				if (adapter != null) {
					int x = getAlphabeticPostion(y);
					friendListView.setSelectionFromTop(x, 0);
				} else {
					friendListView.setSelectionFromTop(0, 0);
				}
				// Returning false leaves the touch event unconsumed.
				return false;
			}

			// Maps a touch height to a letter index by subtracting a top offset and dividing by a
			// per-letter gap; both are picked by the screen height value. For example, with height
			// 800 and y = 100: (100 - 31) / 19 = 3, minus one gives letter index 2. An index of 0
			// is raised to 1, so touches just under the offset also give letter 0.
			private int getAlphabeticPostion(float y) {
				int yValue = 0;
				int gap = 0;
				if (height == 800) {
					yValue = 31;
					gap = 19;
				} else if (height == 480) {
					yValue = 18;
					gap = 11;
				} else {
					yValue = 12;
					gap = 16;
				}
				int idex = (int) ((y - yValue) / gap);
				if (idex == 0) {
					idex = 1;
				}
				Log.d("Test", "idex" + (idex - 1));
				// The zero-based letter index is passed to the adapter, and the row it returns is
				// scrolled to the top.
				return adapter.getSectionForPosition(idex - 1);

			}
		});
		friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks this row in the adapter; requesGroupData later reads the adapter's
				// isSelected list by the same positions.
				adapter.setIsSelect(position);
			}
		});
	}

	@Override
	public void taskComplete(BaseEntity result) {
		BaseUtil.logBaseEntity(result);
		// Counts as success only with connect code 0 and HTTP 200. Any other outcome posts
		// NET_ERROR and skips super.taskComplete.
		if (result.getConnectCode() == 0 && result.getResposeCode() == HttpStatus.SC_OK) {
			if (result.getStatus() == 1) {
				int type = result.getTaskType();
				if (type == HttpTaskType.HTTPTYPE_INVITEGROUP) {
					List<String> sList = (List<String>) result.getObjectData();
					Message msg = new Message();
					if (sList != null && sList.size() > 0) {
						// The first reply element is the session id. If it differs from the
						// current one, isNewGroup marks the recent entries written below as a new
						// group.
						if (!strSessionID.equals(sList.get(0))) {
							isNewGroup = true;
						}
						strSessionID = sList.get(0);
						if (sList.size() > 1) {
							String max = sList.get(1);
							Log.v("max", "max is :" + max);
							// A non-empty second element means the group is over its limit, so the
							// invite is reported as failed before any recent entry is written.
							if (!max.equals("")) {
								Toast.makeText(mContext, "该群组已经超出"+MAX+"人限制....",
										Toast.LENGTH_SHORT).show();
								msg.what = INVITE_ERROR;
								myHandler.sendMessage(msg);
								return;
							}
						}
						// Recent entries are written with the possibly new session id set just
						// above, so this must come after that assignment.
						updateRecent(userIdList);
						msg.what = INVITE_COMPLETE;
					} else {
						msg.what = INVITE_ERROR;
					}
					myHandler.sendMessage(msg);
				}else if(type == HttpTaskType.HTTPTYPE_FRIENDS){
					// The friends request has updated the database, so the list is reloaded from
					// it with a new task.
					loadData = new LoadData();
					loadData.execute("");
				}
			}
			super.taskComplete(result);
		} else {
			Message msg = new Message();
			msg.what = NET_ERROR;
			myHandler.sendMessage(msg);
		}
	}

	/**
	 * Created while the activity is being built, so it handles messages on the main thread;
	 * LoadData and the HTTP callbacks reach the views only through it.
	 */
	private Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case LOCALDATA_COMPLETE:
				// Shows the empty placeholder when no friends or headers were loaded, and builds a
				// new adapter on each reload.
				if (list.size() == 0) {
					nopeople_layout.setVisibility(View.VISIBLE);
				} else {
					nopeople_layout.setVisibility(View.GONE);
				}
				layout.setVisibility(View.GONE);
				adapter = new inviteGroupListAdapter(InviteActivity.this, list, screenWidth);
				friendListView.setAdapter(adapter);
				break;
			case INVITE_COMPLETE:
				toSession();
				if (pdGroupSession != null) {
					pdGroupSession.cancel();
				}
				break;
			case INVITE_ERROR:
				if (pdGroupSession != null) {
					pdGroupSession.cancel();
				}
				Toast.makeText(mContext, "邀请失败...", Toast.LENGTH_SHORT).show();
				// userName is cleared on both failure branches because requesGroupData appends to
				// it, so the next attempt starts empty.
				userName = "";
				break;
			case NET_ERROR:
				if (pdGroupSession != null) {
					pdGroupSession.cancel();
				}
				Toast.makeText(mContext, "邀请失败，请检查网络...", Toast.LENGTH_SHORT).show();
				userName = "";
				break;
			case REFRESH:
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void toSession() {
		// With no friend selected, the session receives the original userid instead of the full
		// member list.
		if (isSelect) {
			userid = sUserId;
		}
		Log.v("InVite", "to session id is: " + userid + ", sessionID is: "
				+ strSessionID);
		Intent intent = new Intent(InviteActivity.this, Session.class);
		intent.putExtra("sessionid", strSessionID);
		intent.putExtra("userid", userid);
		intent.putExtra("name", userName);
		startActivity(intent);
		finish();
	}

	private void updateRecent(List<String> idList) {
		if (idList != null) {
			DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);
			for (int i = 0; i < idList.size(); i++) {
				RecentEntity entity = new RecentEntity(strSessionID, idList
						.get(i), "", "", "", isNewGroup + "", "");
				mDb.updateRecentData(entity);
			}
			mDb.close();
		}
	}

	/**
	 * 读取本地数据库,返回群组成员的基本信息
	 */
	private List<UserEntity> getGroupInfo(List<String> idList) {
		DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);
		List<UserEntity> userEntityList = mDb.getUsers(idList);
		mDb.close();
		return userEntityList;
	}

	private void requesGroupData() {
		// Walks the adapter's static selection flags by position; they must line up with list,
		// including its section header rows.
		int length = inviteGroupListAdapter.isSelected.size();
		for (int i = 0; i < length; i++) {
			if (inviteGroupListAdapter.isSelected.get(i)) {
				userid = userid + "," + list.get(i).getId();
				haveCount++;
				isSelect = true;
			}
		}

		Log.v("TAB", "userid: " + userid);
		userIdList = BaseCommon.splitStr(userid);
		userList = getGroupInfo(userIdList);
		for (int i = 0; i < userList.size(); i++) {
			// Names are joined with a leading comma that is cut off below. For example, A and B
			// give ",A,B" and then "A,B"; with no users the name becomes "," and then empty.
			userName = userName + "," + userList.get(i).getName();
		}
		if (userList.size() == 0) {
			userName = ",";
		}
		userName = userName.substring(1);
		haveCount++;
		Log.v("friend", "群组人数为：" + haveCount);
		// When the count from userid passes MAX, the selection is dropped by resetting userid and
		// no request is sent.
		if (SplitString.splitStr(userid) > MAX) {
			Toast.makeText(mContext, "该群组已经超出"+MAX+"人限制....", Toast.LENGTH_SHORT).show();

			userid = fromUserId;
		} else {
			Log.v("friend", "userid is before:" + userid);
			if (("").equals(userid) == false) {
				// The leading comma appears when fromUserId was empty, since the first appended id
				// then starts with ",".
				if (userid.startsWith(",")) {
					userid = userid.substring(1);
				}
			}
			Log.v("friend", "userid is :" + userid);
			pdGroupSession = ProgressDialog.show(InviteActivity.this, "",
					"正在添加进入会话群组...", true, true);
			requestSeesionID();
		}
	}

	/**
	 * 请求服务器将选中的用户邀请进会话群组
	 */
	private void requestSeesionID() {
		// The member list sent to the server is the invited ids plus the current user's id;
		// toSession reuses the same string.
		sUserId = userid + "," + strUserID;
		BaseParserInterface httpDataInviteGroup = new HttpDataInviteGroup();
		TaskParam taskParamRegister = new TaskParam();
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("memberId", sUserId));
		list.add(new BasicNameValuePair("sessionId", strSessionID));
		list.add(new BasicNameValuePair("userId", strUserID));
		// Parameters are added in the order task type, POST, URL, request pairs, the same order
		// requestNewFriends uses; the reply arrives in taskComplete as HTTPTYPE_INVITEGROUP.
		taskParamRegister.addParam(HttpTaskType.HTTPTYPE_INVITEGROUP);
		taskParamRegister.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
		taskParamRegister.addParam("https://api.chatservice.example/a/app/talkbox/inviteUser.do");
		taskParamRegister.addParam(list);
		HttpTaskQueue taskQueue = new HttpTaskQueue(mContext, taskParamRegister,
				httpDataInviteGroup);
		taskQueue.execute();
	}
	private void requestNewFriends() {
		DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);
		// The stored config values for "friend" and "user" are sent with the request; the database
		// is closed before the network call starts.
		String friend_updated_at = mDb.selectConfigData("friend");
		Log.d("friend", "config  friend_updated_at" + friend_updated_at);
		String user_updated_at = mDb.selectConfigData("user");
		mDb.close();
		Log.d("friend", "config  user_updated_at" + user_updated_at);
		// The parser gets this activity, and a successful result comes back through taskComplete
		// as HTTPTYPE_FRIENDS, which reloads the list.
		BaseParserInterface httpDataFriendList = new HttpDataFriendList(mContext, this);
		TaskParam taskParamRegister = new TaskParam();
		List<NameValuePair> listparams = new ArrayList<NameValuePair>();
		listparams.add(new BasicNameValuePair("userId", strUserID));
		listparams.add(new BasicNameValuePair("friend_updated_at", friend_updated_at));
		listparams.add(new BasicNameValuePair("user_updated_at", user_updated_at));
		taskParamRegister.addParam(HttpTaskType.HTTPTYPE_FRIENDS);
		taskParamRegister.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
		taskParamRegister.addParam("https://api.chatservice.example/a/app/talkbox/friends.do");
		taskParamRegister.addParam(listparams);
		new HttpTaskQueue(mContext, taskParamRegister, httpDataFriendList).execute();
	}
	
	private void toTab(int index) {
		Intent intent = new Intent(InviteActivity.this, TabMainActivity.class);
		intent.putExtra("index", index);
		startActivity(intent);
		finish();
		// The activity is removed from the stack that onCreate pushed it onto.
		stack.popActivity(InviteActivity.this);
	}

	/**
	 * 从本地数据库读取好友列表并按首字母插入分组标题
	 */
	class LoadData extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread and replaces list. The adapter is rebuilt from it only after
			// onPostExecute posts LOCALDATA_COMPLETE.
			userIdList = BaseCommon.splitStr(userid);
			DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);
			// The current member ids are passed to the friend query together with the context.
			list = mDb.selectFriendData(userIdList);
			mDb.close();
			list = addFirst(list);
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so the add button can safely be enabled here once list is
			// filled.
			addButton.setEnabled(true);
			myHandler.sendEmptyMessage(LOCALDATA_COMPLETE);
			super.onPostExecute(result);
		}
	}

	/**
	 * 将列表首字母分类
	 */

	private List<InviteGroupEntity> addFirst(List<InviteGroupEntity> listArgs) {
		// listFrist is the same list as listArgs, so each insert shifts the current friend to j +
		// 1 and the next pass looks at it again, with the new header just before it.
		List<InviteGroupEntity> listFrist = listArgs;
		boolean fristcharflag = true;
		for (int j = 0; j < listArgs.size(); j++) {
			InviteGroupEntity friendImageAndText = listArgs.get(j);
			String name = friendImageAndText.getName();
			// Names beginning with "@" never get a header.
			if (!name.startsWith("@")) {
				// The first entry that is not "@" always gets a header, built from the PinYin of
				// its first character and tagged "section".
				if (fristcharflag == true) {
					InviteGroupEntity imageAndTextPinYin = new InviteGroupEntity(
							"", PinYin.getPinYin(name.substring(0, 1)),
							"section", "", "");

					listFrist.add(j, imageAndTextPinYin);
					fristcharflag = false;
				} else {
					// Later entries get a header only when the PinYin of their first character
					// differs from that of the entry just before them.
					if (!PinYin
							.getPinYin(name.substring(0, 1))
							.equals(
									PinYin.getPinYin(listArgs.get(j - 1)
											.getName().substring(0, 1)))) {
						InviteGroupEntity imageAndTextPinYin = new InviteGroupEntity(
								"", PinYin.getPinYin(name.substring(0, 1)),
								"section", "", "");

						listFrist.add(j, imageAndTextPinYin);

					}
				}
			}
		}
		return listFrist;
	}

	@Override
	public void onPreDownloadIMG() {
		
	}

	@Override
	public void onAfterDownloadIMG() {
		// Image downloads refresh the list through myHandler, which notifies the adapter only if
		// one has been built.
		myHandler.sendEmptyMessage(REFRESH);
	}
}

/*
 * Shows one chat session as a scrolling message list and lets the user send hold-to-talk voice
 * messages, play voice clips, open images and delete messages. Rows come from the local database
 * in pages of pageCount and are synced with the server through HttpTaskQueue; taskComplete writes
 * server results back to the database and then reloads. Recording, upload, download, recognition,
 * read-receipt and broadcast tasks report back through the listener callbacks, and almost every UI
 * change is posted to myHandler under a numeric message code. Receivers are registered in onResume
 * and removed in onPause. The update service is bound in initParam and unbound in onDestroy.
 */
package so.talktalk.android.softclient.talktalk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.msctest.RecognizerListener;
import com.iflytek.msctest.RecognizerTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import so.talktalk.android.softclient.framework.entity.BaseEntity;
import so.talktalk.android.softclient.framework.http.HttpTaskQueue;
import so.talktalk.android.softclient.framework.parser.BaseParserInterface;
import so.talktalk.android.softclient.framework.parser.TaskParam;
import so.talktalk.android.softclient.framework.pingback.IFeedBackPoint;
import so.talktalk.android.softclient.framework.util.ActivityStack;
import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.android.softclient.login.parser.HttpTaskType;
import so.talktalk.android.softclient.talktalk.config.ConfigManager;
import so.talktalk.android.softclient.talktalk.db.DBFactory;
import so.talktalk.android.softclient.talktalk.db.DBOperatorInterface;
import so.talktalk.android.softclient.talktalk.entitiy.ConfigEntity;
import so.talktalk.android.softclient.talktalk.entitiy.FeedBackEntity;
import so.talktalk.android.softclient.talktalk.entitiy.SessionEntity;
import so.talktalk.android.softclient.talktalk.entitiy.UploadAMREntity;
import so.talktalk.android.softclient.talktalk.parser.HttpDataFeedBack;
import so.talktalk.android.softclient.talktalk.parser.HttpDataSessionInfo;
import so.talktalk.android.softclient.talktalk.service.UpdateService;
import so.talktalk.android.softclient.talktalk.session.SessionImageAndText;
import so.talktalk.android.softclient.talktalk.session.SessionImageAndTextListAdapter;
import so.talktalk.android.softclient.talktalk.task.BroadcastReceiverTask;
import so.talktalk.android.softclient.talktalk.task.BroadcastReceiverTaskListener;
import so.talktalk.android.softclient.talktalk.task.DownloadAMRListener;
import so.talktalk.android.softclient.talktalk.task.DownloadAMRTask;
import so.talktalk.android.softclient.talktalk.task.HttpTaskMSGRead;
import so.talktalk.android.softclient.talktalk.task.HttpTaskMSGReadListener;
import so.talktalk.android.softclient.talktalk.task.Record;
import so.talktalk.android.softclient.talktalk.task.RecordListener;
import so.talktalk.android.softclient.talktalk.task.UploadAMRListener;
import so.talktalk.android.softclient.talktalk.task.UploadAMRTask;
import so.talktalk.android.softclient.talktalk.util.ActivityTools;
import so.talktalk.android.softclient.talktalk.util.AddTitleOrDateForSessionList;
import so.talktalk.android.softclient.talktalk.util.DeleteAmr;
import so.talktalk.android.softclient.talktalk.util.FileService;
import so.talktalk.android.softclient.talktalk.util.GlobalSettings;
import so.talktalk.android.softclient.talktalk.util.HttpGetData;
import so.talktalk.android.softclient.talktalk.util.SessionUtil;
import so.talktalk.android.softclient.talktalk.util.SplitString;
import so.talktalk.tt.R;

/**
 * 会话Activity
 * 
 */
public class Session extends
		BaseFreeaTalkActivity implements RecognizerListener, RecordListener,
		DownloadAMRListener, UploadAMRListener, HttpTaskMSGReadListener,
		BroadcastReceiverTaskListener, View.OnClickListener {
	/**
	 * 返回按钮
	 */
	private Button backButton;
	/**
	 * 添加按钮
	 */
	private Button addButton;
	private ListView sessionListView;
	private LinearLayout layout;
	private ImageButton recordButton;
	private RelativeLayout imgMIC; // 音量图片展示框
	private ImageView image_MIC; // 音量图片
	private TextView groupmember;
	private TextView icon;
	private List<SessionImageAndText> sessionInfo;
	private SessionImageAndText sessionImageAndText1;
	private String strUserID;
	private String strSessionID;
	private String strToken = "";
	private String strIMEI;
	private Intent service;
	private ServiceConnection conn;
	private String strTitle;
	private String userid;
	private String username;
	private int flag = 0;
	private TextView titleTextView;
	private ImageView animuploading;
	private ProgressDialog mProgressDialog;
	private IntentFilter filter;
	private UpdateReceiver receiver; // 后台新增消息广播接收者
	private ConnectionChangeReceiver mReceiver; // 网络状态广播接收者
	private ActivityStack stack;
	private Record rd = null;
	/**
	 * bs is read nowhere in this class; flag and readCount are likewise only initialised.
	 */
	private int bs;

	private View playView;
	/**
	 * playView, playPosition and playFileName keep the last clip submitted to the play task, so
	 * PhoneStatReceiver can resubmit the same clip when a call rings.
	 */
	private int animationStartPosition;
	/**
	 * playingPosition is the row currently drawn as playing. Handler codes 6 and 7 set it, and the
	 * play task compares it with a new request to decide between stopping and switching.
	 */
	private int playPosition;
	private int playingPosition;
	private View itemView;

	private int seconds = 0;
	/**
	 * Pages are cumulative: the database is always asked for pageCount * pageNum rows. For
	 * example, after two taps on the header pageNum is 3 and 60 rows are requested.
	 */
	private int pageNum = 1; // 页码
	private int pageCount = 20; // 每页显示个数
	/**
	 * scrollRow is the row passed to setSelection after the adapter is rebuilt. The list size
	 * jumps to the newest message at the bottom, and 0 keeps the view at the top after older rows
	 * are loaded.
	 */
	private int scrollRow;
	private List<SessionImageAndText> list;
	private List<SessionImageAndText> listPage;
	private List<SessionImageAndText> listAmr;
	/**
	 * feedbackFlag is a string flag ("true" or "false") taken from the launching intent. updateMSC
	 * uses it to pick the placeholder message id.
	 */
	private String feedbackFlag = "false";
	private String strSeconds;
	private SessionImageAndTextListAdapter adapter;
	private AudioRecord ar;
	private String strAmrResult;
	private int readCount = 0;
	private final String APP_ID = "YOUR_APP_ID"; // 申请到的APPID
	private boolean isPlaying = false;
	/**
	 * settingRecognizer is "true" only when the login database reports "1". It decides whether a
	 * recognizer is obtained and is passed on to every upload.
	 */
	private String settingRecognizer = "false";
	private boolean noNetwork = false;
	private boolean recognizerHaveResult = false;
	private FreeTalkApplication appplication;
	FileOutputStream amrfile_out = null;
	HttpGetData httpGetData = new HttpGetData();

	RecognizerTest recognizer = null;

	private String TAG = "Session";

	/**
	 * Reset to true by onPreRecord on each press and cleared by an upward swipe on release.
	 * onAfterRecord reads it only after recording has stopped.
	 */
	private boolean sendMSGFlag = true; // 是否可以发送消息的标志，手指上滑为false，batton可用就为true
	private boolean recognizing = false; // 是否正在进行语音识别的标志
	private String PREFS_NAME = "DeleteSessionOrMsg";
	/**
	 * typeForNet tells taskComplete which request is outstanding: 0 is a session query and 1 is a
	 * delete. A failed delete is then queued offline and the value goes back to 0.
	 */
	private int typeForNet=0; // 服务器会话请求的类型
	private String deleteId; // 待删除的消息ID
	/**
	 * isDel is set by the long-click listener when deleting the message would leave a date or
	 * title separator with nothing under it. The delete dialog then removes that separator as
	 * well.
	 */
	private boolean isDel = false; // 是否删除断句的标志
	private PhoneStatReceiver stateReceiver; // 来电广播接收者
	
	/**
	 * Only logs, then defers to the framework.
	 */
	@Override
	public void finish() {
		Log.d("life", "Session---------------finish");
		super.finish();
	}
	
	@Override
	protected void onRestart() {
		Log.d("life", "Session---------------onRestart");
		super.onRestart();
	}
	
	/**
	 * Undoes the three registrations made in onResume. Android throws IllegalArgumentException
	 * when a receiver that is not registered is unregistered, so these two methods must stay
	 * paired.
	 */
	@Override
	protected void onPause() {
		Log.d("life", "Session---------------onPause");
		
		/*********** 取消网络监听广播 ***********/
		unRegisterReceiver();
		/*********** 取消网络监听广播 ***********/
		
		/*********** 取消后台接收新增消息广播 ***********/
		unregisterReceiver(receiver);
		/*********** 取消后台接收新增消息广播 ***********/
		
		/*********** 取消来电广播 ***********/
		unRegisterPhoneStateReceiver();
		/*********** 取消来电广播 ***********/
		
		IFeedBackPoint.pingback(this, "click_backsession",1);
		
		super.onPause();
	}

	/**
	 * Reloads the screen for the delivered intent, so an existing instance switches to the session
	 * named in the new extras instead of showing the old one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("life", "Session---------------onNewIntent");
		
		loadDataNewIntent(intent);
		
		super.onNewIntent(intent);
	}
	
	/**
	 * Marks the session screen as visible for other components, then registers the network,
	 * new-message and phone-state receivers. The new-message receiver uses the filter built in
	 * initParam.
	 */
	@Override
	protected void onResume() {
		Log.d("life", "Session---------------onResume");
		/*********** 注册网络监听广播 ***********/
		registerReceiver();
		/*********** 注册网络监听广播 ***********/
		
		/*********** 设置是否在会话界面的标志位 ***********/
		ActivityTools.SetSession(true);
		/*********** 设置是否在会话界面的标志位 ***********/
		
		/*********** 注册后台接收新增消息广播 ***********/
		registerReceiver(receiver, filter);
		/*********** 注册后台接收新增消息广播 ***********/
		
		/*********** 注册电话状态广播 ***********/
		registerPhoneStateReceiver();
		/*********** 注册电话状态广播 ***********/
		super.onResume();
	}

	/**
	 * Unbinds the connection made in initParam and resets the shared playing state so other
	 * screens do not draw a clip as playing. mediaPlayer is released here and cannot be used after
	 * this point.
	 */
	@Override
	protected void onDestroy() {
		Log.d("life", "Session---------------onDestroy");
		
		/*********** 解绑新增消息广播服务 ***********/
		unbindService(conn);
		/*********** 解绑新增消息广播服务 ***********/
		
		/*********** 重置播放状态 ***********/
		appplication.setStrPlayingFlag("idle"); 
		/*********** 重置播放状态 ***********/
		
		mediaPlayer.release(); // 销毁mediaplayer对象
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("life", "Session---------------onCreate");
		// The layout is set before super.onCreate. The listeners below use sessionListView,
		// recordButton and layout, which this class assigns only in findViewByIds.
		setContentView(R.layout.session);
		super.onCreate(savedInstanceState);

		stack = ActivityStack.getInstance();
		stack.pushActivity(this);
		mContext = this;

		/** 会话列表点击事件 **/
		sessionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 会话列表点击事件
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Log.d(TAG, "点击了List中第N行 N = " + position);
						// Row 0 acts as a load-more header. A tap on it goes one page back in
						// history.
						if (position == 0) { // 如果滑到了第一个item，位置为0
							scrollRow = 0; // 恢复滑动到上次position 为 0
							pageNum++; // 更新本地数据库，页码+1
							layout.setVisibility(View.VISIBLE);
							DBOperatorInterface mDb = DBFactory
									.NewDbOperator(mContext);
							List<SessionImageAndText> listcnt = mDb
									.selectSessionData(pageCount * pageNum,
											strSessionID);// 从数据库取读取会话信息
							mDb.close();
							Log.d(TAG, "是否需要请求后台服务器：list.size() = "
									+ (listcnt.size()) + "pageCount * pageNum = "
									+ pageCount * pageNum);
							// The database cannot fill the larger page, so the server is asked for
							// older messages. The start point is the oldest updated_at held
							// locally, updated_pre is "true", and the count is the shortfall. For
							// example, with pageNum 2 (40 wanted) and 20 rows shown, 20 are
							// requested.
							if (listcnt.size() < pageCount * pageNum) { // 获取的数据比需要的数据少
											// 开始从服务器获取数据
								DBOperatorInterface mDbUpdatedAt = DBFactory
										.NewDbOperator(mContext);
								String minUpdatedAt = mDbUpdatedAt
										.selectMinUpdatedAt(strSessionID);
								mDbUpdatedAt.close();
								startServerUpdateSessionInfo(minUpdatedAt,
										String.valueOf((pageCount * pageNum - list
												.size())), "true");
							} else {
								// Enough rows are stored locally, so the list is refreshed from
								// the database alone. Handler code 0 rebuilds the adapter.
								list = selectDataFromDB(pageCount * pageNum);
								myHandler.sendEmptyMessage(0);
							}
						} else {

							String type = list
									.get(position).getType();
							String imagename = list
									.get(position).getAmrUrl();
							if (type.equals("amr")) {
								try {
									String amrURL = list.get(position)
											.getAmrUrl();
									Log.d(TAG, "下载到音频文件名："
											+ amrURL);
									// The local audio file name is the text after the last "=" in
									// the clip's URL, or the whole value when there is no "=". For
									// example, "get?f=a.amr" plays /sdcard/TalkTalk/audio/a.amr.
									String [] temp = amrURL.split("=");
									String fileName = "";
									if (temp.length > 1) {
										fileName = temp[temp.length-1];
									} else {
										fileName = amrURL;
									}
									Log.d(TAG,"播放文件名：/sdcard/TalkTalk/audio/" + fileName);
									play playAsyncTask = new play();  
							        // The clip is recorded in fields before the task runs, so an
							        // incoming call can resubmit the same clip to stop it.
							        playFileName = "/sdcard/TalkTalk/audio/" + fileName;
							        playPosition = position;
							        playView = view;
							        playAsyncTask.execute("/sdcard/TalkTalk/audio/" + fileName,position,view);
									/*********** 发送已读************/
									if (list.get(position)
											.getIsread().equals("false")
											&& !list
													.get(position).getId()
													.equals(strUserID)) {

										SessionImageAndText sessionImageAndText = list
												.get(position);
										new HttpTaskMSGRead(mContext, view,
												Session.this, position,
												sessionImageAndText)
												.execute(new String[] { strUserID });

									}
									/*********** 发送已读************/
								} catch (IndexOutOfBoundsException e) {

								}
							} else if (type.equals("img")) {
								// For image rows the amrUrl field carries the image name passed to
								// the preview screen.
								Intent intent = new Intent(Session.this,
										ImagePreview.class);
								intent.putExtra("imagename", imagename);
								startActivity(intent);
							}
						}
					}

				});
		/** 会话列表点击事件 **/

		// 按下又松开录音
		recordButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				switch (e.getAction()) {
				// Each press creates a fresh Record that reports back through the RecordListener
				// callbacks below.
				case MotionEvent.ACTION_DOWN:
					// 按下按钮，开始录音
					Log.d(TAG, "按下录音按钮");
					rd = new Record(Session.this);
					rd.start(); // 开始准备录音
					break;
				case MotionEvent.ACTION_UP:
					// 松开按钮，停止录音,处理一些值，以供下边录音完毕后使用
					Log.d(TAG, "松开录音按钮");
					// A release more than 80 pixels above or below the button's top edge (e.getY
					// is relative to the button) cancels sending. The recording is still stopped,
					// and onAfterRecord then skips the upload because sendMSGFlag is false.
					if (Math.abs(e.getY()) > 80) {
						sendMSGFlag = false; // 上滑不发消息
						Toast.makeText(mContext, "录音已经取消发送", Toast.LENGTH_SHORT)
								.show();
					}
					onStopRecord();
					break;
				}
				// Returning false does not consume the event, so the button's own touch handling
				// also runs.
				return false;
			}
		});
	}
	
	class ItemLongClickListener implements
			android.widget.AdapterView.OnItemLongClickListener {

		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The parent and position are saved in fields because the delete dialog reads them
			// later, when the user picks an option.
			adapterView = parent;
			longClickIndex = position;

			// Row 0 is the load-more header and cannot be deleted; nor can a date or title
			// separator, which has no message id.
			if (position == 0 || ((SessionImageAndText) parent.getAdapter()
					.getItem(position)).getMsgId() == null) { // 第一行和断句不能删除
			} else {
				// The dialog is shown before isDel is computed. This is fine because the dialog
				// reads isDel only when an option is clicked.
				showDialog(DIALOG_DELETE);
				SessionImageAndText session = (SessionImageAndText) adapterView
						.getAdapter().getItem(longClickIndex);
				int index = sessionInfo.indexOf(session);
				if (index != -1) {
					// The message is the last entry. Its separator becomes empty if the row just
					// above it is a separator (null msgId). For example, [sep, msg] sets isDel.
					if (index + 1 > sessionInfo.size() - 1) { // 删除的对象时下标还是最后一个
						if (sessionInfo.get(index - 1).getMsgId() == null) {
							isDel = true;
							Log.v(TAG,
									"sessionInfo 中包含一个这个拼音开头的这个对象..........");
						} else {
							isDel = false;
						}
					} else {
						// A message in the middle leaves an empty separator only when separators
						// sit both directly above and directly below it, as in [sep, msg, sep].
						if (index > 0) {
							if (sessionInfo.get(index - 1).getMsgId() == null
									&& sessionInfo.get(index + 1).getMsgId() == null) {
								isDel = true;
								Log.v(TAG,
										"sessionInfo 中包含一个这个拼音开头的这个对象..........");
							} else {
								isDel = false;
							}
						}
					}
				}
			}
			// Returning true consumes the long press, so the ordinary item click is not fired as
			// well.
			return true;
		}
	}

	/*
	 * 找页面控件
	 * 
	 * @see so.talktalk.android.softclient.talktalk.base.BaseFreeaTalkActivity#
	 * findViewByIds()
	 */
	@Override
	public void findViewByIds() {
		backButton = (Button) findViewById(R.id.btnBack);
		addButton = (Button) findViewById(R.id.btnAdd);
		recordButton = (ImageButton) findViewById(R.id.btnHold);
		imgMIC = (RelativeLayout) findViewById(R.id.layoutmic);
		image_MIC = (ImageView) findViewById(R.id.imgmic);
		groupmember = (TextView) findViewById(R.id.groupmember);
		sessionListView = (ListView) findViewById(R.id.listViewSession);
		titleTextView = (TextView) findViewById(R.id.textViewTitle);
		layout = (LinearLayout) findViewById(R.id.load_layout);

	}

	Toast toastrecord = null;

	/*
	 * 初始化参数
	 * 
	 * @see so.talktalk.android.softclient.talktalk.base.BaseFreeaTalkActivity#
	 * initParam()
	 */
	@Override
	public void initParam() {
		// 音频太短提示
		toastrecord = Toast.makeText(this, "录音时间过短，请重新录制！",
				1000);
		// 从数据库中查询serch字段 判断是否开启语音识别
		DBOperatorInterfaceLogin mDbs = DBFactoryLogin
				.NewDbOperator(mContext);
		// The login database stores the recognition switch; only the value "1" enables it.
		String dbRecognizer = mDbs.queryTranslation();
		mDbs.close();
		if ("1".equals(dbRecognizer)) {
			settingRecognizer = "true";
		} else {
			settingRecognizer = "false";
		}

		String sdState = Environment.getExternalStorageState();// 获取sd卡状态并判断
		if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
			// what 8 with arg1 4 is the handler's missing-SD-card case.
			Message msg = new Message();
			msg.arg1 = 4;
			msg.what = 8;
			myHandler.sendMessage(msg); // 刷新界面
		}

		receiver = new UpdateReceiver();
		filter = new IntentFilter();
		filter.addAction("so.talktalk.tt.service"); // 注册改action，receiver在onResume中注册到Session

		service = new Intent(this, UpdateService.class);

		// The connection callbacks are empty. BIND_AUTO_CREATE keeps UpdateService created for as
		// long as this binding lasts, until onDestroy unbinds it.
		conn = new ServiceConnection() {
			public void onServiceConnected(ComponentName className,
					IBinder service) {

			}

			public void onServiceDisconnected(ComponentName className) {

			}
		};

		this.bindService(service, conn, Context.BIND_AUTO_CREATE); // 激活服务,并将服务与当前组件绑定

	}

	/*
	 * 加载资源
	 * 
	 * @see
	 * so.talktalk.android.softclient.talktalk.base.BaseFreeaTalkActivity#loadData
	 * ()
	 */
	private Intent recevieIntent;

	@Override
	public void loadData() {
		loadDataNewIntent(null);
	}
	
	/**
	 * Shared by the first load and onNewIntent. A null intent means the activity's own launch
	 * intent is used. The method reads the account, configures the title bar, shows the first page
	 * from the database and then asks the server for newer messages.
	 */
	public void loadDataNewIntent(Intent intent) {
		if (intent == null) {
			recevieIntent = this.getIntent();
		} else {
			recevieIntent = intent;
		}

		feedbackFlag = recevieIntent.getStringExtra("feedback");
		// The id from the account table is used only while none is known yet, and
		// readRegisterInfos below overwrites it in every case.
		if (strUserID == null) {
			// 获取登陆时候存的userid
			DBOperatorInterfaceLogin mDbuserid = DBFactoryLogin
					.NewDbOperator(mContext);
			RegisterEntity entity = mDbuserid.queryAccountTable();
			mDbuserid.close();

			strUserID = entity.getId() + "";
		}

		appplication = (FreeTalkApplication) getApplicationContext(); // 实例化appplication

		/***************** 读取登陆后保存的token和userid **************/
		DBOperatorInterfaceLogin mDb = DBFactoryLogin
				.NewDbOperator(mContext);
		RegisterEntity registEntity = mDb.readRegisterInfos();
		strToken = registEntity.getToken();
		strUserID = String.valueOf(registEntity.getId());
		mDb.close();
		strIMEI = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
				.getDeviceId();
		appplication.setDownloadImgFlag("true");

		if ("true".equals(settingRecognizer)) {
			// A recognizer held by the application is reused. A new one is created only when the
			// application has none.
			recognizer = appplication.getRecognizer();
			if (recognizer == null) {
				recognizer = new RecognizerTest(mContext, APP_ID);
			}

		}

		layout.setVisibility(View.VISIBLE);
		// Recording stays disabled until selectDataFromDB or a handler refresh enables it again
		// after the list is loaded.
		recordButton.setEnabled(false);
		strSessionID = recevieIntent.getStringExtra("sessionid");
		Log.d(TAG, "传进的Sessionid为：" + strSessionID);
		userid = recevieIntent.getStringExtra("userid"); // 从上一个界面接收到userid
		int memberCount = SplitString.splitStr(userid);
		username = recevieIntent.getStringExtra("name");

		if (feedbackFlag == null)
			feedbackFlag = "false";
		if (username == null || username.equals(""))
			username = "无法取得姓名";
		// A comma-separated userid marks a group. The title then shows the group label with the
		// member count from SplitString.splitStr, for example "(3)".
		if (userid.contains(",")) {
			String textString = getResources().getString(R.string.group)
					+ "(" + memberCount + ")";
			titleTextView.setText(textString);
		} else {
			titleTextView.setText(username);
			groupmember.setVisibility(View.GONE);
		}
		// The title is saved so handler code 11 can restore it after the offline text from code
		// 10.
		strTitle = (String) titleTextView.getText();
		// A userid starting with "-" hides the add button. onClick refuses the same ids as robots
		// that cannot join a group.
		if (userid.startsWith("-")) {
			addButton.setVisibility(View.GONE);
		}
		list = new ArrayList<SessionImageAndText>();
		sessionInfo = new ArrayList<SessionImageAndText>();
		list = selectDataFromDB(pageCount);
		// sessionInfo and list point to the same list here. Later code replaces one or the other,
		// and the delete path edits sessionInfo.
		sessionInfo = list;

		if (strUserID != null) {
			adapter = new SessionImageAndTextListAdapter(this, list,
					sessionListView, strUserID);// 实例化适配器
		}
		if (list != null) {
			if (list.size() != 0) {
				// The row count is used as the scroll target, so the first display jumps to the
				// newest message at the bottom.
				scrollRow = list.size(); // 记录会话列表总行数
			}
		}

		myHandler.sendEmptyMessage(0);
		IFeedBackPoint.pingback(mContext,"click_session",1,scrollRow);
		
		DBOperatorInterface mDbUpdata = DBFactory.NewDbOperator(mContext);
		// The last updated_at saved for this session in the config table. Only changes after it
		// are requested, with updated_pre "false".
		String message_updated_at = mDbUpdata.selectConfigData("session",strSessionID);
		mDbUpdata.close();
		
		// Sessions whose id starts with "temp" are not synced with the server.
		if (!strSessionID.startsWith("temp")) {
			startServerUpdateSessionInfo(message_updated_at,String.valueOf(pageCount), "false");
		}
	}

	/*
	 * 释放参数
	 * 
	 * @see so.talktalk.android.softclient.talktalk.base.BaseFreeaTalkActivity#
	 * releaseParam()
	 */
	@Override
	public void releaseParam() {

	}

	/*
	 * 设置按钮监听
	 * 
	 * @see so.talktalk.android.softclient.talktalk.base.BaseFreeaTalkActivity#
	 * setButtonListener()
	 */
	@Override
	public void setButtonListener() {
		backButton.setOnClickListener(this);
		addButton.setOnClickListener(this);

		// 长点击监听
		sessionListView.setOnItemLongClickListener(new ItemLongClickListener());
	}

	/**
	 * 服务器会话
	 **/
	private void startServerUpdateSessionInfo(String message_updated_at,
			String updated_count, String updated_pre) {
		// Marks the outstanding request as a query, so a failure is not treated as a failed
		// delete.
		typeForNet = 0; // 服务器查询的请求
		Log.d(TAG, "向服务器请求会话信息:" + GlobalSettings.session_list
				+ " sessionId = " + strSessionID + " userId = " + strUserID
				+ " message_updated_at = " + message_updated_at
				+ " updated_count = " + updated_count + " updated_pre = "
				+ updated_pre);

		BaseParserInterface httpDataSessionInfo = new HttpDataSessionInfo();
		TaskParam taskParamUpdateUser = new TaskParam();
		List<NameValuePair> listparams = new ArrayList<NameValuePair>();
		listparams.add(new BasicNameValuePair("sessionId", strSessionID));
		listparams.add(new BasicNameValuePair("userId", strUserID));
		listparams
				.add(new BasicNameValuePair("message_updated_at",
						message_updated_at));
		listparams.add(new BasicNameValuePair("updated_count", updated_count));
		listparams.add(new BasicNameValuePair("updated_pre", updated_pre));
		listparams.add(new BasicNameValuePair("newinterface", "true"));
		// The task type, HTTP method, URL and form parameters are added to TaskParam in this
		// order.
		taskParamUpdateUser.addParam(HttpTaskType.HTTPTYPE_SESSIONINFO); // 服务器查询的请求类型
		taskParamUpdateUser.addParam(HttpTaskType.HTTPCONNECTTYPE_POST); // 从服务器获取数据
		taskParamUpdateUser.addParam(GlobalSettings.session_list); // 服务器查询的url地址
		taskParamUpdateUser.addParam(listparams);
		Log.d("life", "Session---------------向服务器请求会话信息 ");
		new HttpTaskQueue(mContext, taskParamUpdateUser,
				httpDataSessionInfo).execute();
	}

	/**
	 * 服务器上删除某条消息
	 **/
	private void requestDeleteMsg(String msgId) {
		// Messages with id "MSC" are never sent to the server for deletion. typeForNet is set to 1
		// only when a request is really made.
		if (!msgId.equals("MSC")) {
			typeForNet = 1; // 服务器删除的请求
			BaseParserInterface httpDataDeleteMsg = new HttpDataFeedBack();
			TaskParam taskParamRegister = new TaskParam();
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			if (strUserID == null || strUserID.equals("")) {
				strUserID = ActivityTools.getUserId(mContext);
			}
			list.add(new BasicNameValuePair("userId", strUserID));
			list.add(new BasicNameValuePair("messageId", msgId));

			taskParamRegister
					.addParam(HttpTaskType.HTTPTYPE_DELETEMSG);
			taskParamRegister.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
			taskParamRegister.addParam("http://api.voicechat.example/a/app/talkbox/removeMsg.do"); // 删除消息的URL地址
			taskParamRegister.addParam(list);

			new HttpTaskQueue(mContext, taskParamRegister, httpDataDeleteMsg)
					.execute();
		}
	}

	/**
	 * 服务器没有连接的时候调用
	 * @param msgId 待删除的id
	 **/
	private void offlineDelete(String msgId) {
		// Keeps ids of deletes that did not reach the server as one comma-separated string under
		// the key "MSGID", with the newest id first. For example, a stored "b,a" plus "c" becomes
		// "c,b,a".
		SharedPreferences offeDelete = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE); // 读取离线状态保存的SharedPreferences
		String sid = offeDelete.getString("MSGID", null);
		if (null == sid || sid.equals("")) {
			SharedPreferences.Editor editor = offeDelete.edit();
			editor.putString("MSGID", msgId); // 保存离线状态删除的会话
			editor.commit();
		} else {
			sid = msgId + "," + sid;
			SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString("MSGID", sid); // 保存离线状态删除的会话
			editor.commit();
		}
	}

	/*
	 * 任务完成 (non-Javadoc)
	 * 
	 * @seeso.talktalk.android.softclient.talktalk.interf.
	 * BaseHttpTaskListenerInterface #taskComplete(java.lang.Object)
	 */
	@Override
	public void taskComplete(BaseEntity result) {
		if (result == null) { // 空对象
			if (typeForNet == 1) { // 删除消息的请求
				offlineDelete(deleteId);
				typeForNet = 0; // 重置为查询的请求
			}
		} else {
			if (0 == result.getConnectCode()
					&& HttpStatus.SC_OK == result.getResposeCode()) {
				int type = result.getTaskType();
				if (type == HttpTaskType.HTTPTYPE_SESSIONINFO) {
					Log.d("life",
							"Session---------------得到服务器会话信息 ");
					if (result.getObjectData() != null) {
						// Once set, every later selectDataFromDB call in this activity also starts
						// downloads for missing audio files.
						downloadMissingAMR = true;
						List<SessionEntity> listSessionInfo = (List<SessionEntity>) result
								.getObjectData();
						DBOperatorInterface mDb = DBFactory
								.NewDbOperator(mContext);
						for (int i = 0; i < listSessionInfo.size(); i++) {
							mDb.updateSessionData(listSessionInfo
									.get(i)); // 统一更新会话表
						}
						// The newest updated_at after the merge is saved to the config table, so
						// the next loadData asks only for newer messages. An empty value leaves
						// the saved mark unchanged.
						String maxUpdatedAt = mDb
								.selectMaxUpdatedAt(strSessionID);
						if (!maxUpdatedAt.equals("")) {
							ConfigEntity configEntity = new ConfigEntity(
									"session", maxUpdatedAt, strSessionID);
							mDb.updateConfigData(configEntity);
						}
						mDb.close();

						// Reloads all pages shown so far, so a history load keeps earlier pages in
						// view. Handler code 9 rebinds the list.
						list = selectDataFromDB(pageCount * pageNum); // 开始读数据库
						myHandler.sendEmptyMessage(9); // 刷新sessionlist
					}
				} else if (type == HttpTaskType.HTTPTYPE_DELETEMSG) {
					// 判断删除server是否删除成功，如果删除不成功存在放在SharedPreferences里的MSGID里
					
					List<FeedBackEntity> feedList = (List<FeedBackEntity>) result
							.getObjectData();
					// Only the first feedback entry is checked. A server-side failure queues the
					// id for a later offline delete.
					if (feedList.get(0).getIssuccess() == false) {
						// 删除不成功增加的操作写在SharedPreferences里
						offlineDelete(deleteId);
						typeForNet = 0; // 重置为0
					}

				}
				super.taskComplete(result); // 调用基类的成功处理机制
			} else {
				Log.d(TAG, "向服务器请求数据失败，网络或服务器异常！");
				// Hides the loading header so a failed query does not leave it visible.
				layout.setVisibility(View.GONE);
				if (typeForNet == 1) { // 删除消息的请求
					offlineDelete(deleteId);
					typeForNet = 0; // 重置为查询的请求
				}
			}
		}
	}

	private boolean downloadMissingAMR = false;

	/**
	 * Loads dateCount rows for the current session, passes them through SessionUtil.GetNewList,
	 * and sets scrollRow and sessionInfo from the result. It is synchronized because the list
	 * click, taskComplete and broadcast callbacks all call it.
	 */
	private synchronized List<SessionImageAndText> selectDataFromDB(
			int dateCount) {
		Log.d("life", "Session---------------开始从数据库中取出会话信息 selectDataFromDB");
		List<SessionImageAndText> listDB = new ArrayList<SessionImageAndText>();
		DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);
		listDB = mDb.selectSessionData(dateCount, strSessionID);// 从数据库取读取会话信息
		mDb.close();

		listDB = SessionUtil.GetNewList(listDB);

		if (null == listDB) {
			scrollRow = 0;
		} else {
			scrollRow = listDB.size();
		}
		// After older pages are loaded, the view stays at the top (row 0) instead of jumping to
		// the bottom.
		if (pageNum != 1) {
			scrollRow = 0;
		}
		recordButton.setEnabled(true);
		sessionInfo = listDB;

		// 下载本地不存在的音频
		if (downloadMissingAMR) {
			if (sessionInfo != null) {
				// Each row whose audio file is not in the audio folder starts its own download
				// task. Its index j is passed in and comes back as the adapter position in
				// onPreDownloadAMR and onAfterDownloadAMR.
				for (int j = 0; j < sessionInfo.size(); j++) {
					String amrFileName = sessionInfo.get(j).getAmrUrl();
					if (!SessionUtil.checkfiles(ConfigManager.AUDIO_PATH, amrFileName)) {
						if (null != amrFileName && !amrFileName.equals("")) {
							Log.d("life", "Session---------------下载音频启动了一个任务下载！");
							new DownloadAMRTask(this, j)
									.execute(new String[] { amrFileName,
											strToken, strUserID });
						}
					}
				}
				return listDB;
			}
		}
		return listDB;
	}

	/**********************************************************************************
	 * 
	 * 
	 * 使用handler机制更改UI
	 * 
	 * 
	 **********************************************************************************/
	Handler myHandler = new Handler() {

		// 2.定义处理消息的方法
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 0 replaces the adapter with one built on list and scrolls to scrollRow. It is
			// used after the first load, a local page load and a recognition update.
			case 0:
				// 自动滚动到最后一行，由于第一次请求时获取的数据是从最后一条消息开始，也就是说第一页是最后一页
				adapter = new SessionImageAndTextListAdapter(Session.this,
						list, sessionListView, strUserID);
				if (adapter != null) {
					sessionListView.setAdapter(adapter);

					sessionListView.setSelection(scrollRow);

					adapter.notifyDataSetChanged();
					layout.setVisibility(View.GONE);
					recordButton.setEnabled(true);
					Log.d(TAG, "自动滚动到最后一行");
					
					FileService.logFile("Session activity: 获取会话列表 updateMsgList end","log");
				} else
					return;

				break;
			case 1:
				// 停止录音，隐藏声音音量框
				imgMIC.setVisibility(View.INVISIBLE);
				break;
			// Code 2 follows a delete or file rename. It closes the delete progress dialog,
			// refreshes the current adapter and scrolls past the last row.
			case 2:
				if (pdsearch != null) {
					pdsearch.cancel();
				}
				if (adapter == null) {
					adapter = new SessionImageAndTextListAdapter(Session.this,
							sessionInfo, sessionListView, strUserID);
					sessionListView.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				sessionListView.invalidateViews();
				sessionListView.setSelection(list.size() + 1);
				break;
			case 3:
				changeVolumeShow(msg.arg1); // 更改音量图片
				break;
			// Code 4 adds a just-recorded outgoing message to list through addTitleOrDate using
			// its full time, then marks the adapter row at arg1 with status "0" until
			// onAfterUploadAMR sets "1".
			case 4:
				list = AddTitleOrDateForSessionList.addTitleOrDate(list, ((SessionImageAndText)(msg.obj)).getTime(), ((SessionImageAndText)(msg.obj)));
				sessionInfo = list;
				try {
					SessionImageAndTextListAdapter sAdapter = (SessionImageAndTextListAdapter) sessionListView
							.getAdapter();
					if (sAdapter == null) {
						sAdapter = new SessionImageAndTextListAdapter(
								Session.this, sessionInfo, sessionListView,
								strUserID);
						sessionListView.setAdapter(sAdapter);
					}
					sAdapter.getItem(msg.arg1).setStatus("0");
					sAdapter.notifyDataSetChanged();
					sessionListView.invalidateViews();
					sessionListView.setSelection(list.size() + 1);
				} catch (Exception e) {

				}
				break;
			case 5:
				 toastrecord.setText("录音时间过短，请重新录制！");
				 toastrecord.show();
				break;
			// Code 6 starts playback. The shared application flags make the adapter draw the row
			// at arg1 as playing, and getView is called on the tapped item view to redraw it.
			case 6:
				// 播放语音文件
				Log.d("play", "开始");
				playingPosition = msg.arg1; // 播放的位置传进来了
				itemView = (View) msg.obj;
				appplication.setStrPlayingFlag("playing");
				appplication.setPlayingPosition(playingPosition);
				try {
					SessionImageAndTextListAdapter sAdapter = (SessionImageAndTextListAdapter) sessionListView
							.getAdapter();
					if (sAdapter == null) {
						sAdapter = new SessionImageAndTextListAdapter(
								Session.this, sessionInfo, sessionListView,
								strUserID);
						sessionListView.setAdapter(sAdapter);
					}
					sAdapter.getView(playingPosition, itemView, sessionListView); // 刷新单项的数据
					sAdapter.notifyDataSetChanged();
				} catch (Exception e) {

				}
				break;
			// Code 7 stops playback. playFlag goes back to true, so the next play task starts a
			// clip instead of stopping one.
			case 7:
				Log.d("play", "停止");
				playingPosition = msg.arg1;
				itemView = (View) msg.obj;
				playFlag = true;
				appplication.setStrPlayingFlag("idle");
				try {
					SessionImageAndTextListAdapter sAdapter = (SessionImageAndTextListAdapter) sessionListView
							.getAdapter();
					if (sAdapter == null) {
						sAdapter = new SessionImageAndTextListAdapter(
								Session.this, sessionInfo, sessionListView,
								strUserID);
						sessionListView.setAdapter(sAdapter);
					}
					sAdapter.getView(playingPosition,
							itemView, sessionListView);
					sAdapter.notifyDataSetChanged();
				} catch (Exception e) {

				}
				break;
			case 8:
				switch (msg.arg1) {
				case 4:
					Log.d(TAG, "请插入SD卡再试！");
					break;
				}
				break;
			// Code 9 follows a server sync or a broadcast for this session. It hides the loading
			// header, enables recording and rebinds list at scrollRow.
			case 9:
				layout.setVisibility(View.GONE);
				recordButton.setEnabled(true);
				if (list != null) {
					adapter = new SessionImageAndTextListAdapter(Session.this,
							list, sessionListView, strUserID);
				}
				if (adapter != null) {
					sessionListView.setAdapter(adapter); // 绑定listview
					sessionListView.setSelection(scrollRow);
					adapter.notifyDataSetChanged();
				} else
					return;
				break;
			case 10:
				if (titleTextView != null) {
					titleTextView.setText(R.string.networkdisenabled);
				}
				break;
			case 11:
				if (titleTextView != null) {
					titleTextView.setText(strTitle);
				}
				break;
			// Codes 13 and 14 overwrite the msgId of row arg1 with a click marker and redraw that
			// row.
			case 13:
				// listView ---------- 被click
				try {
					list.get(msg.arg1)
							.setMsgId("clicked");
					adapter.getView(msg.arg1, (View) msg.obj, sessionListView);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {

				}
				break;
			case 14:
				// listView ---------- 未被click
				try {
					list.get(msg.arg1)
							.setMsgId("noclicked");
					adapter.getView(msg.arg1, (View) msg.obj, sessionListView);
					adapter.notifyDataSetChanged();

				} catch (Exception e) {

				}
				break;
			// Code 15 adds an incoming message from the broadcast task. It groups by the first ten
			// characters of its time string, then rebinds and scrolls to the new last row.
			case 15:
				list = AddTitleOrDateForSessionList.addTitleOrDate(list, ((SessionImageAndText)(msg.obj)).getTime().substring(0, 10), (SessionImageAndText)(msg.obj));
				sessionInfo = list;
				scrollRow = list.size();
				layout.setVisibility(View.GONE);
				recordButton.setEnabled(true);
				if (list != null) {
					adapter = new SessionImageAndTextListAdapter(Session.this,
							list, sessionListView, strUserID);
				}

				if (adapter != null) {
					sessionListView.setAdapter(adapter); // 绑定listview

					sessionListView.setSelection(scrollRow);
					adapter.notifyDataSetChanged();
				} else
					return;
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**********************************************************************************
	 * 
	 * 
	 * 录音回调函数，用来更新声音音量框图片
	 * 
	 * 
	 **********************************************************************************/

	@Override
	public void onPreRecord() {
		// Each press clears the recognition state and shows the volume box. sendMSGFlag is
		// re-armed so only this press's swipe can cancel sending.
		recognizerHaveResult = false;
		imgMIC.setVisibility(View.VISIBLE); // 刚开始，显示音量图片框
		sendMSGFlag = true; // 每次点击录音按钮都将发消息的标志置为true，上滑则置为false
	}

	@Override
	public void onStartRecord() {
	}

	/**
	 * The volume is posted as code 3 so the image changes on the main thread.
	 */
	@Override
	public void onRecording(int volume) {
		Message msg_vol = new Message();
		msg_vol.arg1 = volume;
		msg_vol.what = 3;
		myHandler.sendMessage(msg_vol);

	}

	@Override
	public void onStopRecord() {
		// rd is null when the phone receiver stops recording before any press has created a
		// Record.
		if (rd != null) { // 尚未开始过录音时没有录音对象
			rd.stopRecord();
		}
		myHandler.sendEmptyMessage(1);

	}

	/**
	 * The seconds parameter is in milliseconds. A recording under 1000 shows the too-short toast.
	 * A longer one is uploaded with whole seconds, for example 2500 becomes "2". A null file also
	 * shows the too-short toast.
	 */
	@Override
	public void onAfterRecord(File amr8kFile, int seconds) {
		Log.d(TAG, "录音完毕之后准备上传消息  seconds = " + seconds);
		if (amr8kFile != null) {
			if (sendMSGFlag) {
				// 待录音结束后,才判断是否发送消息的标志位toggle
				fileName = amr8kFile.getName();
				this.seconds = seconds;
												// 发送录音时间传进来了
				if (seconds < 1000) {
					if (toastrecord!= null) {
						// Any toast still showing is cancelled first, so repeated short presses
						// replace it instead of queuing.
						toastrecord.cancel();
					}
					myHandler.sendEmptyMessage(5);
				} else if (seconds >= 1000) {
					Log.d(TAG,"上传音频并发送消息,文件名：："+ fileName);
					int positionList = 0;
					if (list != null) {
						// The list size is the index the new message row will take, and
						// UploadAMRTask reports that index back through its callbacks.
						positionList = list.size();
					}
					UploadAMREntity uploadAMREntity = new UploadAMREntity(
							feedbackFlag, seconds / 1000 + "", amr8kFile,
							strUserID, strSessionID, "", "amr",
							settingRecognizer, recognizing, userid);
					new UploadAMRTask(this, recognizer, mContext, this, this,
							positionList, list, uploadAMREntity)
							.execute(new String[] { "true", settingRecognizer,
									strUserID }); // 上传音频并得到语音识别的两种方案
				}
			}
		} else {
			myHandler.sendEmptyMessage(5);
		}
	}

	/**********************************************************************************
	 * 
	 * 
	 * 显示发送图片的回调函数
	 * 
	 * 
	 **********************************************************************************/
	@Override
	public void onPreDownloadAMR(int position) {
		try {
			SessionImageAndTextListAdapter sAdapter = (SessionImageAndTextListAdapter) sessionListView
					.getAdapter();
			if (sAdapter == null) {
				sAdapter = new SessionImageAndTextListAdapter(Session.this,
						sessionInfo, sessionListView, strUserID);
				sessionListView.setAdapter(sAdapter);
			}
			sAdapter.getItem(position).setStatus("0");
			sAdapter.notifyDataSetChanged();
		} catch (Exception e) {

		}
	}

	@Override
	public void onAfterDownloadAMR(int position) {
		try {
			SessionImageAndTextListAdapter sAdapter = (SessionImageAndTextListAdapter) sessionListView
					.getAdapter();
			if (sAdapter == null) {
				sAdapter = new SessionImageAndTextListAdapter(Session.this,
						sessionInfo, sessionListView, strUserID);
				sessionListView.setAdapter(sAdapter);
			}
			sAdapter.getItem(position).setStatus("1");
			sAdapter.notifyDataSetChanged();
		} catch (Exception e) {

		}
	}

	@Override
	public void onAfterInsertDB(SessionImageAndText sessionImageAndTextAdd, int position) {
		// The recording has been stored locally. recognizing is set before the UI update and is
		// cleared again by the recognizer callbacks.
		recognizing = true;
		Message msgMessage = new Message();
		msgMessage.arg1 = position;
		msgMessage.what = 4;
		msgMessage.obj = sessionImageAndTextAdd;
		myHandler.sendMessage(msgMessage);
	}

	@Override
	public void onAfterRename(String oldFileName, String newFileName) {
		// The list is searched from the end because the renamed file belongs to a recent
		// recording. Only the first match is changed.
		for (int i=list.size()-1; i>=0; i--) {
			if (list.get(i).getAmrUrl().equals(oldFileName)){
				list.get(i).setAmrUrl(newFileName);
				break;
			}
		}

		sessionInfo = list;
		myHandler.sendEmptyMessage(2);
	}

	@Override
	public void onPreUploadAMR(int position) {
	}

	/**
	 * The upload finished: the row gets status "1" and the view scrolls to the bottom.
	 */
	@Override
	public void onAfterUploadAMR(int position) {
		try {
			SessionImageAndTextListAdapter sAdapter = (SessionImageAndTextListAdapter) sessionListView
					.getAdapter();
			if (sAdapter == null) {
				sAdapter = new SessionImageAndTextListAdapter(Session.this,
						sessionInfo, sessionListView, strUserID);
				sessionListView.setAdapter(sAdapter);
			}
			sAdapter.getItem(position).setStatus("1");
			sAdapter.notifyDataSetChanged();
			sessionListView.setSelection(list.size() + 1);
		} catch (Exception e) {

		}
	}

	/**********************************************************************************
	 * 
	 * 
	 * 已读和未读更新UI回调函数
	 * 
	 * 
	 **********************************************************************************/
	@Override
	public void onPreSendRead(View itemView, int position) {
		// The position is stored in the application so the adapter can draw this row as read while
		// the request runs.
		appplication.setIsrendPosition(position);
		adapter.getView(position, itemView, sessionListView);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onAfterSendRead(int position) {

	}

	/**********************************************************************************
	 * 
	 * 
	 * 广播接收回调函数
	 * 
	 * 
	 **********************************************************************************/
	@Override
	public void onPreReceiver() {

	}

	@Override
	public void onAfterReceiverNotEqualsSessionID() {
	}

	/**
	 * Hands the incoming message to handler code 15, which adds it with a date separator and
	 * rebinds the list.
	 */
	@Override
	public void onAfterReceiverAddMSG(SessionImageAndText sessionImageAndTextAdd) {
		Message msg = new Message();
		msg.obj = sessionImageAndTextAdd;
		msg.what = 15;
		myHandler.sendMessage(msg);
	}

	/**
	 * A broadcast for this session reloads only the first page and then rebinds the list through
	 * handler code 9.
	 */
	@Override
	public void onAfterReceiverEqualsSessionID() {
		list = selectDataFromDB(pageCount);
		sessionInfo = list;
		scrollRow = list.size();
		myHandler.sendEmptyMessage(9);

	}

	/**
	 * 注册网络监听广播接收器
	 */
	private void registerReceiver() {
		// A new receiver object is created on each resume, and onPause unregisters that same
		// instance.
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		mReceiver = new ConnectionChangeReceiver();
		registerReceiver(mReceiver, filter);
	}

	/**
	 * 取消注册网络监听广播接收器
	 */
	private void unRegisterReceiver() {
		unregisterReceiver(mReceiver);
	}
	
	/**
	 * 注册电话监听广播接收器
	 */
	private void registerPhoneStateReceiver() {
		// Both outgoing-call and phone-state actions are delivered, but onReceive ignores the
		// outgoing-call action.
		IntentFilter filter = new IntentFilter("android.intent.action.NEW_OUTGOING_CALL");
		filter.addAction("android.intent.action.PHONE_STATE");
		stateReceiver = new PhoneStatReceiver();  
		registerReceiver(stateReceiver, filter);
	}
	
	/**
	 * 取消注册电话监听广播接收器
	 */
	private void unRegisterPhoneStateReceiver() {
		unregisterReceiver(stateReceiver);
	}
	
	/**
	 * 继承BroadcastReceiver的类用来监听网络状态
	 */
	public class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetworkInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetworkInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// 没有移动网络的设备上 mobNetworkInfo 为 null
			if ((mobNetworkInfo == null || !mobNetworkInfo.isConnected())
					&& (wifiNetworkInfo == null || !wifiNetworkInfo.isConnected())) {
				myHandler.sendEmptyMessage(10);
			} else {
				myHandler.sendEmptyMessage(11);
			}
		}
	}

	/**
	 * 继承BroadcastReceiver的类用来监听电话状态类
	 */
	public class PhoneStatReceiver extends BroadcastReceiver {
		private boolean incomingFlag = false;
		@Override  
	    public void onReceive(Context context, Intent intent) {
	        // 如果不是拨打电话
	        if (!intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
	        	// 获取电话管理
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        	// A ringing call stops the recording in progress.
	        	switch (tm.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:
					incomingFlag = true;			// 标识当前是来电
					onStopRecord();	// 停止录音
					// On an incoming ring the last played file is submitted again; because play()
					// toggles, this stops a clip that is playing. It is submitted only while a
					// clip plays (playFlag false), so nothing starts when none is playing.
					if (!playFlag) {
						play playAsyncTask = new play();  
				        playAsyncTask.execute(playFileName,playPosition,playView);
					}
					break;
				}
	        }
	    }  
	}

	/**
	 * 接收后台新增消息的广播
	 */
	class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "Session广播接收者接收到数据");
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// The current list, the ids, the page size, the token and the screen name go to
			// BroadcastReceiverTask. It reports back through onAfterReceiverAddMSG,
			// onAfterReceiverEqualsSessionID or onAfterReceiverNotEqualsSessionID.
			new BroadcastReceiverTask(mContext, intent, mNotificationManager,
					audioManager, Session.this, list)
					.execute(new String[] { strUserID, strSessionID,
							pageCount + "", strToken, "Session" });
		}
	}
	
	/**
	 * 语音识别回调
	 */
	@Override
	public void onError(String flag, int error, File amrFile) {
		// 更改数据库，修改消息显示为发送失败
		Log.d("UploadAMRTask", "语音识别错误+++++++++++++++++++++++" + flag + error
				+ " 语音文件为：" + amrFile.getName());
		// Recognition failed, so the message is stored and sent with empty text. noNetwork is set
		// here and is never cleared in this class.
		recognizing = false;
		recognizerHaveResult = true;
		noNetwork = true;
		updateMSC("", amrFile);
	}

	@Override
	public void onResults(String result, boolean islast, File amrFile) {
		// 更改数据库，修改消息文字内容为识别完毕的内容
		Log.d("UploadAMRTask", "语音识别得到识别结果+++++++++++++++++++++++" + result
				+ "语音文件为：" + amrFile.getName());
		// The recognised text becomes the message text, and updateMSC then sends it.
		recognizing = false;
		recognizerHaveResult = true;
		updateMSC(result, amrFile);
	}

	/*
	 * 屏幕转向操作
	 * 
	 * @see
	 * android.app.Activity#onConfigurationChanged(android.content.res.Configuration
	 * )
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	String fileName; // 录音文件名

	/**
	 * 更新失败的语音消息
	 * 
	 * @param result
	 *            识别的内容，如果识别失败，则为空字符串
	 */
	private void updateMSC(String result, File amrFile) {

		Log.d("UploadAMRTask", "更新MSC会话并发送消息时---------语音识别标志为："
				+ settingRecognizer);
		String flag = "";

		if (feedbackFlag.equals("true"))
			flag = "feedback";
		else {
			flag = "temp";
		}

		DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);

		List<SessionImageAndText> listMSC = new ArrayList<SessionImageAndText>();

		Log.d("UploadAMRTask", "更新MSC会话并发送消息时---------文件名："
				+ amrFile.getName());
		listMSC = mDb.selectSessionRecognizer(strSessionID, amrFile.getName());
		mDb.close();

		if (listMSC != null && !listMSC.isEmpty()) {
			SessionImageAndText sessionImageAndText = listMSC.get(0);
			DBOperatorInterface mDbUpdate = DBFactory.NewDbOperator(mContext);

			// The config updated_at saved for this session is stored as the rewritten row's
			// updated_at.
			String maxUpdatedAt = mDbUpdate.selectConfigData("session", strSessionID);
			// 更新数据库中该音频对应的消息
			Log.d("UploadAMRTask", "语音识别之后更新MSGID：" + flag + "音频为："
					+ sessionImageAndText.getAmrUrl());
			SessionEntity sessionEntity = new SessionEntity(strSessionID,
					"amr", flag,
					sessionImageAndText.getSeconds(),
					sessionImageAndText.getTime(), strUserID, "false",
					sessionImageAndText.getAmrUrl(), maxUpdatedAt, "false",
					result, "true", "");
			mDbUpdate.updateSessionDataFilename(sessionImageAndText.getAmrUrl(),
					sessionEntity);


			Log.d("UploadAMRTask", "得到语音识别结果之后上传音频并发送消息,文件名：："
					+ amrFile.getName());
			int positionList = 0;
			if (list != null) {
				// positionList is 1-based: a match at index i gives i + 1, and 0 means the file
				// was not found in list. For example, a match at index 4 gives 5.
				for (int i=list.size()-1; i>=0; i--) {
					if (list.get(i).getAmrUrl()!=null && list.get(i).getAmrUrl().equals(amrFile.getName())) {
						positionList = i+1;
						break;
					}
				}
			}

			new UploadAMRTask(mContext, positionList, this, this).execute(new String[] { "true", settingRecognizer, strUserID });

			mDbUpdate.close();

			// The rebuilt row keeps the original identifiers and media fields, with type "amr" and
			// the recognised text.
			SessionImageAndText sessionImageAndTextNew = new SessionImageAndText(
					sessionImageAndText.getImageUrl(),
					sessionImageAndText.getSeconds(),
					sessionImageAndText.getTime(), sessionImageAndText.getId(),
					sessionImageAndText.getIsread(),
					sessionImageAndText.getAmrUrl(),
					sessionImageAndText.getMsgId(),
					sessionImageAndText.getSessionId(), "amr", "", result);

			updateListForUI(sessionImageAndText, sessionImageAndTextNew,
					positionList);

		} else {
			Log.d("UploadAMRTask", "更新MSC会话并发送消息时没有从数据库中找到MSC数据");
		}
	}

	/**
	 * 语音识别结果得到后更改UI
	 * 
	 * @param sessionImageAndTextold
	 *            未识别前的对象
	 * @param sessionImageAndTextnew
	 *            识别后的新对象
	 * @param positionList
	 *            该消息在列表中的位置（从1开始）
	 */
	private void updateListForUI(
			SessionImageAndText sessionImageAndTextold,
			SessionImageAndText sessionImageAndTextnew, int positionList) {
		int count = list.size();
		list.set(positionList - 1, sessionImageAndTextnew);
		scrollRow = count;
		myHandler.sendEmptyMessage(0);

	}

	/*
	 * 根据录音音量改变页面音量提示框上的图片
	 * @param volume 当前录音的音量
	 */
	private void changeVolumeShow(int volume) {
		// 区分大小的方法
		int imgid;
		if (volume > 0 && volume <= 1000) {
			imgid = R.drawable.mic0;
		} else if (1000 < volume && volume <= 3000) {
			imgid = R.drawable.mic0;
		} else if (3000 < volume && volume <= 3500) {
			imgid = R.drawable.mic3;
		} else if (3500 < volume && volume <= 4000) {
			imgid = R.drawable.mic4;
		} else if (4000 < volume && volume <= 4500) {
			imgid = R.drawable.mic5;
		} else if (4500 < volume && volume <= 5000) {
			imgid = R.drawable.mic6;
		} else if (5000 < volume && volume <= 5500) {
			imgid = R.drawable.mic7;
		} else if (5500 < volume && volume <= 9000) {
			imgid = R.drawable.mic8;
		} else {
			imgid = R.drawable.mic0;
		}
		image_MIC.setImageResource(imgid);

	}

	private static final int DIALOG_DELETE = 0;

	private AdapterView<?> adapterView = null;

	private int longClickIndex;

	/**
	 * The add button opens group management for a group and closes this screen, or opens the
	 * invite screen for a single contact and keeps this screen. Robot ids starting with "-" are
	 * refused. Back closes the screen and removes it from the activity stack.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		case R.id.btnAdd:
			if (userid.startsWith("-")) {
				Toast.makeText(mContext, "机器人不能加入群组会话", Toast.LENGTH_LONG)
						.show();
			} else {
				if (userid.contains(",")) {
					intent = new Intent(Session.this, GroupManage.class);
					intent.putExtra("entrance", "Session");
					intent.putExtra("sessionid", strSessionID);
					intent.putExtra("userid", userid);
					intent.putExtra("name", username);
					startActivity(intent);
					finish();
					stack.popActivity((Activity) mContext);
				} else {
					intent = new Intent(this, InviteActivity.class);
					intent.putExtra("entrance", "Session");
					intent.putExtra("sessionid", strSessionID);
					intent.putExtra("userid", userid); // 传递userId
					intent.putExtra("name", username); // 传递userName
					startActivity(intent);
					IFeedBackPoint.pingback(mContext, "click_addgroup",1); 
				}
			}
			
			break;
		case R.id.btnBack:
			finish();

			stack.popActivity((Activity) mContext);
			break;

		default:
			break;
		}
	}

	private ProgressDialog pdsearch;

	/**
	 * showDialog caches the dialog after it is first built. The listener therefore reads
	 * adapterView and longClickIndex when an option is clicked, so each use acts on the latest
	 * long press.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_DELETE:
	          dialog = new AlertDialog.Builder(this)  
		      .setTitle(R.string.cardinfo_title)  
		      .setItems(R.array.session, new DialogInterface.OnClickListener() {  
		         public void onClick(DialogInterface dialog, int which) {  
		            switch (which) {  
		            case 0: 
		            	pdsearch = ProgressDialog.show(Session.this, "请稍等", "正在删除消息...", true,true);
		            	
		            	SessionImageAndText session = (SessionImageAndText) adapterView.getAdapter().getItem(longClickIndex);
			            String msgId = session.getMsgId();
			            deleteId = msgId; // 待删除的消息ID
			            Log.v(TAG, "删除消息ID： "+msgId);
			            int count = 0;
			            // Ids "MSC" and "temp" mark messages that exist only locally. They are
			            // deleted by audio file name without any server request.
			            if (msgId.equals("MSC") || msgId.equals("temp")) {	// 如果是识别失败的语音消息，将进入此分支，跳过服务器删除请求
			            	DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);
							count = mDb.deleteSessionbyAmr(session.getAmrUrl());		// 识别失败的也不存在重名情况
							mDb.close();		//关闭数据库
						} else {
			            	// The server request is only queued. The local row is deleted right
			            	// away, and taskComplete saves the id offline if the server delete
			            	// later fails.
			            	requestDeleteMsg(msgId);	// 非离线状态，删除服务器的消息
			            	DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);
							count = mDb.deleteSession(msgId,session.getSessionId()); // 调用数据库删除消息
							mDb.close();		//关闭数据库
						}
			            
						// The result -1 means the database delete failed. Any other count removes
						// the row from sessionInfo at the adapter position that was long-pressed.
						if (count != -1) {
							// 直接从集合中删除
							sessionInfo.remove(longClickIndex);
							if (isDel) { // 如果删除断句也要删除
								// The separator found by the long-click listener sits directly
								// above the removed row, so after the first removal it is at
								// longClickIndex - 1.
								sessionInfo.remove(longClickIndex-1);
								isDel = false;
							}
							myHandler.sendEmptyMessage(2);
							IFeedBackPoint.pingback(Session.this, "delete_msg", 1);
							Toast.makeText(mContext,getString(R.string.deleteSessionSuccess), Toast.LENGTH_SHORT).show();
							new DeleteAmr().execute();
						} else {
							
							if (pdsearch != null) {
								pdsearch.cancel();
							}
							IFeedBackPoint.pingback(Session.this, "delete_msg", 0);
							Toast.makeText(mContext,getString(R.string.deleteSessionFaild), Toast.LENGTH_SHORT).show();
							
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
   * playFlag is true while nothing is playing. The play task and handler codes 6 and 7 toggle it,
   * and PhoneStatReceiver reads it.
   */
  private boolean playFlag = true;
  MediaPlayer mediaPlayer = new MediaPlayer();  
  private String playFileName;
  /**
   * Takes the audio path, the Integer row position and the row View. When a clip is playing, it
   * stops the clip and, if a different row was tapped, submits a new task for that row, so a
   * second tap on the same row only stops it. When idle, it posts code 6, then resets, prepares
   * and starts the shared mediaPlayer. The completion listener posts code 7 when the clip ends.
   */
  class play extends AsyncTask<Object,String,String> {  
        @Override  
        protected String doInBackground(Object... params) {  
     	 if (!playFlag) {
        	 try {
        		 mediaPlayer.reset();
			} catch (Exception e) {
			}
        	 
        	 Message msg_stop = new Message();
        	 msg_stop.what = 7;
        	 msg_stop.arg1 = playingPosition;
        	 msg_stop.obj = itemView;
        	 myHandler.sendMessage(msg_stop);
        	 
        	 // The stop message refers to the previous row. A new task is queued only when the
        	 // requested row differs from the one that was playing.
        	 if (playingPosition != (Integer) params[1]) {
        		 Log.d("play", "位置与上次不同"+playingPosition+"position"+params[1]);
        		 playFlag = true;
        		 play playAsyncTask = new play();  
                 playAsyncTask.execute(params[0],params[1],params[2]);
			}
        	 
		}else{
				if (playFlag) {
					if (params[0] != null) {
						Log.d("play", "停止上一个，播放目前这个成功");
						Message msg = new Message();
						msg.what = 6;
						msg.arg1 = (Integer) params[1];
						msg.obj = params[2];
						myHandler.sendMessage(msg);
						// playFlag is cleared before the player starts, so a second request in the
						// meantime takes the stop branch.
						playFlag = false;
						 try {
							   mediaPlayer.reset();   //后台使用时对象会不安全
							   mediaPlayer.setDataSource((String)params[0]);
							   mediaPlayer.setVolume(0, 15);
							 } catch (IllegalArgumentException e) {
							 } catch (IllegalStateException e) {
							 } catch (IOException e) {  
							 }
							 try {
							 mediaPlayer.prepare();
							 } catch (IllegalStateException e) {
							 } catch (IOException e) {
							 }  
							 mediaPlayer.start();

							 mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							     public void onCompletion(MediaPlayer mp) {
							      Log.d("play","播放停止");
							      FileService.logFile("Session activity: 停止播放录音文件" + System.nanoTime(),"log");
							      // The player is reset at the end of the clip so the next task
							      // can set a new data source.
							      mediaPlayer.reset();
							      
							      Message msg_stop = new Message();
							      msg_stop.what = 7;
							      msg_stop.arg1 = (Integer) params[1];
							      msg_stop.obj = params[2];
							      myHandler.sendMessage(msg_stop);
							     }
							    });
					}
		     }
     	}
            return null;  
        }  
    } 
}

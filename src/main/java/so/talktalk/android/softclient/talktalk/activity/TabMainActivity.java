/*
 * Hosts the app's main screen as one TabHost with eight tabs: four bottom tabs (recent, friends,
 * card, settings) and four top sub-tabs that appear only under the friends tab. Radio-button check
 * events route into the setXxxTAB methods, which record the active index in ActivityTools static
 * state and then call defaultBg to show or hide the top group and badge. While the activity is
 * resumed, four broadcast receivers are registered and an update service is bound. The
 * connectivity receiver replays pending deletes, uploads queued audio, sends read receipts and
 * drives the title through myHandler. HTTP results come back through taskComplete, which updates
 * the invite red-dot count or clears pending delete ids kept in shared preferences.
 */
package so.talktalk.android.softclient.talktalk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.iflytek.msctest.RecognizerTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import so.talktalk.android.softclient.framework.activity.BaseApplication;
import so.talktalk.android.softclient.framework.entity.BaseEntity;
import so.talktalk.android.softclient.framework.http.HttpTaskQueue;
import so.talktalk.android.softclient.framework.listener.BaseHttpObserverListener;
import so.talktalk.android.softclient.framework.parser.BaseParserInterface;
import so.talktalk.android.softclient.framework.parser.TaskParam;
import so.talktalk.android.softclient.framework.pingback.IFeedBackPoint;
import so.talktalk.android.softclient.framework.service.BaseCheckConnectInterface;
import so.talktalk.android.softclient.framework.util.ActivityStack;
import so.talktalk.android.softclient.login.activity.LoginActivity;
import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.android.softclient.login.parser.HttpTaskType;
import so.talktalk.android.softclient.talktalk.entitiy.FeedBackEntity;
import so.talktalk.android.softclient.talktalk.parser.HttpDataFeedBack;
import so.talktalk.android.softclient.talktalk.parser.HttpDataInviteSize;
import so.talktalk.android.softclient.talktalk.service.UpdateService;
import so.talktalk.android.softclient.talktalk.session.SessionImageAndText;
import so.talktalk.android.softclient.talktalk.task.BroadcastReceiverTask;
import so.talktalk.android.softclient.talktalk.task.BroadcastReceiverTaskListener;
import so.talktalk.android.softclient.talktalk.task.SendReadAsyncTask;
import so.talktalk.android.softclient.talktalk.task.UploadAMRTask;
import so.talktalk.android.softclient.talktalk.util.ActivityTools;
import so.talktalk.android.softclient.talktalk.util.DeleteFiles;
import so.talktalk.android.softclient.talktalk.util.IHttpLogOut;
import so.talktalk.android.softclient.talktalk.util.ILogOutBuildData;
import so.talktalk.tt.R;

/**
 * 四个TAb的主页
 * 
 */

public class TabMainActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener, BaseHttpObserverListener,
		BaseCheckConnectInterface, BroadcastReceiverTaskListener,
		ILogOutBuildData
{

	/**
	 * Dialog ids passed to showDialog and dispatched in onCreateDialog; the values only need to be
	 * distinct from one another.
	 */
	private static final int DIALOG_EXIT = 3;
	private static final int DIALOG_NOSDCARD = 2;
	private static final int DIALOG_OFFLINE = 4;
	// 定义一个当前页面的标签值，方便其他的activity进行跳转
	public static final String mTag = "TabMainActivity";
	/**
	 * Token re-read from the login database on every onResume; it is empty when there is no record
	 * or no token, which makes buildLogoutData return null.
	 */
	String STR_TOKEN;

	// 记录activity的栈实例
	private ActivityStack stack;
	private RadioGroup group;
	// 忙显示的标签
	private TextView tabTitle;
	/**
	 * Bottom-bar buttons; onCheckedChanged maps radio_button0..3 to main tab indexes 0..3.
	 */
	private RadioButton recentRbtn, friendRbtn, cardRbtn, setRbtn;
	// 换一个radio button 布局
	private RadioButton myFriendRbtn, findRbtn, nearRbtn, inviteRbtn;

	/**
	 * Red-dot badge for pending friend invites; defaultBg shows it only when the main index is 1
	 * and count is above zero.
	 */
	private TextView requesCount;
	

	public TabHost tabHost;
	/**
	 * Content intents for the tabs; friendIntent backs both "friend_tab" and "myfriend_tab".
	 */
	private Intent rencentIntent, setIntent, cardIntent, friendIntent,
			findIntent, nearIntent, inviteIntent;
	private Context mContext;

	/**
	 * Cached pending-invite count. It is set from the invite-list response or the
	 * UpdateInviteCount broadcast, and setSecondTAB uses it to decide whether to open the invite
	 * sub-tab directly.
	 */
	private int count = 0;
	/**
	 * Static so other classes can read the current user; strUserId is rewritten in onCreate and
	 * onResume and is also read by buildLogoutData.
	 */
	public static String strToken = "";
	public static String strUserId = "";
	private RecognizerTest recognizer = null;
	private FreeTalkApplication appplication;
	private Dialog dialog = null;

	private static final int NET_DISABLE = 0;
	private static final int NET_ENABLE = 1;
	/**
	 * Set by ConnectionChangeReceiver; while true the setXxxTAB methods leave tabTitle untouched,
	 * so the "network disabled" text posted by myHandler stays visible.
	 */
	private boolean isNetError = false;

	// 记录SharedPreferences的名
	private String PREFS_NAME = "DeleteSessionOrMsg";
	/**
	 * Mark an in-flight offline delete request so taskComplete knows which stored id to clear;
	 * they are reset on success, error and null results.
	 */
	private boolean isSession = false;
	private boolean isMsg = false;
	public BaseApplication dataGlobal;
    /**
     * Registration flag for the current user; when true, onCreate opens the card tab instead of
     * the tab named by the "index" extra.
     */
    private boolean isRegister = false;//是否能进入注册模块

	/**
	 * Broadcast action handled by ForceLine, which shows the forced-offline dialog.
	 */
	private static final String FORCED_OFFLINE = "com.talktalk.forcedoffline";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		stack = ActivityStack.getInstance();
		// Pushed onto the shared ActivityStack so the stack.clean() calls in the dialog handlers
		// also finish this activity.
		stack.pushActivity(this);
		Log.v("TAB", "tab onCreate.....................");

		setContentView(R.layout.tab_main);
		Intent intent = getIntent();
		if (intent != null)
		{
			// A missing "index" extra yields 0, which selects the recent tab in defaultSelect.
			int index = intent.getIntExtra("index", 0);
			ActivityTools.setTabMainIndex(index);
		}
		Log.v("SD", "TAB判断sd卡...");
		// Without mounted external storage only the error dialog is shown, and none of the tab,
		// view or listener setup below runs.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			showDialog(DIALOG_NOSDCARD);
		}
		else
		{
			// 初始化需要跳转的界面
			initParam();
			findViewByIds();


            isRegister = LoginActivity.getTT_register(
                    ActivityTools.getUserId(mContext), mContext);

			// The initial tab is selected before setListener runs, so the setChecked calls made
			// during that selection do not reach onCheckedChanged.
			if (isRegister)
			{
				ActivityTools.setIsRegister(true);
                setThirdTAB();
			}
			else
			{
				defaultSelect();
				ActivityTools.setEntrace(0);
			}
			// 放在initParam之后
			setListener();
			System.out.println("AsynTaskPhotoLoader ===== 00000");

			DBOperatorInterfaceLogin mDb = DBFactoryLogin.NewDbOperator(mContext);

			System.out.println("AsynTaskPhotoLoader ===== 11111  "+ mDb);

			// The stored registration record supplies the static strToken and strUserId; the
			// database is closed once both values are copied.
			RegisterEntity registEntity = mDb.readRegisterInfos();

			System.out.println("AsynTaskPhotoLoader ===== 22222  "+ registEntity);

			strToken = registEntity.getToken();
			strUserId = String.valueOf(registEntity.getId());//登录，自己的用户id

			mDb.close();

			System.out.println("AsynTaskPhotoLoader ===== 33333  strUserId=" + strUserId);

		}

	}

	@Override
	protected void onResume()
	{
		// Index 2 with the register flag set means the card tab was just opened after
		// registration; clearing the flag makes the success title appear on this first resume
		// only.
		if (ActivityTools.getTabMainIndex() == 2
				&& ActivityTools.isRegister())
		{
			ActivityTools.setIsRegister(false);
			tabTitle.setText(R.string.regsuccess);
			Log.v("TAB", "设置注册成功....");
		}
		Log.v("TAB", "tab onResume.....................");
		// Receivers are created and registered on every resume and removed in onPause, so they
		// only deliver while this activity is in the foreground.
		registerReceiver();
		super.onResume();
		mContext = this;
		DBOperatorInterfaceLogin userData = DBFactoryLogin.NewDbOperator(this);
		RegisterEntity registerEntity = userData.readRegisterInfos();
		// Credentials are refreshed on each resume so buildLogoutData uses current values; a
		// missing record yields empty strings instead of throwing.
		strUserId = registerEntity == null ? "" : String.valueOf(registerEntity.getId());
		STR_TOKEN = registerEntity == null || TextUtils.isEmpty(registerEntity.getToken()) ? "" : registerEntity.getToken();
		userData.close();
	}

	@Override
	protected void onStart()
	{
		Log.v("TAB", "tab onStart.....................");
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		Log.v("TAB", "tab onStop.....................");
		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// A relaunch carrying "index" reselects the tab; without the extra, it falls back to 0 and
		// the recent tab.
		int index = intent.getIntExtra("index", 0);
		ActivityTools.setTabMainIndex(index);
		defaultSelect();
		Log.v("TAB", "onNewIntent..............");
	}

	@Override
	protected void onDestroy()
	{
		Log.v("TAB", "tab onDestroy.....................");

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		// Counterpart of registerReceiver in onResume; each of the four receivers created there is
		// unregistered here.
		unRegisterReceiver();
		super.onPause();
	}

	@Override
	public String CheckConnectResult(String str)
	{
		return null;
	}

	@Override
	public void setProcessText(String text)
	{

	}

	/**
	 * Receives results of the HttpTaskQueue requests started in this class: the invite list,
	 * session deletes and message deletes.
	 */
	@Override
	public void taskComplete(BaseEntity result)
	{
		// A null result clears at most one pending flag, with the session flag checked first, so a
		// pending message delete stays flagged.
		if (result == null)
		{
			if (isSession)
			{
				isSession = false;
			}
			else if (isMsg)
			{
				isMsg = false;
			}
		}
		else
		{
			// Only connect code 0 together with HTTP 200 counts as a reached server; anything else
			// clears a flag the same way as a null result.
			if (result.getConnectCode() == 0
					&& result.getResposeCode() == HttpStatus.SC_OK)
			{
				// 网络连接正常，执行删除session或者msg
				if (result.getStatus() == 1)
				{
					int type = result.getTaskType();
					if (type == HttpTaskType.HTTPTYPE_INVITELIST)
					{
						// The first list element is the invite count. For example, [3] on the
						// friends tab sets count to 3, switches to the invite sub-tab and shows
						// "3" on the badge.
						List<Integer> inviteList = (List<Integer>) result
								.getObjectData();
						if (inviteList != null && inviteList.size() > 0)
						{
							count = inviteList.get(0);

							if (ActivityTools.getTabMainIndex() == 1
									&& count > 0)
							{
								setTopFourthTAB();
								requesCount.setVisibility(View.VISIBLE);
								requesCount.setText("" + count);
							}
						}
					}
					// 24: 离线删除会话，25: 离线删除消息
					else if (type == HttpTaskType.HTTPTYPE_DELETESESSION || type == HttpTaskType.HTTPTYPE_DELETEMSG)
					{
						List<FeedBackEntity> feedList = (List<FeedBackEntity>) result
								.getObjectData();
						// The stored id is cleared only when the server confirms the delete;
						// otherwise it stays in preferences and offlineDelete retries it on the
						// next connectivity change.
						if (feedList.get(0).getIssuccess())
						{
							SharedPreferences settings = getSharedPreferences(
									PREFS_NAME, Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							// Both the flag and the task type must match, so a session response
							// cannot clear a pending message id, and the reverse.
							if (isSession && type == HttpTaskType.HTTPTYPE_DELETESESSION)
							{
								isSession = false;
								// Writing null for a key in SharedPreferences removes that key, so
								// offlineDelete then reads null and skips it.
								editor.putString("SESSIONID", null);
							}
							else if (isMsg && type == HttpTaskType.HTTPTYPE_DELETEMSG)
							{
								isMsg = false;
								editor.putString("MSGID", null);
							}
							editor.commit();
						}
					}
				}
			}
			else
			{
				if (isSession)
				{
					isSession = false;
				}
				else if (isMsg)
				{
					isMsg = false;
				}
				Log.v("TAB", "网络错误，请稍后重试");
			}
		}

	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// The dialog field is reassigned for each known id; an id outside the three cases returns
		// whatever dialog was built last.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id)
		{
			case DIALOG_NOSDCARD:
				builder.setTitle(R.string.error);
				builder.setMessage(R.string.str_err_nosd);
				builder.setPositiveButton(R.string.bt_ok,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								// Clears every activity on the shared stack and then finishes this
								// one, closing the app when there is no usable storage.
								dialog.dismiss();
								ActivityStack stack = ActivityStack
										.getInstance();
								stack.clean();
								finish();

							}
						});
				dialog = builder.create();
				break;
			case DIALOG_EXIT:
				builder.setTitle(R.string.exittitle);
				builder.setMessage(R.string.exitapp);

				builder.setPositiveButton(R.string.bt_ok,
						new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Logout runs on its own thread with this activity as ILogOutBuildData.
						// The 500 ms sleep blocks the UI thread before the stack, services and
						// notification are torn down.
						new Thread(new IHttpLogOut(
								TabMainActivity.this, TabMainActivity.this)).start();

						try
						{
							Thread.sleep(500);
						}
						catch (InterruptedException e)
						{

							e.printStackTrace();
						}
						Log.d("tab","11111111111111111111111111");
						dialog.dismiss();
						ActivityStack stack = ActivityStack.getInstance();
						stack.clean();
						ActivityTools.clearList();
						ActivityTools.killService(mContext);
						// 取消通知栏
						ActivityTools.delenot(mContext);

						IFeedBackPoint.pingback(mContext, "base_exit");
					}

				});
				builder.setNegativeButton(R.string.bt_cancle,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						});
				dialog = builder.create();
				break;
			case DIALOG_OFFLINE:
				builder.setTitle(R.string.exittitle);
				builder.setMessage(R.string.offeline);
				builder.setPositiveButton(R.string.bt_ok,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								// Forced offline clears every stacked activity, returns to
								// LoginActivity, stops services and removes the notification.
								dialog.dismiss();
								ActivityStack stack = ActivityStack
										.getInstance();
								stack.clean();
								Intent intent = new Intent();
								intent.setClass(TabMainActivity.this,
										LoginActivity.class);
								startActivity(intent);
								ActivityTools.killService(mContext);
								ActivityTools.delenot(mContext);
							}
						});
				dialog = builder.create();
				break;
		}

		return dialog;
	}

	/**
	 * Must run after setContentView in onCreate; every setXxxTAB method and defaultBg dereferences
	 * these views.
	 */
	private void findViewByIds()
	{
		tabTitle = (TextView) findViewById(R.id.tab_title);

		recentRbtn = (RadioButton) findViewById(R.id.radio_button0);
		friendRbtn = (RadioButton) findViewById(R.id.radio_button1);
		cardRbtn = (RadioButton) findViewById(R.id.radio_button2);
		setRbtn = (RadioButton) findViewById(R.id.radio_button3);

		group = (RadioGroup) findViewById(R.id.top_radio);
		myFriendRbtn = (RadioButton) findViewById(R.id.top_radio_button0);
		findRbtn = (RadioButton) findViewById(R.id.top_radio_button1);
		nearRbtn = (RadioButton) findViewById(R.id.top_radio_button2);
		inviteRbtn = (RadioButton) findViewById(R.id.top_radio_button3);

		requesCount = (TextView) findViewById(R.id.requesCount);

	}

	/**
	 * Registers all eight tabs with the TabHost; switching is done only by tag through
	 * setCurrentTabByTag, never by position.
	 */
	private void initParam()
	{
		mContext = this;

		rencentIntent = new Intent(this, Recent.class);
		setIntent = new Intent(this, SetActivity.class);
		cardIntent = new Intent(this, CardActivity.class);
		friendIntent = new Intent(this, Friend.class);
		findIntent = new Intent(this, AddFriend.class);
		nearIntent = new Intent(this, NearPeopleActivity.class);
		inviteIntent = new Intent(this, InviteListActivity.class);

		tabHost = getTabHost();
		tabHost.addTab(tabHost
				.newTabSpec("recent_tab")
				.setIndicator(getString(R.string.recents))
				.setContent(rencentIntent));
		tabHost.addTab(tabHost.newTabSpec("friend_tab")
				.setIndicator(getString(R.string.myfriends))
				.setContent(friendIntent));
		tabHost.addTab(tabHost.newTabSpec("card_tab")
				.setIndicator(getString(R.string.namecard))
				.setContent(cardIntent));
		tabHost.addTab(tabHost.newTabSpec("set_tab")
				.setIndicator(getString(R.string.set)).setContent(setIntent));

		// The last four tabs are the sub-tabs shown under the friends tab, while the top radio
		// group is visible.
		tabHost.addTab(tabHost
				.newTabSpec("myfriend_tab")
				.setIndicator(getString(R.string.myfriends))
				.setContent(friendIntent));
		tabHost.addTab(tabHost
				.newTabSpec("findfiend_tab")
				.setIndicator(getString(R.string.findfriends))
				.setContent(findIntent));
		tabHost.addTab(tabHost
				.newTabSpec("near_tab")
				.setIndicator(getString(R.string.nearpeople))
				.setContent(nearIntent));
		tabHost.addTab(tabHost
				.newTabSpec("invite_tab")
				.setIndicator(getString(R.string.invitelist))
				.setContent(inviteIntent));
	}

	private void setListener()
	{
		// 第一层解决点击事件
		friendRbtn.setOnCheckedChangeListener(this);

		// 第二层解决点击事件
		findRbtn.setOnCheckedChangeListener(this);
		nearRbtn.setOnCheckedChangeListener(this);
		inviteRbtn.setOnCheckedChangeListener(this);
		myFriendRbtn.setOnCheckedChangeListener(this);

		recentRbtn.setOnCheckedChangeListener(this);
		setRbtn.setOnCheckedChangeListener(this);
		cardRbtn.setOnCheckedChangeListener(this);

	}

	private void defaultSelect()
	{
		// Reads the index stored by onCreate or onNewIntent; any value outside 0..3 leaves the
		// current selection unchanged.
		int index = ActivityTools.getTabMainIndex();
		ActivityTools.clearList();
		Log.v("TAB", "select : " + index);
		switch (index)
		{
			case 0:
				setFirstTAB();
				break;
			case 1:
				setSecondTAB();
				break;
			case 2:
				setThirdTAB();
				break;
			case 3:
				setFourthTAB();
				break;

			default:
				break;
		}
	}

	private void setFirstTAB()
	{
		// Each bottom-tab method stores its index before calling defaultBg, because defaultBg
		// reads that index to decide whether the top group is shown.
		ActivityTools.setTabMainIndex(0);
		tabHost.setCurrentTabByTag("recent_tab");
		defaultBg();

		if (!isNetError)
		{
			tabTitle.setText(R.string.recents);
		}

		recentRbtn.setChecked(true);
		// Disabling the active button stops a second tap on it; defaultBg re-enables all four
		// buttons, so this has to come after it.
		recentRbtn.setEnabled(false);

		cardRbtn.setEnabled(true);
		setRbtn.setEnabled(true);
		friendRbtn.setEnabled(true);
	}

	/**
	 * Does not switch the TabHost itself but delegates to a sub-tab. For example, count 2 opens
	 * the invite sub-tab, while count 0 requests a fresh invite list and opens my-friends.
	 */
	private void setSecondTAB()
	{
		ActivityTools.setTabMainIndex(1);
		defaultBg();

		friendRbtn.setEnabled(false);

		recentRbtn.setEnabled(true);
		cardRbtn.setEnabled(true);
		setRbtn.setEnabled(true);

		// 进入的判断点，只有出现红点的情况下，方才去执行逻辑判断
		if (count > 0)
		{
			setTopFourthTAB();
		}
		else
		{

			requestInviteList();
			ActivityTools.setEntrace(0);
			setTopFirstTAB();
		}

		if (!isNetError)
		{
			tabTitle.setText(R.string.myfriends);
		}
	}

	private void setThirdTAB()
	{
		ActivityTools.setTabMainIndex(2);
		// Shared by normal selection and by onCreate after registration; in the registration case
		// onResume later swaps the title to the success text.
		tabHost.setCurrentTabByTag("card_tab");
		defaultBg();

		cardRbtn.setChecked(true);
		cardRbtn.setEnabled(false);

		recentRbtn.setEnabled(true);
		setRbtn.setEnabled(true);
		friendRbtn.setEnabled(true);

		if (!isNetError)
		{
			tabTitle.setText(R.string.namecard);
		}
	}

	private void setFourthTAB()
	{
		ActivityTools.setTabMainIndex(3);
		tabHost.setCurrentTabByTag("set_tab");
		defaultBg();

		if (!isNetError)
		{
			tabTitle.setText(R.string.set);
		}

		setRbtn.setChecked(true);
		setRbtn.setEnabled(false);

		recentRbtn.setEnabled(true);
		cardRbtn.setEnabled(true);
		friendRbtn.setEnabled(true);
	}

	private void setTopFirstTAB()
	{
		// Sub-tab methods record their own sub-index in ActivityTools and keep the main friends
		// button disabled after defaultBg re-enables it.
		ActivityTools.setTabIndex(0);
		tabHost.setCurrentTabByTag("myfriend_tab");
		defaultBg();

		if (!isNetError)
		{
			tabTitle.setText(R.string.myfriends);
		}

		myFriendRbtn.setChecked(true);
		friendRbtn.setEnabled(false);
	}

	private void setTopSecondTAB()
	{
		ActivityTools.setTabIndex(1);
		tabHost.setCurrentTabByTag("findfiend_tab");
		defaultBg();

		if (!isNetError)
		{
			tabTitle.setText(R.string.findfriends);
		}

		findRbtn.setChecked(true);
		friendRbtn.setEnabled(false);
	}

	private void setTopThirdTAB()
	{
		ActivityTools.setTabIndex(2);
		tabHost.setCurrentTabByTag("near_tab");
		defaultBg();

		if (!isNetError)
		{
			tabTitle.setText(R.string.nearpeople);
		}

		nearRbtn.setChecked(true);
		friendRbtn.setEnabled(false);
	}

	private void setTopFourthTAB()
	{
		ActivityTools.setTabIndex(3);
		// Also sets the main index to 1 so that defaultBg keeps the top group and badge visible
		// when this is reached from taskComplete or setSecondTAB.
		ActivityTools.setTabMainIndex(1);

		tabHost.setCurrentTabByTag("invite_tab");
		defaultBg();

		if (!isNetError)
		{
			tabTitle.setText(R.string.invitelist);
		}

		inviteRbtn.setChecked(true);
		friendRbtn.setEnabled(false);
	}

	private void defaultBg()
	{
		// Index 1 shows the top sub-tab group, and the badge too when count is positive; any other
		// index hides both. All bottom buttons are then re-enabled for the caller to disable one.
		if (ActivityTools.getTabMainIndex() == 1)
		{
			group.setVisibility(View.VISIBLE);
			if (count > 0)
			{
				requesCount.setVisibility(View.VISIBLE);
			}

		}
		else
		{
			group.setVisibility(View.GONE);
			requesCount.setVisibility(View.GONE);

		}

		recentRbtn.setEnabled(true);
		friendRbtn.setEnabled(true);
		cardRbtn.setEnabled(true);
		setRbtn.setEnabled(true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Only the newly checked button acts; the unchecked callback from the previously selected
		// radio button is ignored.
		if (isChecked)
		{
			switch (buttonView.getId())
			{
				case R.id.top_radio_button0:
					setTopFirstTAB();
					// Entering my-friends from its own top button records entrance 1 and sends a
					// pingback; the automatic selection in setSecondTAB records entrance 0
					// instead.
					ActivityTools.setEntrace(1);
					IFeedBackPoint.pingback(mContext, "tab_myfriend_in");
					break;
				case R.id.top_radio_button1:
					setTopSecondTAB();
					break;
				case R.id.top_radio_button2:
					setTopThirdTAB();
					break;
				case R.id.top_radio_button3:
					setTopFourthTAB();
					break;
				case R.id.radio_button0:
					setFirstTAB();
					break;
				case R.id.radio_button1:
					setSecondTAB();
					break;
				case R.id.radio_button2:
					setThirdTAB();
					break;
				case R.id.radio_button3:
					setFourthTAB();
					break;

				default:
					break;
			}
		}

	}

	/**
	 * Fetches the recognizer from the application object and destroys it off the UI thread when
	 * one exists.
	 */
	class IflyDestroy extends AsyncTask<Object, String, String>
	{
		@Override
		protected String doInBackground(Object... params)
		{
			appplication = (FreeTalkApplication) getApplicationContext();
			recognizer = appplication.getRecognizer();
			if (recognizer != null)
			{
				recognizer.destory();
			}
			return null;
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back shows the exit confirmation instead of finishing the activity, and returning
			// true consumes the key.
			showDialog(DIALOG_EXIT);
			try
			{
				String fsPath = Environment.getExternalStorageDirectory()
						.getPath();
				File fpath = new File(fsPath + "/TalkTalk/audio/temp");
				// Removes the temporary audio folder on external storage; any failure, including
				// missing storage, is ignored.
				DeleteFiles.DelFile(fpath);
			}
			catch (Exception e)
			{
			}

			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/***************************** 网络处理程序 *********************************/


	private void requestInviteList()
	{

		// Parameters are added in a fixed order: task type, connection type, URL, then the form
		// fields. The delete requests below use the same order, and the result arrives in
		// taskComplete.
		BaseParserInterface httpDataInviteList = new HttpDataInviteSize();

		TaskParam taskParamRegister = new TaskParam();
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		list.add(new BasicNameValuePair("userId", ActivityTools
				.getUserId(mContext)));
		// INVITE_LIST_GET
		taskParamRegister.addParam(HttpTaskType.HTTPTYPE_INVITELIST);
		taskParamRegister.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
		// INVITE_LIST_GET_URL
		taskParamRegister.addParam("https://api.chatservice.example/a/app/talkbox/getAllAddFriendReqs.do");
		taskParamRegister.addParam(list);

		new HttpTaskQueue(mContext, taskParamRegister, httpDataInviteList)
				.execute();

	}

	private void requestDeleteSession(String sessionId)
	{
		// The flag is set before sending so taskComplete can match the response and clear the
		// stored session id.
		isSession = true;
		BaseParserInterface httpDataDeleteSession = new HttpDataFeedBack();

		TaskParam taskParamRegister = new TaskParam();
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		list.add(new BasicNameValuePair("sessionId", sessionId));

		String strUserID = ActivityTools.getUserId(mContext);
		list.add(new BasicNameValuePair("userId", strUserID));

		// DELETE_SESSION
		taskParamRegister.addParam(HttpTaskType.HTTPTYPE_DELETESESSION);
		taskParamRegister.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
		// DELETE_SESSION_URL
		taskParamRegister.addParam("https://api.chatservice.example/a/app/talkbox/removeSession.do");
		taskParamRegister.addParam(list);

		new HttpTaskQueue(mContext, taskParamRegister, httpDataDeleteSession)
				.execute();
	}

	// 删除timeline的请求
	private void requestDeleteMsg(String msgId)
	{
		// Ids "MSC" and "temp" are never sent; the stored message id is cleared locally and the
		// pending flag reset.
		if (!msgId.equals("MSC") && !msgId.equals("temp"))
		{
			isMsg = true;
			BaseParserInterface httpDataDeleteMsg = new HttpDataFeedBack();

			TaskParam taskParamRegister = new TaskParam();
			List<NameValuePair> list = new ArrayList<NameValuePair>();

			String strUserID = ActivityTools.getUserId(mContext);
			list.add(new BasicNameValuePair("userId", strUserID));
			list.add(new BasicNameValuePair("messageId", msgId));

			taskParamRegister.addParam(HttpTaskType.HTTPTYPE_DELETEMSG);
			taskParamRegister.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
			taskParamRegister.addParam("https://api.chatservice.example/a/app/talkbox/removeMsg.do");
			taskParamRegister.addParam(list);

			new HttpTaskQueue(mContext, taskParamRegister, httpDataDeleteMsg)
					.execute();
		}
		else
		{
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("MSGID", null);
			editor.commit();
			isMsg = false;

		}

	}

	private void offlineDelete()
	{

		// Reads the ids saved for deletes that could not be sent; when both are present, both
		// requests go out in the same pass.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String sid = settings.getString("SESSIONID", null);
		if (sid != null && !sid.equals(""))
		{
			Log.v("TAB", "离线删除会话执行--sessionId :" + sid);
			requestDeleteSession(sid);
		}
		String msgId = settings.getString("MSGID", null);
		if (msgId != null && !msgId.equals(""))
		{
			Log.v("TAB", "离线删除消息执行--megId :" + msgId);
			requestDeleteMsg(msgId);
		}
	}

	public class ConnectionChangeReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Counts as offline only when both mobile and Wi-Fi are absent or disconnected; either
			// one connected takes the online branch.
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetworkInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetworkInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// 没有移动网络（或WLAN）的设备上对应的 NetworkInfo 为 null
			if ((mobNetworkInfo == null || !mobNetworkInfo.isConnected())
					&& (wifiNetworkInfo == null || !wifiNetworkInfo.isConnected()))
			{
				Log.d("TabMain", "网络监控到网络状态异常++++++++++++++++++++++++++");
				isNetError = true;
				myHandler.sendEmptyMessage(NET_DISABLE);

			}
			else
			{
				// Going online replays offline deletes, uploads queued audio, sends read receipts
				// and then restores the title through myHandler.
				offlineDelete();
				// 在状态正常的情况下，发送
				Log.d("TabMain", "网络监控到网络状态正常++++++++++++++++++++++++++");
				isNetError = false;

				String userid = ActivityTools.getUserId(mContext);

				DBOperatorInterfaceLogin mDbs = DBFactoryLogin.NewDbOperator(mContext);
				String dbRecognizer = mDbs.queryTranslation();
				mDbs.close();

				String settingRecognizer;
				// A stored translation value of "1" passes "true" to the upload task; any other
				// value, including null, passes "false".
				if ("1".equals(dbRecognizer))
				{
					settingRecognizer = "true";
				}
				else
				{
					settingRecognizer = "false";
				}
				UploadAMRTask sendMsgAsyncTask = new UploadAMRTask(mContext);
				Log.d("UploadAMRTask", "TabMainActity发送离线消息！");
				sendMsgAsyncTask.execute("false", settingRecognizer, userid);

				SendReadAsyncTask sendReadAsyncTask = new SendReadAsyncTask();
				sendReadAsyncTask.execute(mContext, userid);
				myHandler.sendEmptyMessage(NET_ENABLE);

			}
		}
	}

	/**
	 * Created on the UI thread, so receiver callbacks post here to change tabTitle; the null
	 * checks cover a broadcast arriving before findViewByIds has run.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case NET_DISABLE:
					if (tabTitle != null)
					{
						tabTitle.setText(R.string.networkdisenabled);
					}
					break;
				case NET_ENABLE:
					if (tabTitle != null)
					{
						// 判断当前所在的页面，进行不同的提示
						int index = ActivityTools.getTabMainIndex();
						switch (index)
						{
							case 0:
								tabTitle.setText(R.string.recents);
								break;
							case 1:
								tabTitle.setText(R.string.myfriends);
								break;

							case 2:
								tabTitle.setText(R.string.namecard);
								break;
							case 3:
								tabTitle.setText(R.string.set);
								break;

							default:
								break;
						}

					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	// 监听是否被迫下线的广播，如果收到，将关闭所有的service，让application停止，
	public class ForceLine extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.v("service", "接收到被迫下线广播");
			// The forced-offline dialog drives the teardown and the return to login.
			showDialog(DIALOG_OFFLINE);
		}

	}

	public class UpdateInviteCount extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// remove the count number
			count--;
			int num = intent.getIntExtra("count", 0);
			String flag = intent.getStringExtra("flag");
			if (flag != null && flag.equals("true"))
			{
				count = num;
			}
			if (count <= 0)
			{
				requesCount.setVisibility(View.GONE);
			}
			else
			{
				int length = String.valueOf(count).length();
				if (length < 2)
				{
					requesCount.setText("" + count);
				}
				else if (length >= 2 && length < 3)
				{
					// A two-digit count switches the badge to the wider background; a one-digit
					// count keeps whatever background is already set.
					requesCount.setBackgroundResource(R.drawable.reddot_big);
					requesCount.setText("" + count);
				}
				else
				{
					requesCount.setBackgroundResource(R.drawable.reddot_big);
					requesCount.setText("99+");
				}

			}

		}
	}

	// 通知 本地通知栏处理的 接收广播
	final String BROADCAST = "com.talktalk.action.invite";
	/**
	 * Action broadcast by the service and handled by UpdateReceiver.
	 */
	final String SERVICE_BROADCAST = "so.talktalk.tt.service";

	private UpdateInviteCount updateInviteCount;

	/**
	 * BroadcastReceiverTaskListener callbacks are no-ops in this activity.
	 */
	@Override
	public void onPreReceiver()
	{

	}

	@Override
	public void onAfterReceiverNotEqualsSessionID()
	{

	}

	@Override
	public void onAfterReceiverEqualsSessionID()
	{

	}

	@Override
	public void onAfterReceiverAddMSG(
			SessionImageAndText sessionImageAndTextAdd)
	{

	}

	private void registerReceiver()
	{

		// 网络监听
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// New receiver instances are created on each call and overwrite the fields, so
		// unRegisterReceiver removes the ones registered on the latest resume.
		mReceiver = new ConnectionChangeReceiver();
		registerReceiver(mReceiver, filter);

		// 监听组好友的通知栏广播
		IntentFilter mFilter = new IntentFilter(BROADCAST);
		updateInviteCount = new UpdateInviteCount();
		registerReceiver(updateInviteCount, mFilter);

		// 被迫下线
		IntentFilter nFilter = new IntentFilter(FORCED_OFFLINE);
		forceLine = new ForceLine();
		registerReceiver(forceLine, nFilter);

		receiver = new UpdateReceiver();
		IntentFilter serviceFilter = new IntentFilter();
		serviceFilter.addAction(SERVICE_BROADCAST);
		registerReceiver(receiver, serviceFilter);



		Intent service = new Intent(
				TabMainActivity.this,
				UpdateService.class);
		// Both connection callbacks do nothing; the binding is made through the application
		// context with BIND_AUTO_CREATE and is repeated on every resume.
		ServiceConnection serviceConn = new ServiceConnection() {
			/**
			 * 服务连接成功时由系统调用。
			 */
			@Override
			public void onServiceConnected(ComponentName className,
										   IBinder service) {
			}

			/**
			 * 与服务的连接意外断开时由系统调用。
			 */
			@Override
			public void onServiceDisconnected(ComponentName className) {
			}
		};
		// 绑定更新服务
		getApplicationContext().bindService(
				service, serviceConn,
				BIND_AUTO_CREATE);
	}

	private ConnectionChangeReceiver mReceiver;
	private ForceLine forceLine;
	private UpdateReceiver receiver;

	private void unRegisterReceiver()
	{
		unregisterReceiver(mReceiver);
		unregisterReceiver(forceLine);
		unregisterReceiver(updateInviteCount);
		unregisterReceiver(receiver);
	}

	class UpdateReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{

			Log.d("TAB", "TAB广播接收者接收到Service发布的广播的数据");
			String strToken;
			// Reads the current token from the database on every broadcast rather than using the
			// static fields.
			DBOperatorInterfaceLogin mDb = DBFactoryLogin.NewDbOperator(mContext);
			RegisterEntity registEntity = mDb.readRegisterInfos();
			strToken = registEntity.getToken();
			mDb.close();
			String strUserID = ActivityTools.getUserId(mContext);

			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			AudioManager audioManager = (AudioManager) TabMainActivity.this
					.getSystemService(Context.AUDIO_SERVICE);

			// Passes the user id, the literal session marker, the count argument, the token and
			// this page's tag to BroadcastReceiverTask, with this activity as its listener.
			new BroadcastReceiverTask(TabMainActivity.this, intent,
					mNotificationManager, audioManager,
					TabMainActivity.this, null)
					.execute(strUserID,
							"NOSESSIONID",
							"20",
							strToken, "TabMainActivity");
		}

	}

	/**
	 * Supplies the form fields for the logout request started by the exit dialog; it returns null
	 * unless both the user id and the token read in onResume are non-empty.
	 */
	@Override
	public List<NameValuePair> buildLogoutData() {
		System.out.println("TabMainActivity  =============strUserId:"+strUserId);
		List<NameValuePair> list = null;
		if(!TextUtils.isEmpty(strUserId) && !TextUtils.isEmpty(STR_TOKEN)){
			list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("userId", strUserId));// 用户id
			list.add(new BasicNameValuePair("token", STR_TOKEN));// token
		}
		return list;
	}
}

/*
 * Shows the members of a group chat session in a grid and lets the user invite more people, go
 * back to the session, or leave the group. loadData reads the session id and the comma-separated
 * member ids from the launching intent, drops the current user's id, loads the other members from
 * the local database, and fills the title, the remaining-capacity notice and the grid adapter.
 * Leaving the group posts a request with requestExitGroup; taskComplete handles the reply, deletes
 * the local recent-session record and returns to the main tabs.
 */
package so.talktalk.android.softclient.talktalk.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import so.talktalk.android.softclient.framework.activity.BaseActivity;
import so.talktalk.android.softclient.framework.entity.BaseEntity;
import so.talktalk.android.softclient.framework.http.HttpTaskQueue;
import so.talktalk.android.softclient.framework.parser.BaseParserInterface;
import so.talktalk.android.softclient.framework.parser.TaskParam;
import so.talktalk.android.softclient.framework.pingback.IFeedBackPoint;
import so.talktalk.android.softclient.framework.util.BaseUtil;
import so.talktalk.android.softclient.login.parser.HttpTaskType;
import so.talktalk.android.softclient.talktalk.adapter.GroupManageAdapter;
import so.talktalk.android.softclient.talktalk.db.DBFactory;
import so.talktalk.android.softclient.talktalk.db.DBOperatorInterface;
import so.talktalk.android.softclient.talktalk.entitiy.FeedBackEntity;
import so.talktalk.android.softclient.talktalk.entitiy.UserEntity;
import so.talktalk.android.softclient.talktalk.parser.HttpDataFeedBack;
import so.talktalk.android.softclient.talktalk.util.ActivityTools;
import so.talktalk.android.softclient.talktalk.util.SplitString;
import so.talktalk.tt.R;

/**
 * @category 会话中的群组管理界面
 */
public class GroupManage extends BaseActivity {
	private Handler mHandler; // handler to deal with message
	private GridView gridView;
	private List<String> userIDList; // 群组成员列表
	private List<UserEntity> userList;
	private ImageButton btnExit;
	private Button btnOk;
	private TextView title, notice;
	private Context mContext = this;
	private static final String TAG = "GroupManage";
	private DBOperatorInterface mDb;
	private GroupManageAdapter adapter;
	/**
	 * userId holds the raw comma-separated member id string from the intent; userName is built up
	 * by setTitle and is also passed back to Session as the session name.
	 */
	private String strSessionID, userId, myID, userName = "";
	/**
	 * screenWidth is passed to the adapter; 480 is only used if
	 * onCreate has not measured the display yet.
	 */
	private int num = 0, screenWidth = 480;
	/**
	 * Group size limit used only by setNotice to work out how many more members can be added.
	 */
	private static final int MAXPEOPLE = 100;
	private ProgressDialog pdGroupSession;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set, so this comes
		// before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题栏
		setContentView(R.layout.moresessionlist);
		DisplayMetrics dim = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dim);
		// Measured before super.onCreate, so the real width is ready for the adapter built in
		// loadData.
		screenWidth = dim.widthPixels;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		// Cancels any exit-group progress dialog still showing when the screen leaves the
		// foreground.
		if (pdGroupSession != null) {
			pdGroupSession.cancel();
		}

		IFeedBackPoint.pingback(this, "click_backgroup", 1);
		super.onPause();
	}

	@Override
	public void initParam() {

	}

	@Override
	public void findViewByIds() {

		gridView = (GridView) findViewById(R.id.gridview);
		btnExit = (ImageButton) findViewById(R.id.btnExit);
		title = (TextView) findViewById(R.id.textViewTitle);
		notice = (TextView) findViewById(R.id.notice);
		btnOk = (Button) findViewById(R.id.moresessionlist_btnOK);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// loadData posts through this handler, so findViewByIds must run before loadData.
		mHandler = new Handler();
	}

	@Override
	public void setButtonListener() {
		btnExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setTitle(R.string.exittitle);
				alert
						.setMessage(R.string.exitgroup)
						.setPositiveButton(
								"退出",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										// Cancelable indeterminate dialog; it is cancelled again
										// in onPause.
										pdGroupSession = ProgressDialog.show(
												GroupManage.this, "",
												"正在退出群组...", true, true);
										requestExitGroup();
									}
								})
						.setNegativeButton(
								"取消",
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the first grid cell acts (it opens the invite screen with the same session
				// and member ids); taps on other cells do nothing.
				if (position == 0) {
					Intent intent = new Intent(GroupManage.this,
							InviteActivity.class);
					intent.putExtra("sessionid", strSessionID);
					intent.putExtra("userid", userId);
					startActivity(intent);
					GroupManage.this.finish();
					IFeedBackPoint
							.pingback(mContext, "click_addgroup", 1);
				}
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				backSeesion();
			}
		});

	}

	@Override
	public void loadData() {
		// Posted to the main-thread handler, so the setup below runs after the current message
		// completes instead of inline.
		mHandler.post(new Runnable() {

			public void run() {
				Intent intent = getIntent();
				strSessionID = intent.getStringExtra("sessionid");
				userId = intent.getStringExtra("userid");

				// num comes from SplitString and is used as the member count in both the notice
				// and the title, not from the size of userIDList.
				num = SplitString.splitStr(userId);
				Log.v(TAG, "strSessionID is: " + strSessionID + ", userID is : "
						+ userId);
				myID = ActivityTools.getUserId(mContext);
				Log.v(TAG, "my id is: " + myID);
				userIDList = splitStr(userId);
				// The current user is removed so the grid and title list only the other members.
				userIDList.remove(myID);
				userList = getGroupInfo(userIDList);
				// setNotice and setTitle both depend on num and userList, so they must follow the
				// two lines above.
				setNotice();
				setTitle();
				adapter = new GroupManageAdapter(GroupManage.this, userList,
						num, screenWidth);
				gridView.setAdapter(adapter);
			}
		});
	}

	/**
	 * @category 设置标题名字
	 */
	private void setTitle() {
		// Each name gets a leading comma, which the substring below strips; names A and B with num
		// 3 give "A,B(3)".
		for (int i = 0; i < userList.size(); i++) {
			userName += "," + userList.get(i).getName();
		}
		// With no members the string is set to a single comma, so the substring leaves an empty
		// name before the count.
		if (userList.size() == 0) {
			userName = ",";
		}

		userName = userName.substring(1);
		userName += "(" + num + ")";
		title.setText(userName);
	}

	/**
	 * @category 设置提示语
	 */
	private void setNotice() {
		// Example: num 98 gives count 2 and the "can add 2 more" text; num 100 or more gives the
		// limit-reached text.
		int count = MAXPEOPLE - num;
		String topText = "";
		if (count <= 0) {
			topText = "您的群组已经达到100人上限";
		} else {
			topText = "您还可以添加" + count + "名好友（好友上限100人）";
		}
		notice.setText(topText);
	}

	/**
	 * @category 通过群组中成员的id得到群组列表信息
	 */
	private List<UserEntity> getGroupInfo(List<String> idList) {
		// Opens a fresh database operator for each lookup and closes it once the users are read.
		mDb = DBFactory.NewDbOperator(mContext);
		List<UserEntity> userEntityList = mDb.getUsers(idList);
		mDb.close();
		return userEntityList;
	}

	/**
	 * @category 返回会话界面
	 */
	private void backSeesion() {
		Intent intent = new Intent(this, Session.class);
		intent.putExtra("sessionid", strSessionID);
		intent.putExtra("userid", userId);
		// userName already carries the "(num)" suffix added by setTitle.
		intent.putExtra("name", userName);
		startActivity(intent);
		finish();
	}

	/**
	 * 请求退出群组
	 */
	private void requestExitGroup() {

		BaseParserInterface httpFeedback = new HttpDataFeedBack();
		TaskParam taskParamRegister = new TaskParam();
		List<NameValuePair> listparams = new ArrayList<NameValuePair>();

		// The request is sent as the current user's id plus the session id.
		listparams.add(new BasicNameValuePair("userId", myID));
		listparams.add(new BasicNameValuePair("sessionId", strSessionID));

		// Task type, HTTP method, URL and parameters are added in this sequence; the reply is
		// matched in taskComplete by HTTPTYPE_EXITGROUP.
		taskParamRegister
				.addParam(HttpTaskType.HTTPTYPE_EXITGROUP);
		taskParamRegister.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
		taskParamRegister
				.addParam("https://api.chatservice.example/a/app/talkbox/exitGroup.do");
		taskParamRegister.addParam(listparams);
		new HttpTaskQueue(mContext, taskParamRegister, httpFeedback).execute();

	}

	@Override
	public void taskComplete(BaseEntity result) {
		List<FeedBackEntity> fList;

		BaseUtil.logBaseEntity(result);
		// Both a zero connect code and HTTP 200 are required; any other combination is reported as
		// a timeout.
		if (result.getConnectCode() == 0 && result.getResposeCode() == HttpStatus.SC_OK) {

			// Other task types or a non-1 status skip the exit handling but still reach
			// super.taskComplete.
			if ((result.getStatus() == 1)
					&& (result.getTaskType() == HttpTaskType.HTTPTYPE_EXITGROUP)) {

				fList = (List<FeedBackEntity>) result.getObjectData();
				if (fList != null) {
					// Only the first feedback entry decides success.
					if (fList.get(0).getIssuccess()) {
						mDb = DBFactory.NewDbOperator(mContext);
						// The exit counts as done only if at least one local recent-session row
						// for this session was deleted; otherwise a failure toast is shown even
						// though the server accepted the exit.
						if (mDb.deleteRecentData(strSessionID) >= 1) {

							Intent intent = new Intent(this,
									TabMainActivity.class);
							startActivity(intent);
							finish();
							showToast("退出成功");
						} else {

							IFeedBackPoint.pingback(mContext,
									"click_exitgroup", 0);
							showToast("退出失败...");
						}
						mDb.close();
					} else {
						IFeedBackPoint.pingback(mContext,
								"click_exitgroup", 0);
						showToast("退出失败，请稍后重试...");
					}
				}
			}
			// Called only on the connected branch; timeouts do not reach the base class.
			super.taskComplete(result);
		} else {
			showToast("请求超时，退出失败...");
			IFeedBackPoint.pingback(mContext, "click_exitgroup", 0);
		}
	}

	/**
	 * @category Toast提示
	 */
	private void showToast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void releaseParam() {

	}

	/**
	 * @category 把逗号分隔的id字符串拆分为不重复的id列表，空字符串返回null
	 */
	private List<String> splitStr(String str) {
		List<String> strList = new ArrayList<String>();
		Set<String> set = new HashSet<String>();
		String string = str;
		Log.v(TAG, "切割字符串：" + string);
		if (!"".equals(string)) {

			while (string.contains(",")) {

				String id = string.substring(0, string.indexOf(","));
				string = string.substring(string.indexOf(",") + 1);
				set.add(id);
			}
			// Picks up the last id after the final comma; a trailing comma leaves nothing to add.
			if (!string.equals(""))
				set.add(string);

			Iterator<String> it = set.iterator();

			while (it.hasNext()) {
				strList.add(it.next().toString());
			}

			return strList;
		}
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the session screen instead of simply finishing; true is returned for
		// every key, so none reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backSeesion();
		}
		return true;
	}
}

/*
 * Lists the friend requests the user has received and lets them be accepted or rejected. Each
 * onResume POSTs for the request list, and replies are merged into inviteList by id, so fetching
 * again adds no duplicate rows. InviteAdapter's buttons call requestFeedback, which keeps applyId
 * and position in fields for taskComplete to read back. After the list changes, the pending count
 * is broadcast for the tab badge. Tapping a row opens FriendCardActivity with that person's
 * details.
 */
package so.talktalk.android.softclient.talktalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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
import so.talktalk.android.softclient.talktalk.adapter.InviteAdapter;
import so.talktalk.android.softclient.talktalk.entitiy.FeedBackEntity;
import so.talktalk.android.softclient.talktalk.entitiy.InviteEntity;
import so.talktalk.android.softclient.talktalk.parser.HttpDataFeedBack;
import so.talktalk.android.softclient.talktalk.parser.HttpDataInviteList;
import so.talktalk.android.softclient.talktalk.util.ActivityTools;
import so.talktalk.tt.R;

/**
 * 说明: 好友邀请列表，接受或拒绝别人的添加请求
 * 酷聊App客户端
 *
 */
public class InviteListActivity extends BaseActivity {
	private ListView inviteListView;
	private List<InviteEntity> inviteList;
	private InviteAdapter adapter;
	/**
	 * Placeholder until onCreate reads the real display width, which InviteAdapter receives in
	 * initParam.
	 */
	private int screenWidth = 480;
	private int position;
	/**
	 * Id of the request last answered through requestFeedback; taskComplete removes it from the
	 * shared id list.
	 */
	private String applyId = "";
	private ActivityStack stack;
	private final String TAG = "InviteListActivity";
	// TabMainActivity.UpdateInviteCount 接收，更新红点数字
	final String BROADCAST = "com.talktalk.action.invite";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		stack = ActivityStack.getInstance();
		// Pushed onto the ActivityStack singleton before anything else.
		stack.pushActivity(this);
		setContentView(R.layout.invitelist);
		DisplayMetrics dim = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dim);
		screenWidth = dim.widthPixels;
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate..............");
	}

	@Override
	public void findViewByIds() {
		inviteListView = (ListView) findViewById(R.id.inviteList);
	}

	@Override
	public void initParam() {
		// 解析器跳过idList中已有的id，新建的列表为空，所以idList也从空开始
		ActivityTools.clearList();
		inviteList = new ArrayList<InviteEntity>();
		adapter = new InviteAdapter(this, inviteList, screenWidth);
		inviteListView.setAdapter(adapter);
	}

	@Override
	public void loadData() {
	}

	@Override
	public void releaseParam() {
	}

	@Override
	public void setButtonListener() {
		inviteListView.setOnItemClickListener(new ItemClickListener());
	}

	@Override
	protected void onResume() {
		// Reset to this activity before the request, because the request and its toasts use
		// mContext.
		mContext = this;
		requestInviteList();
		Log.v(TAG, "onResume..............");
		IFeedBackPoint.pingback(InviteListActivity.this, "tab_invitelist_in", 1, 0);
		super.onResume();
	}

	@Override
	protected void onPause() {
		IFeedBackPoint.pingback(InviteListActivity.this, "tab_invitelist_out");
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is never called and every key returns false, so the default back
		// handling does not run in this activity.
		return false;
	}

	@Override
	public void taskComplete(BaseEntity taskEntity) {
		BaseUtil.logBaseEntity(taskEntity);
		int type = taskEntity.getTaskType();
		// Both the connection code and the HTTP status must succeed before any reply data is read.
		if ((taskEntity.getConnectCode() == 0)&&(taskEntity.getResposeCode() == HttpStatus.SC_OK)) {
			Log.v(TAG, "result.getStatus: " + taskEntity.getStatus());
			if (type == HttpTaskType.HTTPTYPE_INVITELIST) {
				if (taskEntity.getStatus() == 1) {
					// Data from HttpDataInviteList; a null list leaves the rows as they are, but
					// the count is still broadcast.
					List<InviteEntity> tempList = (List<InviteEntity>) taskEntity.getObjectData();
					if (tempList != null) {
						// idList被TabMainActivity清空后会再次收到已显示的请求，按id去重
						for (InviteEntity entity : tempList) {
							if (indexOfId(entity.getId()) < 0) {
								inviteList.add(entity);
							}
						}
						adapter.notifyDataSetChanged();
					}
					sendInviteCount();
				}
			} else if (type == HttpTaskType.HTTPTYPE_REQUESTFEEDBACK) {
				List<FeedBackEntity> fList = (List<FeedBackEntity>) taskEntity.getObjectData();
				// The position check guards against a list that has shrunk since the button was
				// pressed.
				if (taskEntity.getStatus() == 1 && fList != null && fList.size() > 0
						&& fList.get(0).getIssuccess() && position < inviteList.size()) {
					// 停止按钮动画并移除该行
					adapter.Refresh(position);
					// Keeps the shared id list in step with the rows still shown.
					ActivityTools.removeIdfromList(applyId);
					sendInviteCount();
				} else {
					Log.e(TAG, "处理邀请失败.....");
					adapter.stopDownloadAnimation();
				}
			}
			// The base class sees only replies that arrived with a good connection and HTTP
			// status.
			super.taskComplete(taskEntity);
		} else {
			Log.v(TAG, "网络错误，请稍后重试");
			// A failed list fetch stays silent. A failed accept or reject stops the button
			// animation and shows a toast.
			if (type == HttpTaskType.HTTPTYPE_REQUESTFEEDBACK) {
				adapter.stopDownloadAnimation();
				Toast.makeText(mContext, getString(R.string.http_parser_networkError), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Linear search by id; returns the index, or -1 when no row has that id.
	 */
	private int indexOfId(String id) {
		for (int i = 0; i < inviteList.size(); i++) {
			if (inviteList.get(i).getId().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 通知TabMainActivity当前未处理的邀请数
	 */
	private void sendInviteCount() {
		Intent intent = new Intent(BROADCAST);
		// The count is the list size after the change, e.g. 3 rows left after one of 4 is
		// answered. flag is always "true".
		intent.putExtra("count", inviteList.size());
		intent.putExtra("flag", "true");
		sendBroadcast(intent);
	}

	/**
	 * 获取收到的好友请求
	 */
	private void requestInviteList() {
		BaseParserInterface httpDataInviteList = new HttpDataInviteList();
		TaskParam taskParamRegister = new TaskParam();
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The request is keyed by the logged-in user's id from ActivityTools.
		list.add(new BasicNameValuePair("userId", ActivityTools.getUserId(mContext)));

		taskParamRegister.addParam(HttpTaskType.HTTPTYPE_INVITELIST);
		taskParamRegister.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
		taskParamRegister.addParam("https://api.chatservice.example/a/app/talkbox/getAllAddFriendReqs.do");
		taskParamRegister.addParam(list);
		new HttpTaskQueue(mContext, taskParamRegister, httpDataInviteList).execute();
	}

	/**
	 * 接受("true")或拒绝("false")好友请求，InviteAdapter的按钮调用
	 */
	public void requestFeedback(String applyId, String accept, int position) {
		// Saved for taskComplete. Each call replaces the previous values, so the reply is matched
		// to the latest call.
		this.applyId = applyId;
		this.position = position;
		BaseParserInterface httpFeedback = new HttpDataFeedBack();
		TaskParam taskParamRegister = new TaskParam();
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("userId", ActivityTools.getUserId(mContext)));
		list.add(new BasicNameValuePair("applyId", applyId));
		list.add(new BasicNameValuePair("accept", accept));

		taskParamRegister.addParam(HttpTaskType.HTTPTYPE_REQUESTFEEDBACK);
		taskParamRegister.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
		taskParamRegister.addParam("https://api.chatservice.example/a/app/talkbox/replyAddFriendReq.do");
		taskParamRegister.addParam(list);
		new HttpTaskQueue(mContext, taskParamRegister, httpFeedback).execute();
	}

	//点击列表项打开对方名片
	class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Ignores taps on positions with no request behind them.
			if ((inviteList == null) || (position >= inviteList.size())) {
				return;
			}
			InviteEntity entity = inviteList.get(position);

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("id", entity.getId());
			bundle.putString("userName", entity.getName());
			// The row position travels as a string.
			bundle.putString("index", String.valueOf(position));
			bundle.putString("status", entity.getStatus());
			bundle.putString("headUrl", entity.getHeadUrl());
			bundle.putString("sn", entity.getSn());
			bundle.putString("gender", entity.getGender());
			// Labels which list the card was opened from.
			bundle.putString("type", "邀请列表");

			intent.putExtras(bundle);
			intent.setClass(mContext, FriendCardActivity.class);
			startActivity(intent);
		}

	}
}

/*
 * Shows nearby users in pages of PAGE_SIZE, fetched by POST with the user's last known
 * coordinates. Each onResume calls startHttpTask_updateLocation, resets to page 0 and reloads.
 * Stopping a scroll at the bottom requests the next page, but only while the last page came back
 * full. index, count, nEntitiesList and the adapter's complete flag are shared between the scroll
 * callbacks and taskComplete. Rows open FriendCardActivity. After the card, onResume can send an
 * add request for the remembered friendId and position.
 */
package so.talktalk.android.softclient.talktalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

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
import so.talktalk.android.softclient.framework.util.PushSharePreference;
import so.talktalk.android.softclient.login.parser.HttpTaskType;
import so.talktalk.android.softclient.talktalk.adapter.NearPeopleAdapter;
import so.talktalk.android.softclient.talktalk.entitiy.FeedBackEntity;
import so.talktalk.android.softclient.talktalk.entitiy.LocationEntitiy;
import so.talktalk.android.softclient.talktalk.entitiy.NearEntity;
import so.talktalk.android.softclient.talktalk.parser.HttpDataFeedBack;
import so.talktalk.android.softclient.talktalk.parser.HttpDataNearPeople;
import so.talktalk.android.softclient.talktalk.util.ActivityTools;
import so.talktalk.android.softclient.talktalk.util.LocationUtils;
import so.talktalk.tt.R;

/**
 * 说明: 附近的人
 * 酷聊App客户端
 *
 */
public class NearPeopleActivity extends BaseActivity implements AbsListView.OnScrollListener{
	private ListView nearList;
	private View notfindLayout;
	private List<NearEntity> nEntitiesList;
	private NearPeopleAdapter adapter;
	/**
	 * One past the last visible row, kept up to date by onScroll.
	 */
	private int lastItem = 0;
	private static final int PAGE_SIZE = 20;
	/**
	 * Size of the last page received. Failures and empty replies set it to 0, which stops paging
	 * until a refresh.
	 */
	private int count = 0;
	private int screenWidth = 480;
	/**
	 * Page number sent as "index"; 0 means refresh.
	 */
	private int index = 0;
	private final String TAG = "NearPeopleActivity";
	/**
	 * Row position read back from the preference when returning from a card.
	 */
	int mPosition = -1;
	private ActivityStack stack;
	/**
	 * Row whose add request is pending; taskComplete refreshes that row.
	 */
	private int position;
	PushSharePreference preference;
	/**
	 * Set on each row tap. It lives on this instance, so it is still there when the user returns
	 * from the card.
	 */
	String friendId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		stack = ActivityStack.getInstance();
		stack.pushActivity(this);
		setContentView(R.layout.nearpeople);
		DisplayMetrics dim = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dim);
		screenWidth = dim.widthPixels;
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate..............");
	}

	@Override
	public void findViewByIds() {
		nearList = (ListView) findViewById(R.id.nearList);
		notfindLayout = findViewById(R.id.notfind_layout);
	}

	@Override
	public void initParam() {
		// 列表对象始终不变，翻页时追加，刷新时清空后重填
		nEntitiesList = new ArrayList<NearEntity>();
		adapter = new NearPeopleAdapter(this, nEntitiesList, screenWidth);
		nearList.setAdapter(adapter);
	}

	@Override
	public void loadData() {
	}

	@Override
	public void releaseParam() {
	}

	@Override
	public void setButtonListener() {
		nearList.setOnScrollListener(this);
		nearList.setOnItemClickListener(new ItemClickListener());
	}

	@Override
	protected void onResume() {
		mContext = this;
		preference = new PushSharePreference(this);

		// 从名片页点了"加为好友"回来时，补发添加请求
		if(!preference.getHasGoneToFriendPage().equals("no")){
			preference.removeHasGoneToFriendPage();

			if (!preference.getHasGoneToAddFriend().equals("no")) {
				// The stored value is the row position as text, e.g. "3" for the fourth row.
				mPosition = Integer.parseInt(preference.getHasGoneToAddFriend());
				preference.removeHasGoneToAddFriend();
				requestAddFriend(friendId,mPosition);
			}
		}
		// 每次进入先上传自己的位置，再从第一页刷新附近的人
		index = 0;
		notfindLayout.setVisibility(View.GONE);
		// Marks a load in progress; taskComplete sets it back to true for every near-people reply,
		// failures included.
		adapter.setComplete(false);
		adapter.notifyDataSetChanged();
		startHttpTask_updateLocation();
		requestNearPeopleList();
		Log.v(TAG, "onResume..............");
		IFeedBackPoint.pingback(NearPeopleActivity.this, "tab_nearpeople_in", 1, 0);
		super.onResume();
	}

	@Override
	protected void onPause() {
		IFeedBackPoint.pingback(NearPeopleActivity.this, "tab_nearpeople_out");
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void taskComplete(BaseEntity taskEntity) {
		BaseUtil.logBaseEntity(taskEntity);
		int type = taskEntity.getTaskType();
		// 上传位置的结果不需要处理
		if (type == HttpTaskType.HTTPTYPE_UPDATELOCATION) {
			return;
		}
		if (type == HttpTaskType.HTTPTYPE_NEARPEOPLE) {
			adapter.setComplete(true);
		}

		if ((taskEntity.getConnectCode() == 0)&&(taskEntity.getResposeCode() == HttpStatus.SC_OK)) {
			Log.v(TAG, "result.getStatus: " + taskEntity.getStatus());
			if(taskEntity.getStatus() == 1){
				if (type == HttpTaskType.HTTPTYPE_NEARPEOPLE) {
					List<NearEntity> tempList = (List<NearEntity>) taskEntity.getObjectData();
					if (tempList == null) {
						// A null list from the parser is treated as an empty page, so no further
						// pages are requested.
						count = 0;
						Log.v(TAG, "解析异常.........");
					} else {
						count = tempList.size();
						Log.v(TAG, "服务器返回数据条数：" + count);
						// 第0页替换整个列表，之后的页追加
						if (index == 0) {
							nEntitiesList.clear();
						}
						// With page 0 returning 20 rows, the list holds 20 and count is 20, so
						// paging stays open. If page 1 then returns 7, the list holds 27 and count
						// is 7, which stops paging.
						nEntitiesList.addAll(tempList);
					}
				} else if (type == HttpTaskType.HTTPTYPE_ADDFRIEND) {
					List<FeedBackEntity> fList = (List<FeedBackEntity>) taskEntity
							.getObjectData();
					if (fList != null && fList.size() > 0) {
						// Only a successful reply for a row that still exists changes that row.
						if (fList.get(0).getIssuccess() && position < nEntitiesList.size()) {
							adapter.refresh(position);
						} else {
							Log.e(TAG, "邀请请求失败.....");
						}
					}
				}
			} else if (type == HttpTaskType.HTTPTYPE_NEARPEOPLE) {
				// A status other than 1 also ends paging.
				count = 0;
			}
			super.taskComplete(taskEntity);
		} else {
			Log.v(TAG, "网络错误，请稍后重试");
			if (type == HttpTaskType.HTTPTYPE_NEARPEOPLE) {
				// 停止继续翻页，直到下次刷新成功
				count = 0;
				IFeedBackPoint.pingback(this, "tab_nearpeople_in", 0, 0);
			}
		}

		if (type == HttpTaskType.HTTPTYPE_NEARPEOPLE) {
			// The empty view shows whenever the list is empty after a near-people reply, whether
			// it succeeded or failed.
			notfindLayout.setVisibility(nEntitiesList.size() == 0 ? View.VISIBLE : View.GONE);
		}
		// 重绘后添加按钮恢复原样（请求失败时停止其加载动画）
		adapter.notifyDataSetChanged();
	}

	//滚动停止且已到列表底部时加载下一页
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// An example: with 20 rows shown, the last one visible, scrolling idle and a full previous
		// page, page 1 is requested. A short page leaves count below PAGE_SIZE and blocks the next
		// one.
		if( adapter != null && (lastItem >= adapter.getCount())
				&& (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				&& (count >= PAGE_SIZE)){
			index ++;
			adapter.setComplete(false);
			adapter.notifyDataSetChanged();
			requestNearPeopleList();
			Log.v(TAG, "第["+index+"]页");
		}
	}

	//记录最后一个可见项的位置
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first visible 12 with 8 visible gives 20.
		lastItem = firstVisibleItem + visibleItemCount;
	}

	/**
	 * 请求附近的人，页码为index
	 */
	private void requestNearPeopleList(){
		// Without a stored location, both coordinates go out as empty strings.
		LocationEntitiy entitiy = LocationUtils.getLocation(mContext);
		String latitude = "";
		String longtitude = "";
		if (entitiy != null) {
			latitude = entitiy.getLat();
			longtitude = entitiy.getLng();
		}
		BaseParserInterface httpDataNearList = new HttpDataNearPeople();
		TaskParam taskParamRegister = new TaskParam();
		List<NameValuePair> listparams = new ArrayList<NameValuePair>();
		listparams.add(new BasicNameValuePair("id", ActivityTools.getUserId(mContext)));
		listparams.add(new BasicNameValuePair("latitude", latitude));
		listparams.add(new BasicNameValuePair("longtitude", longtitude));
		// Page number and page size; the server pages with these two values.
		listparams.add(new BasicNameValuePair("index", "" + index));
		listparams.add(new BasicNameValuePair("count", "" + PAGE_SIZE));

		taskParamRegister.addParam(HttpTaskType.HTTPTYPE_NEARPEOPLE);
		taskParamRegister.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
		taskParamRegister.addParam("http://api.chat.example/a/app/talkbox/nearbyUsers.do");
		taskParamRegister.addParam(listparams);
		HttpTaskQueue httpTaskRegister = new HttpTaskQueue(mContext, taskParamRegister, httpDataNearList);
		httpTaskRegister.execute();
	}

	//添加好友网络请求
	public void requestAddFriend(String friendId,int position) {
		// Saved so taskComplete can refresh the right row when the reply comes back.
		this.position = position;
		BaseParserInterface httpFeedback = new HttpDataFeedBack();
		TaskParam taskParamRegister = new TaskParam();
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("userId", ActivityTools.getUserId(mContext)));
		// Sends one id in the "friendIds" field.
		list.add(new BasicNameValuePair("friendIds", friendId));

		taskParamRegister.addParam(HttpTaskType.HTTPTYPE_ADDFRIEND);
		taskParamRegister.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
		taskParamRegister.addParam("http://api.chat.example/a/app/talkbox/applyAddFriends.do");
		taskParamRegister.addParam(list);
		HttpTaskQueue httpTaskRegister = new HttpTaskQueue(mContext,
				taskParamRegister, httpFeedback);
		httpTaskRegister.execute();
	}

	//点击列表项直接打开好友名片
	class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 加载中的底部行不对应任何人
			if ((nEntitiesList == null) || (position >= nEntitiesList.size())) {
				return;
			}

			NearEntity imageAndText = nEntitiesList.get(position);

			Intent intent = new Intent();
			Bundle bundle = new Bundle();

			bundle.putString("id", imageAndText.getId());
			// 记下，返回时onResume据此补发添加请求
			friendId = imageAndText.getId();
			bundle.putString("userName", imageAndText.getName());
			// The row position travels to the card as a string.
			bundle.putString("index", String.valueOf(position));
			bundle.putString("status", imageAndText.getStatus());
			bundle.putString("headUrl", imageAndText.getHeadUrl());
			bundle.putString("sn", imageAndText.getSn());
			bundle.putString("gender", imageAndText.getGender());
			bundle.putString("type", "附近的人");

			intent.putExtras(bundle);
			intent.setClass(mContext, FriendCardActivity.class);
			startActivity(intent);
		}

	}
}

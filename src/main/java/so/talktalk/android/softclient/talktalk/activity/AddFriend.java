/*
 * Lets the user search for other users by text, page through the results and open a user's card.
 * The search button requests page 0 as HTTPTYPE_SEARCH. Scrolling to the bottom while idle, after
 * a full page, requests the next page as HTTPTYPE_NEWPAGE. Both go through HttpTaskQueue and come
 * back in taskComplete, which replaces or extends the static sEntitiesList shown by SearchAdapter.
 * Tapping a row opens FriendCardActivity and records friendId; on a later onResume, preference
 * flags can send an add-friend request whose success refreshes the stored row.
 */
package so.talktalk.android.softclient.talktalk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.android.softclient.login.parser.HttpTaskType;
import so.talktalk.android.softclient.talktalk.adapter.SearchAdapter;
import so.talktalk.android.softclient.talktalk.entitiy.FeedBackEntity;
import so.talktalk.android.softclient.talktalk.entitiy.SearchEntity;
import so.talktalk.android.softclient.talktalk.parser.HttpDataFeedBack;
import so.talktalk.android.softclient.talktalk.parser.HttpDataSearchPeople;
import so.talktalk.android.softclient.talktalk.util.ActivityTools;
import so.talktalk.tt.R;

/**
 * 说明: 添加好友
 * 酷聊App客户端
 *
 */
public class AddFriend extends BaseActivity implements AbsListView.OnScrollListener{
	private ListView searchList;
	private Button searchButton;
	/**
	 * Static, so the list outlives any one instance; initParam replaces it with an empty list, and
	 * taskComplete either swaps in the parser's list or appends to it.
	 */
	private static List<SearchEntity> sEntitiesList;
	private SearchAdapter adapter;
	/**
	 * One past the last visible row, set by onScroll and compared with the adapter's count to
	 * detect the bottom of the list.
	 */
	private int lastItem = 0; 
	private EditText friendname;
	/**
	 * Trimmed text of the last search, reused by every page request and compared with the input
	 * box when a request fails.
	 */
	private String keyStr = "";
	private static final int PAGE_SIZE = 20;
	/**
	 * Row count of the last page received; paging goes on only while it is at least PAGE_SIZE, and
	 * failures set it to 0.
	 */
	private int count = 0;
	private ProgressDialog pdsearch;
	private int screenWidth = 480;
	private LinearLayout layout;
	/**
	 * Page number sent as the index field of each search request.
	 */
	private int index = 0;
	private final String TAG = "AddFriend";
	private static final int DIALOG_LIST = 1;
	/**
	 * Row of the last tap or long press, used to pick the entity whose card is opened.
	 */
	int longClickIndex;
	int mPosition = -1;
	private ActivityStack stack;
	/**
	 * Row to refresh once the add-friend reply reports success; set by requestAddFriend.
	 */
	private int position;
	PushSharePreference preference;
	/**
	 * Id of the last tapped user; onResume sends the add-friend request for it.
	 */
	String friendId = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    stack = ActivityStack.getInstance();
	    stack.pushActivity(this);
		setContentView(R.layout.addfriend);
		DisplayMetrics dim = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dim);
		// The measured width replaces the 480 default and is passed to each new SearchAdapter.
		screenWidth = dim.widthPixels;
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate..............");
	}
	
	@Override
    public void findViewByIds() {
		searchList = (ListView) findViewById(R.id.listViewaddFriend);
		searchButton = (Button) findViewById(R.id.searchbtn);
		friendname = (EditText) findViewById(R.id.editTextInput);
		layout = (LinearLayout) findViewById(R.id.no_data);
    }

    @Override
    public void initParam() {
    	sEntitiesList = new ArrayList<SearchEntity>();
    }

    @Override
    public void loadData() {
    }

    @Override
    public void releaseParam() {
    }

    @Override
    public void setButtonListener() {
    	searchButton.setOnClickListener(new View.OnClickListener() {
			//搜索按钮
			@Override
			public void onClick(View v) {
				keyStr = friendname.getText().toString().trim();
				// A query that contains & is dropped without a dialog or a request.
				if(keyStr.contains("&")){
					return;
				}
				layout.setVisibility(View.GONE);
        		// requestSearchPeopleList sends this field, not its page argument, so resetting it
        		// here is what asks for the first page.
        		index = 0;
				// Indeterminate and cancelable; taskComplete dismisses it when any reply arrives.
				pdsearch = ProgressDialog.show(AddFriend.this, "请稍等", "正在搜索用户...",  
						true, true);//创建提示框
				Log.v(TAG, "搜索提示框创建.......................");
				requestSearchPeopleList(0,HttpTaskType.HTTPTYPE_SEARCH);
				//收起键盘
                InputMethodManager imm = (InputMethodManager)  
                getSystemService(Context.INPUT_METHOD_SERVICE);  
                imm.hideSoftInputFromWindow(friendname.getWindowToken(), 0);  
			}
		});
    	
    	// The activity is its own scroll listener, so paging runs through onScroll and
    	// onScrollStateChanged.
    	searchList.setOnScrollListener(this);
    	searchList.setOnItemClickListener(new ItemClickListener());
    }
    
    @Override
    protected void onResume() {
    	mContext = this;
    	preference = new PushSharePreference(this);
		
    	// Both preference values use "no" for unset. The friend-page flag is removed once read;
    	// only if the add-friend value is also set is it parsed as a row and an add request sent
    	// for friendId, and it too is removed, so each setting triggers one request.
    	if(!preference.getHasGoneToFriendPage().equals("no")){
    		preference.removeHasGoneToFriendPage();
    		
    		if (!preference.getHasGoneToAddFriend().equals("no")) {
    			mPosition = Integer.parseInt(preference.getHasGoneToAddFriend());
    			preference.removeHasGoneToAddFriend();
    			requestAddFriend(friendId,mPosition);
			}
		}
    	// The page index follows the rows still shown, so the next page continues after them.
    	index = (sEntitiesList == null || sEntitiesList.isEmpty()) ? 0 : (sEntitiesList.size() - 1) / PAGE_SIZE;
    	// With 45 rows kept, the line above gives (45 - 1) / 20 = 2, so the next scroll-triggered
    	// load asks for page 3.
    	layout.setVisibility(View.GONE);
    	Log.v(TAG, "onResume..............");
    	// Reports entry to the find-friend tab; onPause reports the exit.
    	IFeedBackPoint.pingback(AddFriend.this, "tab_findfriend_in", 1, 0);
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	layout.setVisibility(View.GONE);
    	InputMethodManager imm = (InputMethodManager)  
        getSystemService(Context.INPUT_METHOD_SERVICE);  
        imm.hideSoftInputFromWindow(friendname.getWindowToken(), 0);  
        
        IFeedBackPoint.pingback(AddFriend.this, "tab_findfriend_out");
    	super.onPause();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling the superclass, so the activity's own key handling is
        // skipped and every key is reported as unhandled.
        return false;
    }
    
    @Override
	public void taskComplete(BaseEntity taskEntity) {
		System.out.println("进入到dialog了 ============= 5555555555555555555555");
		Log.v(TAG, "网络返回数据.......................");
		// Dismissed for every reply type, including page and add-friend replies.
		if(pdsearch != null){
			pdsearch.dismiss();
			Log.v(TAG, "搜索提示框取消.......................");
		}
		
		if(adapter != null) adapter.setComplete(true);
		
		BaseUtil.logBaseEntity(taskEntity);
		// A reply counts only when the connection code is 0 and the HTTP status is 200; anything
		// else takes the failure branch below.
		if ((taskEntity.getConnectCode() == 0)&&(taskEntity.getResposeCode() == HttpStatus.SC_OK)) {
			Log.v(TAG, "result.getStatus: " + taskEntity.getStatus());
			// Other status values skip the type handling but still reach super.taskComplete.
			if(taskEntity.getStatus() == 1){
				int type = taskEntity.getTaskType();
				if (type == HttpTaskType.HTTPTYPE_SEARCH) {
					// The old results are emptied in place (the adapter still shows them); the
					// parser's list (possibly null) then replaces them.
					if (sEntitiesList != null) sEntitiesList.clear();
					sEntitiesList = (List<SearchEntity>)taskEntity.getObjectData();
					
					if (sEntitiesList == null) {
						layout.setVisibility(View.VISIBLE);
						Log.v(TAG, "解析异常.........");
						// 回复解析不出列表：旧结果已清空，不再加载下一页
						count = 0;
						// The old adapter still holds the emptied list, so this redraws it blank.
						if(adapter != null) adapter.notifyDataSetChanged();
					} else {
						// An empty result still gets a new adapter, and the no-data panel is shown
						// as well.
						if(sEntitiesList.size() == 0){
							layout.setVisibility(View.VISIBLE);
						}
						//显示搜索内容，与内容适配器绑定
						count = sEntitiesList.size();
						// A new adapter is built per search; a full page of 20 sets count to 20,
						// which lets the next scroll load more.
						adapter = new SearchAdapter(mContext, sEntitiesList, screenWidth);	
						adapter.setComplete(true);
						searchList.setAdapter(adapter);
						IFeedBackPoint.pingback(mContext, "click_search", 1, count);
					}
				} else if (type == HttpTaskType.HTTPTYPE_NEWPAGE) {
					List<SearchEntity> tempList = new ArrayList<SearchEntity>();
					tempList = (List<SearchEntity>)taskEntity.getObjectData();
					layout.setVisibility(View.GONE);
					// A null page leaves the list and count as they were.
					if (tempList == null) {
						Log.v(TAG, "解析异常.........");
					} else {
						// A short page ends paging: for example, 7 rows set count to 7, below
						// PAGE_SIZE, so onScrollStateChanged requests nothing more.
						count = tempList.size();	
						Log.v(TAG, "服务器返回数据条数：" + count);	
						// Appended to the list the adapter already shows, so notifying it is
						// enough; the ping reports the running total.
						sEntitiesList.addAll(tempList);
						adapter.notifyDataSetChanged();
						IFeedBackPoint.pingback(mContext, "click_search", 1, sEntitiesList.size());
					}
				} else if (type == HttpTaskType.HTTPTYPE_ADDFRIEND) {
                    List<FeedBackEntity> fList = (List<FeedBackEntity>) taskEntity
                            .getObjectData();
                    if (fList != null) {
                        // Only the first feedback entry decides success; the row stored by
                        // requestAddFriend is then refreshed.
                        if (fList.get(0).getIssuccess()) {
                            adapter.refresh(position);
                        } else {
                            Log.e(TAG, "邀请请求失败.....");
                        }
                    }
                }
			}
			// Reached only on the connected path; failures never call the superclass.
			super.taskComplete(taskEntity);
		} else {
			Log.v(TAG, "网络错误，请稍后重试");
			// Failure stops paging until a later reply sets count again.
			count = 0;
			
    		// keyStr was trimmed but the box text is not, so text that differs only by outer
    		// spaces also counts as changed and clears the list.
    		if (!keyStr.equals(friendname.getText().toString())) {
    			//搜索条件改变之前的数据清空
    			if((sEntitiesList != null)&&(sEntitiesList.size()>0))
        			sEntitiesList.clear();
			}
			
			// The no-data panel shows whenever no rows remain, whether they were just cleared or
			// never loaded.
			if((sEntitiesList == null)||(sEntitiesList.size() == 0)){
				layout.setVisibility(View.VISIBLE);
			}
			
			IFeedBackPoint.pingback(this, "tab_findfriend_in",0,0);	
			
    		if(adapter != null) adapter.notifyDataSetChanged();
		}
	}
    
	//滚动停止且已到列表底部时加载下一页
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when a list exists, the last visible row reaches its end, scrolling has
		// stopped and the last page was full; for example, 20 rows shown, lastItem 20 and count 20
		// request page 1.
		if( adapter != null && (lastItem >= adapter.getCount())
		        && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) 
		        && (count >= PAGE_SIZE)){
			// The page is counted before the request, and setComplete(false) marks loading until
			// taskComplete sets it back.
			index ++;
			adapter.setComplete(false);
			adapter.notifyDataSetChanged();
			requestSearchPeopleList(index,HttpTaskType.HTTPTYPE_NEWPAGE);
			Log.v(TAG, "第["+index+"]页");
		}
    
	}
	
	//记录最后一个可见项的位置
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first visible row 12 with 8 visible gives 20.
		lastItem = firstVisibleItem + visibleItemCount;
	}
	
	/**
	 * Uses the logged-in id from dataGlobal; if that is empty, it opens the login database, reads
	 * the stored account and closes it before using that account's id. Returns empty when neither
	 * gives an id.
	 */
	private String getStrUserID(){
		String strUserID="";
		strUserID+=dataGlobal.getLoginUserId();
		if (strUserID.equals("")) {
			DBOperatorInterfaceLogin mDb=DBFactoryLogin.NewDbOperator(mContext);
			RegisterEntity entity=mDb.queryAccountTable();
			mDb.close();
			if (entity!=null) {
				strUserID=entity.getId()+"";
			}
		}
		return strUserID;
	}
	
	private void requestSearchPeopleList(int page, int httpType){
		// Each call builds a new parser and queue task; the reply comes back through taskComplete
		// with httpType as its task type.
		BaseParserInterface httpDataNearList = new HttpDataSearchPeople();
		TaskParam taskParamRegister = new TaskParam();
		List<NameValuePair> listparams = new ArrayList<NameValuePair>();
		// The user id here comes from ActivityTools, while requestAddFriend uses getStrUserID.
		listparams.add(new BasicNameValuePair("userId", ActivityTools.getUserId(mContext)));
		listparams.add(new BasicNameValuePair("searchText", keyStr));
		// Sends the index field; the page argument is not read.
		listparams.add(new BasicNameValuePair("index", "" + index));
		listparams.add(new BasicNameValuePair("count", "" + PAGE_SIZE));
	
		// Parameters go in the order task type, connect method, URL, form fields, the same order
		// requestAddFriend uses.
		taskParamRegister.addParam(httpType);
		taskParamRegister.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
		taskParamRegister.addParam("http://api.chat.example/a/app/talkbox/searchUsers.do");
		taskParamRegister.addParam(listparams);
		HttpTaskQueue httpTaskRegister = new HttpTaskQueue(mContext, taskParamRegister, httpDataNearList);
		httpTaskRegister.execute();
	}
	
	//添加好友网络请求
    public void requestAddFriend(String friendId,int position) {
        // Stored so taskComplete knows which row to refresh when the reply reports success.
        this.position = position;
        BaseParserInterface httpFeedback = new HttpDataFeedBack();
        TaskParam taskParamRegister = new TaskParam();
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", getStrUserID() + ""));
        // A single id goes in the friendIds field.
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

        /**
         * Ignores taps when there are no results; otherwise copies the row's fields into the
         * extras FriendCardActivity receives and records friendId, which onResume later uses for
         * an add-friend request.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            longClickIndex = position;
            System.out
                    .println("AlertDialog ============= 00000000000000000000");

            if ((sEntitiesList == null)
                    || (sEntitiesList.size() == 0)) {
                System.out
                        .println("AlertDialog ============= 111111111111111111111111");
                return;
            }

            System.out
                    .println("AlertDialog ============= 2222222222222222222222222");
            System.out.println("setGender================="
                            + longClickIndex);

            SearchEntity imageAndText = sEntitiesList
                    .get(longClickIndex);

            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            bundle.putString("id",
                    imageAndText.getId());
            friendId = imageAndText.getId();
            bundle.putString("userName",
                    imageAndText.getName());
            // The row index travels as a string, not an int.
            bundle.putString("index", String
                    .valueOf(longClickIndex));
            bundle.putString("status",imageAndText.getStatus());
            bundle.putString("headUrl",imageAndText.getHeadUrl());

            bundle.putString("sn",
                    imageAndText.getSn());
            bundle.putString("gender",
                    imageAndText.getGender());
            bundle.putString("type", "找朋友");

            System.out
                    .println(">>>>>>>>>>>>>>>>>>>>>>>>"
                            + imageAndText.getId());
            intent.putExtras(bundle);
            intent.setClass(mContext,FriendCardActivity.class);
            startActivity(intent);
        }
        
    }
    
    //长按列表项弹出操作菜单
    class ItemLongClickListener implements AdapterView.OnItemLongClickListener{

        /**
         * Returning true consumes the press, so no tap follows; the dialog from onCreateDialog
         * then acts on longClickIndex.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                long id) {
            longClickIndex = position;
            showDialog(DIALOG_LIST);
            return true;
        }
        
    }
    
    /**
     * Only DIALOG_LIST yields a dialog; other ids return null.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_LIST:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.cardinfo_title)
					.setItems(R.array.cardArray,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Only the first menu item acts: it opens the card for
									// longClickIndex with the same extras a tap sends, and records
									// friendId the same way.
									if (which == 0) {
										System.out
												.println("AlertDialog ============= 00000000000000000000");

										if ((sEntitiesList == null)
												|| (sEntitiesList.size() == 0)) {
											System.out
													.println("AlertDialog ============= 111111111111111111111111");
											return;
										}

										System.out
												.println("AlertDialog ============= 2222222222222222222222222");
										System.out.println("setGender================="
														+ longClickIndex);

										SearchEntity imageAndText = sEntitiesList
												.get(longClickIndex);

										Intent intent = new Intent();
										Bundle bundle = new Bundle();

										bundle.putString("id",
												imageAndText.getId());
										friendId = imageAndText.getId();
										bundle.putString("userName",
												imageAndText.getName());
										bundle.putString("index", String
												.valueOf(longClickIndex));
										bundle.putString("status",imageAndText.getStatus());
										bundle.putString("headUrl",imageAndText.getHeadUrl());

										bundle.putString("sn",
												imageAndText.getSn());
										bundle.putString("gender",
												imageAndText.getGender());
										bundle.putString("type", "找朋友");

										System.out
												.println(">>>>>>>>>>>>>>>>>>>>>>>>"
														+ imageAndText.getId());
										intent.putExtras(bundle);
										intent.setClass(mContext,FriendCardActivity.class);
										startActivity(intent);
									}
								}
							}).show();
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}
}

/*
 * Shows a contact's card screen and lets the user start a chat with that contact. initParam fills
 * the profile fields from the launching intent's extras and, when the local database has no record
 * for the contact, shows those values directly; loadData then overwrites the text from the stored
 * record when one exists. The head image is fetched on a separate thread, handed back through
 * LoadComplete, and drawn with rounded corners on the main thread via messageHandler. The chat
 * button either opens the latest session found in the database or runs createSession to obtain a
 * new session id from the server first. initParam must run before loadData and onClick, since both
 * read the userId, userName, userType and userStatus fields it sets.
 */
package so.talktalk.android.softclient.talktalk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import so.talktalk.android.softclient.framework.activity.BaseActivity;
import so.talktalk.android.softclient.framework.entity.BaseEntity;
import so.talktalk.android.softclient.framework.pingback.IFeedBackPoint;
import so.talktalk.android.softclient.framework.util.BaseUtil;
import so.talktalk.android.softclient.framework.util.PushSharePreference;
import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.android.softclient.talktalk.db.DBFactory;
import so.talktalk.android.softclient.talktalk.db.DBOperatorInterface;
import so.talktalk.android.softclient.talktalk.entitiy.UserEntity;
import so.talktalk.android.softclient.talktalk.util.FileService;
import so.talktalk.android.softclient.talktalk.util.GlobalSettings;
import so.talktalk.android.softclient.talktalk.util.HttpEngine;
import so.talktalk.android.softclient.talktalk.util.HttpResposeObject;
import so.talktalk.android.softclient.talktalk.util.IHttpImageCache;
import so.talktalk.android.softclient.talktalk.util.ILoadImageComplete;
import so.talktalk.android.softclient.talktalk.util.CreateRoundedCornerBitmap;
import so.talktalk.tt.R;

public class FriendCardActivity extends BaseActivity implements View.OnClickListener, ILoadImageComplete {

	// 更改昵称
	private static final int HttpTask_ModifyNickName = 0x00;
	// 更改性别
	private static final int HttpTask_ModifySex = 0x01;
	// 更改验证方式
	private static final int HttpTask_ModifyVertify = 0x02;

	// 用户头像
	ImageView img_HeadImg;
	// 昵称布局
	LinearLayout tv_NickName;
	// 性别布局
	LinearLayout tv_Sex;
	// 好友用户手机布局
	LinearLayout tv_PhoneNumber;
	// 昵称显示
	Button view_NickName;
	// 性别显示
	Button view_Sex;

	// TT号码
	TextView view_TTNumber;

	// 好友用户手机
	TextView view_PhoneNumber;
	// 按钮：开始聊天
	Button btn_Chat;
	// 用户显示的Title名称
	TextView view_Title;

	/**
	 * Profile values taken from the intent extras in initParam. Bundle.getString returns null for
	 * a missing key, so later checks use TextUtils.isEmpty or a null test rather than relying on
	 * these empty defaults.
	 */
	String userId = "";
	String userName = "";
	String userIndex = "";
	String userImage = "";
	String userStatus = "";
	String userSex = "";
	String userSn = "";
	String userType = "";
	DateFormat dateFormat = new DateFormat();

	// 图片地址
	public static String urlValue = "";
	/**
	 * Taken from the stored login record in initParam and put into the image request; both stay
	 * empty when no record exists.
	 */
	String strUserId = "";
	String strToken = "";
	PushSharePreference preference;

	private static final int DIALOG_SINGLE_CHOICE = 1;
	private static final int DIALOG_TEXT_ENTRY = 2;
	private static final int DIALOG_TEXT_EMAIL = 3;
	private static final int DIALOG_TEXT_PHONENUMBER = 4;
	/**
	 * Written on the image loader's thread in LoadComplete and read on the main thread in
	 * messageHandler.
	 */
	Bitmap mHeadBitmap;

	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs on
	 * that thread and may touch views. It ignores msg.what and always draws the latest
	 * mHeadBitmap.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("CardActivity", "LoadComplete============== 222222222222222222222222");
			img_HeadImg.setImageBitmap(getRoundedCornerBitmap(mHeadBitmap));
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		// The layout is set before super.onCreate, so any view lookups made while the base class
		// is creating already find this layout's views.
		setContentView(R.layout.ui_friendcard);

		super.onCreate(icicle);
		preference = new PushSharePreference(this);
		// Saves a flag in shared preferences showing that the friend page has been opened.
		preference.saveHasGoneToFriendPage("yes");
	}

	@Override
	public void findViewByIds() {
		img_HeadImg = (ImageView) findViewById(R.id.card_headimg);
		tv_NickName = (LinearLayout) findViewById(R.id.card_nickname);
		tv_Sex = (LinearLayout) findViewById(R.id.card_sex);
		tv_PhoneNumber = (LinearLayout) findViewById(R.id.phonenumber);
		view_NickName = (Button) findViewById(R.id.card_nicknamevalue);
		view_Sex = (Button) findViewById(R.id.card_sexvalue);
		view_TTNumber = (TextView) findViewById(R.id.card_ttnumber);
		view_PhoneNumber = (TextView) findViewById(R.id.card_phonenumber);
		btn_Chat = (Button) findViewById(R.id.btn_Chat);
		view_Title = (TextView) findViewById(R.id.tab_title);
	}

	@Override
	public void setButtonListener() {
		img_HeadImg.setOnClickListener(this);
		tv_NickName.setOnClickListener(this);
		tv_Sex.setOnClickListener(this);
		tv_PhoneNumber.setOnClickListener(this);
		btn_Chat.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void initParam() {
		/**
		 * 得到通讯录数据
		 */
		Bundle bundle = getIntent().getExtras();
		// These keys must match the extras put in by the screen that starts this one; a missing
		// key leaves the field null.
		userId = bundle.getString("id");
		userName = bundle.getString("userName");
		userIndex = bundle.getString("index");
		userImage = bundle.getString("headUrl");
		userSn = bundle.getString("sn");
		userStatus = bundle.getString("status");
		userSex = bundle.getString("gender");
		userType = bundle.getString("type");

		System.out.println("initParam  0000000000000#######################################" + userSex);
		
		// A stored record for this contact takes priority: its image name is used here, and
		// loadData fills the text fields from it.
		DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);
		UserEntity userEntity = mDb.readUserInfos(userId);
		mDb.close();
		DBOperatorInterfaceLogin userData = DBFactoryLogin.NewDbOperator(this);
		RegisterEntity registerEntity = userData.readRegisterInfos();
		if (registerEntity != null) {
			strToken = registerEntity.getToken();
			strUserId = String.valueOf(registerEntity.getId());
		}
		userData.close();

		// With a stored record, only the image is requested here and the text is left to loadData.
		// Without one, every visible field comes from the extras.
		if (userEntity != null) {
			/**
			 * 从数据库中读取
			 */
			if (!TextUtils.isEmpty(userEntity.getImageUrl())) {
				System.out.println("onStart #########################:");
				String url = userEntity.getImageUrl() + "&resolution=" + BaseActivity.width;
				System.out.println("onStart =============== 拍照获取的真实照片地址:"+url);
				System.out.println("DataBase.loginEntity.getData().getIcon()222:" + url.substring(url.indexOf("=") + 1,url.length()));
				
				// The download request carries the login token, the logged-in user's id and the
				// stored file name, with the resolution fixed at 480. The cast requires mContext
				// to be this activity, and the loaded bitmap comes back through LoadComplete.
				urlValue = "http://api.chat.example/a/app/talkbox/download?resolution=480&imgtype=b&token=" + strToken + "&userId=" + strUserId + "&fileName=" +userEntity.getImageUrl();
				new Thread(new IHttpImageCache(mContext, (ILoadImageComplete) mContext, urlValue,userEntity.getImageUrl())).start();
			}
		} else {
			if (!TextUtils.isEmpty(userImage)) {
				urlValue = "http://api.chat.example/a/app/talkbox/download?resolution=480&imgtype=b&token=" + strToken + "&userId=" + strUserId + "&fileName=" +userImage;
				new Thread(new IHttpImageCache(mContext, (ILoadImageComplete) mContext, urlValue, userImage)).start();
			}

			if (!TextUtils.isEmpty(userName)) {
				view_NickName.setText("昵称: " + userName);
			} else {
				view_NickName.setText("昵称: 不可见");
			}

			if (!TextUtils.isEmpty(userSex)) {
				// 性别：“false”为男，其余为女
				if ("false".equals(userSex)) {
					view_Sex.setText("性别: 男");
				} else {
					view_Sex.setText("性别: 女");
				}
			}

			System.out.println("initParam 1111111111111#######################################" + userSex);
			
			if (!TextUtils.isEmpty(userSn)) {
				view_TTNumber.setText(userSn);
			} else {
				view_TTNumber.setText("不可见");
			}

			if (!TextUtils.isEmpty(userName)) {
				view_Title.setText(userName + "的名片");
			} else {
				view_TTNumber.setText("暂无数据");
			}

		}

		System.out.println("userType ******************************************" + userType);
		// The button is only changed when both status and type are present. The invitation-list
		// type hides it. Otherwise status "0" shows add, "1" shows invited, and any other value,
		// such as "2", shows chat.
		if (!TextUtils.isEmpty(userStatus) && !TextUtils.isEmpty(userType)) {

			// 判断用户状态 来修改按钮背景
			if (!"邀请列表".equals(userType)) {

				if ("0".equals(userStatus)) {
					btn_Chat.setBackgroundResource(R.drawable.addfriendcard);
					btn_Chat.setText("添加");
				} else if ("1".equals(userStatus)) {
					btn_Chat.setBackgroundResource(R.drawable.wait_commit);
					btn_Chat.setText("已邀请");
				} else {
					btn_Chat.setBackgroundResource(R.drawable.friendcard);
					btn_Chat.setText("聊天");
				}
			} else {
				btn_Chat.setVisibility(View.GONE);
			}
		}
	}

	// pingback
	@Override
	protected void onResume() {
		// 应用在前台显示
		IFeedBackPoint.pingback(this, "tab_card_in", 1);
		Log.d("friendActivity", "friendActivity---------------onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		// 应用将退到后台
		Log.d("friendActivity", "friendActivity ---------------onPause");
		IFeedBackPoint.pingback(this, "tab_card_out");
		super.onPause();
	}

	@Override
	public void loadData() {
		// Reads the stored record again. Its name, gender and number replace what initParam
		// showed, but the title still uses userName from the extras.
		DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);
		UserEntity userEntity = mDb.readUserInfos(userId);
		mDb.close();

		if (userEntity != null) {
			/**
			 * 从数据库中读取
			 */
			if (!TextUtils.isEmpty(userEntity.getName())) {
				view_NickName.setText("昵称: " + userEntity.getName());
			} else {
				view_NickName.setText("昵称: 不可见");
			}

			if (!TextUtils.isEmpty(userEntity.getGender())) {
				// 性别：“false”为男，其余为女
				if ("false".equals(userEntity.getGender())) {
					view_Sex.setText("性别: 男");
				} else {
					view_Sex.setText("性别: 女");
				}
			}

			System.out.println("loadData#######################################" + userSex);
			
			if (!TextUtils.isEmpty(userSn)) {
				view_TTNumber.setText(userSn);
			} else {
				view_TTNumber.setText("不可见");
			}

			// Runs after the extras number is set, so the stored number wins whenever its string
			// form is not empty.
			if (!TextUtils.isEmpty(String.valueOf(userEntity.getSn()))) {
				view_TTNumber.setText(String.valueOf(userEntity.getSn()));
			}

			if (!TextUtils.isEmpty(String.valueOf(userEntity.getTel()))) {
				view_PhoneNumber.setText("不可见");
			} else {
				view_PhoneNumber.setText("不可见");
			}
			if (!TextUtils.isEmpty(userName)) {
				view_Title.setText(userName + "的名片");
			} else {
				view_TTNumber.setText("暂无数据");
			}
		}
	}

	@Override
	public void releaseParam() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("onDestroy =================================================");
	}

	@Override
	public void onClick(View v) {
		// Only the chat button is handled; the other views that share this listener fall through
		// to default.
		switch (v.getId()) {
		/**
		 * 按钮：开始聊天
		 */
		case R.id.btn_Chat:
			if (!TextUtils.isEmpty(userType)) {
				// For a friend, the most recent session with this contact is looked up. An empty
				// id means none exists: creation moves to a background task, and break leaves the
				// screen open until onPostExecute opens the session.
				if ("我的好友".equals(userType)) {
					Log.d("friend", "查询开始！" + System.nanoTime());
					String usernameString = userName;
					// 查询数据库
					DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);
					// The result must not be null, since equals is called on it directly.
					String sessionidString = mDb.selectRecentData(userId);
					mDb.close();
					Log.d("friend", "查询结束！" + System.nanoTime());
					if (sessionidString.equals("")) {
						FileService.logFile("Friend activity: 创建新会话 createSession begin", "log");
						AsyncTask<String, String, String> createSessionAsyncTask = new createSession();
						// 会话在后台创建，不阻塞界面；建好后由onPostExecute打开会话页面
						createSessionAsyncTask.execute(userIndex);
						break;
					}

					Intent intent = new Intent(this, Session.class);
					intent.putExtra("sessionid", sessionidString);
					intent.putExtra("userid", userId);
					intent.putExtra("name", usernameString);
					// "hh" gives a 12-hour hour, so a time of 14:05 is written as 02:05.
					intent.putExtra("date", DateFormat.format("yyyy-MM-dd hh:mm", Calendar.getInstance(Locale.CHINA)));
					Log.d("friend", "创建新会话-迁移到会话页面");
					startActivity(intent);
					finish();
				} else {
					// For any other type, status decides. "0" only stores the contact index in
					// preferences and closes the screen, and needs a connection to do so. "1" does
					// nothing. Any other status takes the same open-or-create session path as a
					// friend.
					if (null == userId) {
						System.out.println("onClick   0000000000000000000");
					} else if (TextUtils.isEmpty(userStatus)) {
						System.out.println("onClick   111111111111111111111111111");
					} else {
						if ("0".equals(userStatus)) {
							if (!haveInternet()) {
								BaseUtil.showToastHint(mContext, "无可用网络,请稍后再试!");
							} else {
								if (!TextUtils.isEmpty(userIndex)) {
									preference.saveHasGoneToAddFriend(userIndex);
								}
								finish();
							}
						} else if ("1".equals(userStatus)) {

						} else {

							Log.d("friend", "查询开始！" + System.nanoTime());
							String usernameString = userName;
							// 查询数据库
							DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);
							String sessionidString = mDb.selectRecentData(userId);
							mDb.close();
							Log.d("friend", "查询结束！" + System.nanoTime());
							if (sessionidString.equals("")) {
								FileService.logFile("Friend activity: 创建新会话 createSession begin", "log");
								AsyncTask<String, String, String> createSessionAsyncTask = new createSession();
								// 会话在后台创建，不阻塞界面；建好后由onPostExecute打开会话页面
								createSessionAsyncTask.execute(userIndex);
								break;
							}

							Intent intent = new Intent(this, Session.class);
							intent.putExtra("sessionid", sessionidString);
							intent.putExtra("userid", userId);
							intent.putExtra("name", usernameString);
							intent.putExtra("date", DateFormat.format("yyyy-MM-dd hh:mm", Calendar.getInstance(Locale.CHINA)));
							Log.d("friend", "创建新会话-迁移到会话页面");
							startActivity(intent);
							finish();
						}
					}

				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void setProcessText(String processText) {

	}

	@Override
	public void taskComplete(BaseEntity result) {
		if (result.getConnectCode() == 0 && result.getResposeCode() != HttpStatus.SC_OK) {
		}
	}

	/**
	 * 判断是否有网络
	 */
	private boolean haveInternet() {
		// Returns false only when there is no active network or it is not connected. Roaming and
		// non-roaming connections both return true.
		boolean result = true;
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			result = false;
			System.out.println("haveInternet  ----------- " + result);
		} else {
			if (!info.isRoaming()) {
				// 当前所连接的网络可用
				result = true;
				System.out.println("haveInternet  ########### " + result);
			} else {
				result = true;
				System.out.println("haveInternet  @@@@@@@@@ " + result);
			}
		}
		return result;
	}

	/**
	 * Asks the server for a new session between the logged-in user and this contact. Every failure
	 * returns an empty id, which onPostExecute treats as a failed creation.
	 */
	class createSession extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... friendid) {

			HttpResposeObject result = new HttpResposeObject();
			String sessionid = "";
			try {
				// The logged-in user's id comes from the application object, not from the login
				// record read in initParam.
				application = (FreeTalkApplication) getApplicationContext();
				String userid = application.getStrUserID();

				String strUrl = GlobalSettings.create_sessionString;// 创建新会话

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId", userid));
				// The friend id sent is the userId field of the outer activity.
				params.add(new BasicNameValuePair("friendid", userId));
				Log.d("friend", "创建新会话开始请求服务器");
				result = new HttpEngine(mContext).doPost(strUrl, params);
				String rs = result.getResposeResult();
				Log.d("friend", "创建新会话得到返回数据");
				// Any response code other than 200 is treated as failure without reading the body.
				if (result.getResposeCode() != HttpStatus.SC_OK) {
					/**
					 * 服务器返回错误
					 */

					return "";
				} else {
					/**
					 * 服务器返回成功
					 */
					JSONObject json = null;
					// On success the body must hold "status" equal to "1" and a "data" value that
					// is read as text and parsed again. For example,
					// {"status":"1","data":"{\"sessionid\":\"42\"}"} yields "42".
					json = new JSONObject(rs);
					Log.d("friend", "创建新会话-返回值" + rs);
					if (rs != null) {
						if (json.getString("status").equals("1")) {
							JSONObject data = new JSONObject(json.getString("data"));
							sessionid = data.getString("sessionid");// 新创建的sessionid
							return sessionid;
						} else {
							Log.d("friend", "创建新会话-失败1");
							/**
							 * JSON数据返回状态非成功
							 */
							FileService.logFile("Friend activity: 创建新会话失败！解析JSON数据返回状态非成功", "log");
							return "";
						}
					} else {
						Log.d("friend", "创建新会话-失败2");
						/**
						 * 解析JSON数据为空
						 */
						FileService.logFile("Friend activity: 创建新会话失败！解析JSON数据为空！", "log");
						return "";
					}

				}

			} catch (ConnectTimeoutException e) {
				return "";
			} catch (IOException e) {
				return "";
			} catch (JSONException e) {
				Log.d("friend", "创建新会话-失败4");
				FileService.logFile("Friend activity: 创建新会话失败！解析JSON数据异常", "log");
				return "";
			}
		}

		@Override
		protected void onPostExecute(String sessionid) {
			// 创建失败或返回空的会话id时不进入会话页面
			if (TextUtils.isEmpty(sessionid)) {
				Toast.makeText(FriendCardActivity.this, "创建会话失败！", Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(FriendCardActivity.this, Session.class);
			intent.putExtra("sessionid", sessionid);
			intent.putExtra("userid", userId);
			intent.putExtra("name", userName);
			intent.putExtra("date", DateFormat.format("yyyy-MM-dd hh:mm", Calendar.getInstance(Locale.CHINA)));
			Log.d("friend", "创建新会话-迁移到会话页面");
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void LoadComplete(Bitmap bitmap) {
		Log.d("CardActivity", "LoadComplete============== 00000000000000000000");
		if (bitmap != null) {
			mHeadBitmap = bitmap;
            Log.d("CardActivity", "LoadComplete============== 11111111111111111111111111");
			Message msg = new Message();
			msg.what = 1;
			messageHandler.sendMessage(msg);
		}
	}

	/**
	 * 处理图片为圆角
	 * 
	 * @param bitmap
	 * @return
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		return CreateRoundedCornerBitmap.getRoundedCornerCardBitmap(bitmap);
	}
}

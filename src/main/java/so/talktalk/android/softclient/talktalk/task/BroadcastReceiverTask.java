/*
 * Processes one push broadcast of new messages off the UI thread: the JSON in the intent's
 * "result" extra is walked message by message and handled according to its "type". Voice ("amr")
 * messages are written to the local database and raise a notification when unread. They are also
 * reported to a BroadcastReceiverTaskListener. Friend and group events raise notifications, and
 * group events also rebuild the session's recent rows, while text and image messages are passed
 * over. After the loop the database is closed and DownloadAMRTask downloads are started for
 * collected voice files that are not yet on disk.
 */
package so.talktalk.android.softclient.talktalk.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.talktalk.android.softclient.framework.util.BaseCommon;
import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.android.softclient.talktalk.config.ConfigManager;
import so.talktalk.android.softclient.talktalk.db.DBFactory;
import so.talktalk.android.softclient.talktalk.db.DBOperatorInterface;
import so.talktalk.android.softclient.talktalk.entitiy.ConfigEntity;
import so.talktalk.android.softclient.talktalk.entitiy.RecentEntity;
import so.talktalk.android.softclient.talktalk.entitiy.RecentImageAndText;
import so.talktalk.android.softclient.talktalk.entitiy.SessionEntity;
import so.talktalk.android.softclient.talktalk.entitiy.UserEntity;
import so.talktalk.android.softclient.talktalk.session.SessionImageAndText;
import so.talktalk.android.softclient.talktalk.util.SessionUtil;
import so.talktalk.tt.R;

/**
 *         类说明：接收广播
 *         如果是当前会话的新消息，则传送到BroadcastReceiverTaskListener中；已读消息设置数据库状态为读状态
 */
public class BroadcastReceiverTask extends AsyncTask<String, Integer, String> {
	private String TAG = "BroadcastReceiverTask";
	/**
	 * Returned by doInBackground when the batch is processed; onPostExecute hands the result to
	 * the superclass without reading it.
	 */
	private String RESULT_OK = "OK";
	private String RESULT_ERROR = "ERROR";
	/**
	 * Filled from params[4] and used only in a log line.
	 */
	private String activityName = "";
	/**
	 * Used to open both the login and the message databases and to build notifications.
	 */
	private Context mContext;
	private NotificationManager mNotificationManager;
	private AudioManager audioManager;
	/**
	 * Broadcast intent whose "result" extra holds the JSON payload; it is read once, in
	 * doInBackground.
	 */
	private Intent intent;
	/**
	 * 会话页面的一条数据
	 */
	private SessionImageAndText sessionImageAndTextNewMSG;

	/**
	 * onPreReceiver is called on the UI thread, but the three onAfter methods are called from
	 * doInBackground, so implementations run on the worker thread.
	 */
	BroadcastReceiverTaskListener broadcastReceiverTaskListener;
	private List<SessionImageAndText> listSessionInfo;

	/**
	 * Only stores references; no work happens until execute is called with the five strings that
	 * doInBackground reads.
	 */
	public BroadcastReceiverTask(Context context, Intent intent,
			NotificationManager mNotificationManager,
			AudioManager audioManager,
			BroadcastReceiverTaskListener broadcastReceiverTaskListener,
			List<SessionImageAndText> listSessionInfo) {
		this.mNotificationManager = mNotificationManager;
		this.audioManager = audioManager;
		this.mContext = context;
		this.intent = intent;
		this.broadcastReceiverTaskListener = broadcastReceiverTaskListener;
		this.listSessionInfo = listSessionInfo;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground starts, so the listener can prepare its
		// screen.
		broadcastReceiverTaskListener.onPreReceiver();
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		activityName = params[4];
		Log.d(TAG, "调用的Activity为：" + activityName);
		String strUserID = params[0];
		String strSessionID = params[1];
		// 未读数只做格式校验
		Integer.parseInt(params[2]);
		String senderName = "";
		String strToken = params[3];
		// Gathers voice messages of the open session, read or unread, so their audio files can be
		// fetched once the loop has finished.
		List<SessionImageAndText> listDownloadAmrAsync = new ArrayList<SessionImageAndText>();
		String strUpdateResult = intent.getStringExtra("result");

		Log.d(TAG, "广播接收收到数据为：" + strUpdateResult);
		// Without a caller-supplied id, the logged-in account's id from the login database is
		// used; it is later sent with each audio download request.
		if (strUserID == null) {
			DBOperatorInterfaceLogin mDbuserid = DBFactoryLogin
					.NewDbOperator(mContext);
			RegisterEntity re = mDbuserid.queryAccountTable();
			mDbuserid.close();
			strUserID = re.getId() + "";
		}

		// An empty extra yields RESULT_ERROR without opening the message database.
		if (strUpdateResult.equals("")) {
			return RESULT_ERROR;
		} else {
			try {
				// Payload shape: an object whose "data" string itself holds JSON with a
				// "newMessages" array. A missing key throws JSONException and ends the batch,
				// leaving changes from messages already handled in place.
				JSONObject jsonObject = new JSONObject(strUpdateResult);
				JSONObject jsonData = new JSONObject(
						jsonObject.getString("data"));
				JSONArray jsonArrayMessages = jsonData
						.getJSONArray("newMessages");
				Log.d(TAG, "收到的广播消息数为：" + jsonArrayMessages.length());
				// One database handle serves every message in the loop and is closed after it.
				DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);
				for (int i = 0; i < jsonArrayMessages.length(); i++) {
					JSONObject jsonMessageData = (JSONObject) jsonArrayMessages
							.opt(i);

					// The "type" field selects the branch; a type matching none of the branches is
					// skipped silently.
					String strMSGType = jsonMessageData.getString("type");
					// Voice message: the first branch handles the session the user has open and
					// the else branch any other session. Both then share the persistence step
					// further down.
					if (strMSGType.equals("amr")) {
						Log.d(TAG, "当前sessionId" + strSessionID);
						Log.d(TAG,
								"新消息sessionId"
										+ jsonMessageData.getString("sessionId"));
						if (jsonMessageData.getString("sessionId").equals(
								strSessionID)) {
							senderName = "";
							String photoUrl = "";
							List<String> listMoreUserid = new ArrayList<String>();
							// 1 找到当前会话是否为群聊
							List<RecentImageAndText> selectRecentDataUseSessionid = mDb
									.selectRecentDataUseSessionid(jsonMessageData
											.getString("sessionId"));
							if (selectRecentDataUseSessionid != null) {
								for (int p = 0; p < selectRecentDataUseSessionid
										.size(); p++) {
									listMoreUserid
											.add(selectRecentDataUseSessionid
													.get(p).getUserid());
								}
							}
							if (strUserID == null) {
								DBOperatorInterfaceLogin mDbuserid = DBFactoryLogin
										.NewDbOperator(mContext);
								RegisterEntity re = mDbuserid.queryAccountTable();
								mDbuserid.close();
								strUserID = re.getId() + "";
							}

							// Members come from the session's recent rows. With no stored rows,
							// the sender alone is used: rows for users 5 and 9 give [5, 9], while
							// no rows and sender 7 give [7].
							if (listMoreUserid.size() == 0) {
								listMoreUserid.add(jsonMessageData
										.getString("userId"));
							}
							// Key built from the member list by SessionUtil.groupUserId; it
							// becomes the notification's "userid" entry.
							String strGroupSessionID = SessionUtil
									.groupUserId(listMoreUserid);
							List<UserEntity> listUser = mDb
									.getUsers(listMoreUserid);
							// When no member has a stored profile, a placeholder carrying the
							// sender's id keeps the name and photo lookup below working.
							if (listUser.size() == 0) { // 非好友信息为空，则自行添加个
								listUser.add(new UserEntity("", "无名氏", "#",
										jsonMessageData.getString("userId"), "",
										"", "", "", "", ""));
							}
							// Takes the sender's photo and name from the member profiles; if the
							// sender is not among them both stay empty.
							for (int k = 0; k < listUser.size(); k++) {
								if (listUser.get(k).getId()
										.equals(jsonMessageData
												.getString("userId"))) {
									photoUrl = listUser.get(k).getImageUrl();
									senderName = listUser.get(k).getName();
								}
							}
							// Row for the open conversation built from the JSON fields; any
							// missing key throws JSONException.
							sessionImageAndTextNewMSG = new SessionImageAndText(
									photoUrl, jsonMessageData
											.getString("seconds"),
									jsonMessageData.getString("createTime"),
									jsonMessageData.getString("userId"),
									jsonMessageData.getString("isread"),
									jsonMessageData.getString("filename"),
									jsonMessageData.getString("messageId"),
									jsonMessageData.getString("sessionId"),
									strMSGType, senderName,
									jsonMessageData.getString("messageText"));
							Log.d(TAG, "sessionImageAndText"
									+ sessionImageAndTextNewMSG);

							// Unread: notify, then hand the row to the listener so the open
							// session can append it.
							if (jsonMessageData.getString("isread").equals(
									"false")) { // 如果新收到的消息为未读状态
								listDownloadAmrAsync
										.add(sessionImageAndTextNewMSG);
								Log.d(TAG,
										"收到音频秒数："
												+ jsonMessageData
														.getString("seconds"));
								// Keys read by SessionUtil.CreateNotification; "cls" selects the
								// kind of notification.
								Map<String, String> info = new HashMap<String, String>();
								info.put("title", "新消息");
								info.put("cls", "session");
								info.put("sessionid",
										jsonMessageData.getString("sessionId"));
								info.put("userid", strGroupSessionID);
								info.put("name", senderName);

								Notification notification = SessionUtil
										.CreateNotification(mContext, info,
												audioManager);
								// Voice-message notifications here and below share the id
								// R.string.app_name, so a newer one replaces the previous one
								// instead of stacking.
								mNotificationManager.notify(R.string.app_name,
										notification);
								broadcastReceiverTaskListener
										.onAfterReceiverAddMSG(sessionImageAndTextNewMSG);
							} else {
								// Already read: no notification; the read flag is set through a
								// separate handle and the listener is told the open session's
								// state changed.
								listDownloadAmrAsync
										.add(sessionImageAndTextNewMSG);
								Log.d(TAG, "收到的消息是已读的消息");
								DBOperatorInterface mDbread = DBFactory
										.NewDbOperator(mContext);
								mDbread.updateSessionDataIsread(jsonMessageData
										.getString("messageId"));
								mDbread.close();
								broadcastReceiverTaskListener
										.onAfterReceiverEqualsSessionID();
							}
						} else { // 不是当前活跃会话，则需设置通知--新消息标识
							// Other sessions only raise a notification when the message is unread;
							// this branch makes no listener callback.
							if (jsonMessageData.getString("isread").equals(
									"false")) {
								senderName = "";
								List<String> listMoreUserid = new ArrayList<String>();
								// 1 找到当前会话是否为群聊
								List<RecentImageAndText> selectRecentDataUseSessionid = mDb
										.selectRecentDataUseSessionid(jsonMessageData
												.getString("sessionId"));
								if (selectRecentDataUseSessionid != null) {
									for (int p = 0; p < selectRecentDataUseSessionid
											.size(); p++) {
										listMoreUserid
												.add(selectRecentDataUseSessionid
														.get(p).getUserid());
									}
								}
								if (listMoreUserid.size() == 0) {
									listMoreUserid.add(jsonMessageData
											.getString("userId"));
								}
								String strGroupSessionID = SessionUtil
										.groupUserId(listMoreUserid);
								List<UserEntity> listUser = mDb
										.getUsers(listMoreUserid);
								if (listUser.size() == 0) { // 非好友信息为空，则自行添加个
									listUser.add(new UserEntity(
											"",
											"无名氏",
											"#",
											jsonMessageData
													.getString("userId"), "",
											"", "", "", "", ""));
								}
								for (int k = 0; k < listUser.size(); k++) {
									if (listUser.get(k).getId()
											.equals(jsonMessageData
													.getString("userId"))) {
										senderName = listUser.get(k).getName();
									}
								}
								Map<String, String> info = new HashMap<String, String>();
								info.put("title", "新消息");
								info.put("cls", "session");
								info.put("sessionid",
										jsonMessageData.getString("sessionId"));
								info.put("userid", strGroupSessionID);
								info.put("name", senderName);

								Notification notification = SessionUtil
										.CreateNotification(mContext, info,
												audioManager);
								mNotificationManager.notify(R.string.app_name,
										notification);
							}
						}
						// Shared persistence for both branches. An unread message is stored as a
						// session row with its last flag set to "true", its recent entry's time
						// moves to createTime, and the session's updated_at is saved in the config
						// table. A read one only has its read flag set.
						if (jsonMessageData.getString("isread").equals("false")) { // 未读的新消息
							SessionEntity se = new SessionEntity(
									jsonMessageData.getString("sessionId"),
									strMSGType, jsonMessageData
											.getString("messageId"),
									jsonMessageData.getString("seconds"),
									jsonMessageData.getString("createTime"),
									jsonMessageData.getString("userId"),
									jsonMessageData.getString("isread"),
									jsonMessageData.getString("filename"),
									jsonMessageData.getString("updated_at"),
									jsonMessageData.getString("delete_flag"),
									jsonMessageData.getString("messageText"),
									"true", "");
							Log.d(TAG, "更新会话表");
							mDb.updateSessionData(se);
							mDb.updateRecentTime(
									jsonMessageData.getString("sessionId"),
									jsonMessageData.getString("createTime"));
							ConfigEntity ce = new ConfigEntity("session",
									jsonMessageData.getString("updated_at"),
									jsonMessageData.getString("sessionId"));
							mDb.updateConfigData(ce);
						} else { // 已读的新消息
							mDb.updateSessionDataIsread(jsonMessageData
									.getString("messageId"));
						}
						// Called once for every voice message, whichever branch ran.
						broadcastReceiverTaskListener
								.onAfterReceiverNotEqualsSessionID();
						// 不等于sessionid最新消息状态
					} else if (strMSGType.equals("txt")
							|| strMSGType.equals("img")) { // 文字、图片
						// 文字和图片消息在此不做处理
					} else if (strMSGType.equals("friend")) {
						// Friend events: status "1" is an incoming invitation and "2" an accepted
						// one; other statuses raise nothing. The display name comes from the local
						// user table.
						String strFriendUserID = jsonMessageData
								.getString("userId");
						UserEntity ue = mDb.readUserInfos(strFriendUserID);
						if (jsonMessageData.getString("status").equals("1")) { // 别人邀请我
							Log.d(TAG, "准备创建好友邀请通知");
							Map<String, String> info = new HashMap<String, String>();
							info.put("title", "好友邀请");
							info.put("cls", "invite");
							info.put("username", ue.getName());

							Notification notification = SessionUtil
									.CreateNotification(mContext, info,
											audioManager);
							// Notification id is the user id with the status digit appended: user
							// 42 gives 421 for an invitation and 422 for an acceptance, so each
							// user holds at most one notification of each kind.
							mNotificationManager.notify(Integer
									.parseInt(strFriendUserID + "1"),
									notification);
						} else if (jsonMessageData.getString("status").equals(
								"2")) { // 我邀请别人
							Log.d(TAG, "准备创建邀请成功通知");
							Map<String, String> info = new HashMap<String, String>();
							info.put("title", "邀请成功");
							info.put("cls", "friend");
							info.put("username", ue.getName());

							Notification notification = SessionUtil
									.CreateNotification(mContext, info,
											audioManager);
							mNotificationManager.notify(Integer
									.parseInt(strFriendUserID + "2"),
									notification);
						}
					} else if (strMSGType.equals("group")) {
						// 会话ID
						String sessionidString = jsonMessageData
								.getString("sessionId");
						// 创建时间
						String timeString = jsonMessageData
								.getString("createTime");
						// 数据更新时间
						String updateAt = jsonMessageData
								.getString("updated_at");
						// 是否删除
						String deleteFlag = jsonMessageData
								.getString("delete_flag");
						// 被邀请用户列表
						List<String> listInviteMember = BaseCommon
								.splitStr(jsonMessageData.getString("userIds"));
						// 先删除原会话表的值

						mDb.deleteRecentData(sessionidString);
						// 插入新值
						for (int b = 0; b < listInviteMember.size(); b++) {
							// Each id split from "userIds" becomes one recent row for the session,
							// replacing the rows just deleted, so the stored membership follows
							// the event.
							RecentEntity recentEntity = new RecentEntity(
									sessionidString, listInviteMember.get(b),
									"0", timeString, updateAt, "true",
									deleteFlag);
							mDb.updateRecentData(recentEntity);
						}
						// The newest recent_updated_at in the recent table is saved as the recent
						// sync marker; an empty result leaves the config unchanged.
						String recentMaxUpdateTime = mDb.selectMaxUpdatedAt(
								"recent", "recent_updated_at");
						if (!recentMaxUpdateTime.equals("")) {
							ConfigEntity ce = new ConfigEntity("recent",
									recentMaxUpdateTime, "");
							mDb.updateConfigData(ce);
						}
						// The group notification carries the raw "userIds" string and the event's
						// "text".
						Map<String, String> info = new HashMap<String, String>();
						Log.d(TAG, "准备创建邀请成功通知");
						info.put("title", "群组邀请");
						info.put("cls", "group");
						info.put("sessionid", sessionidString);
						info.put("userid",
								jsonMessageData.getString("userIds"));
						info.put("name", "");
						info.put("text", jsonMessageData.getString("text"));

						Notification notification = SessionUtil
								.CreateNotification(mContext, info,
										audioManager);
						// The session id parsed as an int is the notification id, so a later event
						// for the same group replaces the earlier notification.
						mNotificationManager.notify(
								Integer.parseInt(sessionidString), notification);
						broadcastReceiverTaskListener
								.onAfterReceiverNotEqualsSessionID();

					}
				}
				// Closed before the download pass, which needs no database.
				mDb.close();
				if (listDownloadAmrAsync != null
						&& listDownloadAmrAsync.size() != 0) {
					// Starts listener-less DownloadAMRTask downloads for files missing from
					// ConfigManager.AUDIO_PATH; the loop stops at the first entry with an empty or
					// null file name.
					for (int x = 0; x < listDownloadAmrAsync.size(); x++) {
						String strAmrFileName = listDownloadAmrAsync.get(x)
								.getAmrUrl();
						if (strAmrFileName == null
								|| strAmrFileName.equals("")) {
							break;
						}
						boolean isfile = SessionUtil.checkfiles(
								ConfigManager.AUDIO_PATH, strAmrFileName);
						if (!isfile && strAmrFileName != null
								&& !strAmrFileName.equals("")) {
							// Each download runs on its own task; this method returns without
							// waiting for them.
							new DownloadAMRTask().execute(strAmrFileName,
									strToken, strUserID);
						}
					}
				}
			} catch (JSONException e) {
				// Malformed JSON or a missing key abandons the remaining messages.
				return RESULT_ERROR;
			}

		}
		return RESULT_OK;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}
}

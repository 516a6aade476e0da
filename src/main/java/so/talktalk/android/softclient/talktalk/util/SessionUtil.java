/*
 * Static helpers for the chat screens. GetNewList reverses a message list and then runs
 * addFirstDate over it, which inserts a title row and date-separator rows keyed on the first ten
 * characters of each message time. groupList folds recent-chat entries that share an id into one
 * entry and concatenates their user ids, names and image URLs. CreateNotification builds a
 * status-bar notification whose tap target depends on the "cls" value, and calls ring to play the
 * default notification sound. The synchronized methods lock on the class, so they exclude each
 * other but not the unsynchronized helpers.
 */
package so.talktalk.android.softclient.talktalk.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.List;

import so.talktalk.android.softclient.talktalk.activity.Session;
import so.talktalk.android.softclient.talktalk.activity.TabMainActivity;
import so.talktalk.android.softclient.talktalk.entitiy.FriendImageAndText;
import so.talktalk.android.softclient.talktalk.entitiy.RecentImageAndText;
import so.talktalk.android.softclient.talktalk.session.SessionImageAndText;
import so.talktalk.tt.R;

/**
 * 数据转换类
 */
public class SessionUtil {

	/**
	 * 倒置集合
	 * 
	 * @param listArg
	 *            要倒置的集合
	 * @return 倒置后的集合
	 */
	public static List<SessionImageAndText> listInversion(
			List<SessionImageAndText> listArg) {
		// Builds a new list, so the caller's list keeps its order; [a, b, c] gives [c, b, a].
		List<SessionImageAndText> inversionList = new ArrayList<SessionImageAndText>();
		for (int i = listArg.size() - 1; i >= 0; i--) {
			inversionList.add(listArg.get(i));
		}
		return inversionList;
	}

	/**
	 * 在集合中添加时间标记对象
	 * 
	 * @param listArg
	 *            被添加的集合
	 * @return 添加了时间标记对象的集合
	 */
	public static List<SessionImageAndText> addFirstDate(
			List<SessionImageAndText> listArg) {
		// Day prefix of the previous row's time; a date row is inserted whenever a row's prefix
		// differs from it.
		String strDate = "";
		if (listArg != null) {
			if (listArg.size() != 0) {
				for (int i = 0; i < listArg.size(); i++) {
					SessionImageAndText session = listArg.get(i);
					// For the first element a date row is inserted at index 0, then a title row at
					// index 0 ahead of it, so the list starts title, date, first message. Every
					// time used here must be at least ten characters long or substring throws.
					if (i == 0) {
						// 添加时间并定义image
						SessionImageAndText sessionimageandtext = new SessionImageAndText(
								null, null, session.getTime().substring(0, 10),
								"Date", null, null, null, null, "date", "", null);
						listArg.add(i, sessionimageandtext);
						// 添加用于占位title
						SessionImageAndText titleRow = new SessionImageAndText(
								null, null, null, "Title", null, null,
								"noclicked", null, "title", "", null);
						listArg.add(i, titleRow);
					} else {
						if (session.getTime() != null) {
							if (!strDate.equals(session.getTime().substring(0,
									10))) {
								SessionImageAndText sessionimageandtext = new SessionImageAndText(
										null, null, session.getTime()
												.substring(0, 10), "Date", null,
										null, null, null, "date", "", null);
								listArg.add(i, sessionimageandtext);
							}
						}
					}
					if (session.getTime() != null) {
						strDate = session.getTime().substring(0, 10);
					}
				}
				// The argument list itself is modified and returned; a null or empty list gives
				// null rather than an empty list.
				return listArg;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * 检测文件是否存在
	 * 
	 * @param filePath
	 *            文件路径
	 * @param fileName
	 *            文件名
	 * @return true为存在，否则为不存在
	 */
	public static boolean checkfiles(String filePath, String fileName) {
		// listFiles returns null when the path is not a readable directory, which is reported as
		// not found.
		File[] files = new File(filePath).listFiles();
		if (files == null)
			return false;
		for (int i = 0; i < files.length; i++) {
			// Only the directory entry's name is lower-cased, so fileName must already be lower
			// case: "a.png" matches a file named "A.PNG", but "A.png" never matches.
			if (files[i].getName().toLowerCase().toString().equals(fileName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 将用户ID列表用逗号拼接
	 */
	public static String groupUserId(List<String> useridList) {
		String groupUserid = "";
		if (useridList.size() != 0) {
			for (int i = 0; i < useridList.size(); i++) {
				// A comma follows every id but the last; ["a", "b", "c"] gives "a,b,c", and an
				// empty list gives "".
				if (i != useridList.size() - 1) {
					groupUserid = groupUserid + useridList.get(i) + ",";
				} else {
					groupUserid = groupUserid + useridList.get(i);
				}
			}
			return groupUserid;
		} else {
			return groupUserid;
		}
	}

	/**
	 * Each of the cls values "session", "invite", "friend" and "group" sets the text and tap
	 * Intent; any other value leaves the notification without content info. mapParams must contain
	 * "cls", since equals is called on it.
	 */
	public static Notification CreateNotification(Context mContext,
			Map<String, String> mapParams, AudioManager audioManager) {
		String strTitle = mapParams.get("title");
		String cls = mapParams.get("cls");
		String TAG = "SessionUtil";
		Notification notification = new Notification(R.drawable.icon_status,
				strTitle, System.currentTimeMillis());
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.sound = Uri
				.parse("android.resource://so.talktalk.tt/raw/incoming");
		if (cls.equals("session")) {
			PendingIntent contentIntent;
			Intent openintent = new Intent(mContext, Session.class);
			openintent.putExtra("sessionid", mapParams.get("sessionid"));
			openintent.putExtra("userid", mapParams.get("userid"));
			openintent.putExtra("name", mapParams.get("name"));
			// Request code 0 with FLAG_UPDATE_CURRENT means a later notification for the same
			// activity replaces the extras of the earlier pending intent.
			contentIntent = PendingIntent.getActivity(mContext, 0, openintent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(mContext, "TalkTalk", "您收到来自"
					+ mapParams.get("name") + "的新消息！", contentIntent);
		}
		if (cls.equals("invite")) {
			Log.d(TAG, "创建好友邀请通知");
			PendingIntent contentIntent;
			Intent openintent = new Intent(mContext, TabMainActivity.class);
			openintent.putExtra("index", 1);
			contentIntent = PendingIntent.getActivity(mContext, 0, openintent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(mContext, "TalkTalk",
					mapParams.get("username") + "想添加你为好友。", contentIntent);
		}
		if (cls.equals("friend")) {
			Log.d(TAG, "创建邀请成功通知");
			PendingIntent contentIntent;
			Intent openintent = new Intent(mContext, TabMainActivity.class);
			openintent.putExtra("index", 1);
			contentIntent = PendingIntent.getActivity(mContext, 0, openintent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(mContext, "TalkTalk",
					mapParams.get("username") + "已经添加你为好友。", contentIntent);
		}
		if (cls.equals("group")) {
			PendingIntent contentIntent;
			Intent openintent = new Intent(mContext, Session.class);
			openintent.putExtra("sessionid", mapParams.get("sessionid"));
			openintent.putExtra("userid", mapParams.get("userid"));
			openintent.putExtra("name", mapParams.get("name"));
			contentIntent = PendingIntent.getActivity(mContext, 0, openintent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(mContext, "TalkTalk",
					mapParams.get("text"), contentIntent);
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;// 使用户点击该通知后该通知消失
		try {
			// 提示音播完后释放播放器，没有播放时立即释放
			MediaPlayer player = SessionUtil.ring(audioManager, mContext);
			// ring starts playback only when the notification volume is nonzero; an idle player is
			// released at once.
			if (player.isPlaying()) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
			} else {
				player.release();
			}
			Log.d("sound", "通知提示音");
		} catch (IOException e) {

		} catch (Exception e) {

		}
		return notification;
	}

	/**
	 * The caller owns the returned player and must release it; it is prepared and started only
	 * when the notification stream volume is above zero, otherwise it comes back idle with just
	 * its data source set.
	 */
	public static MediaPlayer ring(AudioManager audioManager, Context mContext)
			throws Exception, IOException {
		Uri alert = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		MediaPlayer mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setDataSource(mContext, alert);
		final int vibrateWhenSilentVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		if (vibrateWhenSilentVolume != 0) {
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		}
		return mMediaPlayer;
	}

	public static synchronized List<SessionImageAndText> GetNewList(
			List<SessionImageAndText> listold) {
		return addFirstDate(listInversion(listold));
	}

	public static synchronized List<FriendImageAndText> GetDBList(
			List<FriendImageAndText> listOld, List<FriendImageAndText> listNew) {
		// The same listOld object is refilled instead of replaced; a null listOld is returned as
		// null and listNew is then ignored.
		if (listOld != null) {
			listOld.clear();
			for (int i = 0; i < listNew.size(); i++) {
				listOld.add(i, listNew.get(i));
			}

		}
		return listOld;
	}

	public static synchronized List<RecentImageAndText> groupList(
			List<RecentImageAndText> listRecentTab,
			String strUserID) {
		List<RecentImageAndText> recentList = new ArrayList<RecentImageAndText>();
		if (listRecentTab != null) {
			int size = listRecentTab.size();
			for (int i = 0; i < size; i++) {
				RecentImageAndText newRecent = listRecentTab.get(i);
				// An entry belonging to strUserID has its name and image cleared, so only other
				// users' names and images end up in the merged entry.
				if (newRecent.getUserid().equals(strUserID)) {
					newRecent.setName("");
					newRecent.setImageUrl("");
				}
				int j = i + 1;
				while (j < size) {
					RecentImageAndText recent = listRecentTab.get(j);
					// Later entries with the same id fold into newRecent: the user id is always
					// appended and count rises by one, but name and image URL only for users other
					// than strUserID. With strUserID "me", (1, u1, Ann), (1, me), (1, u2, Bo)
					// become userid "u1,me,u2", name "Ann,Bo", count raised by 2.
					if (newRecent.getId().equals(recent.getId())) {
						if (!recent.getUserid().equals(strUserID)) {
							if (newRecent.getName().equals("")) {
								if (recent != null) {
									newRecent.setName(recent.getName());
								}
								newRecent.setImageUrl(recent.getImageUrl());
							} else {
								if (recent != null) {
									newRecent.setName(newRecent.getName() + ","
											+ recent.getName());
								}
								newRecent.setImageUrl(newRecent.getImageUrl()
										+ "," + recent.getImageUrl());
							}
						}
						newRecent.setUserid(newRecent.getUserid() + ","
								+ recent.getUserid());
						newRecent.setCount(newRecent.getCount() + 1);
						// Removal mutates the caller's list; size shrinks and j stays put because
						// the next entry has shifted into slot j.
						listRecentTab.remove(j);
						size--;
						continue;
					}
					j++;
				}
				// The while loop only exits once j reaches size, so each surviving entry is added
				// in order of first occurrence.
				if (j >= size) {
					recentList.add(newRecent);
				}
			}
			return recentList;
		} else {
			return recentList;
		}
	}
}

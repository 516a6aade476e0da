/*
 * Turns a list of SessionImageAndText records into chat-list rows. The constructor asks the
 * session database once whether the conversation is a group. getView reads the shared playback
 * state from FreeTalkApplication and inflates a layout chosen by the row's type and by whether the
 * sender id matches the logged-in user. It then fills that layout through a SessionViewCache,
 * keeping sender pictures in a soft-reference map keyed by file name. Voice rows start frame
 * animations through timers whose tasks hand the start back to the UI thread, and each start
 * cancels the previous pending one.
 */
package so.talktalk.android.softclient.talktalk.session;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.android.softclient.talktalk.activity.FreeTalkApplication;
import so.talktalk.android.softclient.talktalk.config.ConfigManager;
import so.talktalk.android.softclient.talktalk.db.DBFactory;
import so.talktalk.android.softclient.talktalk.db.DBOperatorInterface;
import so.talktalk.tt.R;

public class SessionImageAndTextListAdapter extends
		ArrayAdapter<SessionImageAndText> {
	private Activity mContext;
	private ListView listView;
	private List<SessionImageAndText> sessionImageAndTexts;
	/**
	 * Maps an image file name to its decoded Drawable. Soft references let the garbage collector
	 * drop pictures under memory pressure, and a cleared or failed entry stays in the map, so that
	 * name keeps showing the default icon.
	 */
	public Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private SessionAsyncImageLoader sessionAsyncImageLoader;
	private Context context;
	private AnimationDrawable uploadingAnimation;
	/**
	 * Voice frame animation most recently set up by startUpdateAnimation; the timer task started
	 * there reads this field only when it fires.
	 */
	private AnimationDrawable uploadingVoiceAnimation;
	/**
	 * Progress animation most recently set up by startDownloadAnimation, read by
	 * DownloadAnimationRoutine when its timer fires.
	 */
	private AnimationDrawable downloadingAnimation;
	/**
	 * Each timer holds at most one pending animation start, because the start methods cancel the
	 * old timer before replacing it.
	 */
	Timer timer;
	Timer downloadtimer;
	/**
	 * Copied from FreeTalkApplication on every getView call: the playback flag, the position being
	 * played, and a position whose message is to be marked read.
	 */
	private String strPlayingFlag;
	private int playingPosition;
	private int isreadPosition;
	private String downloadFileName;
	private FreeTalkApplication application;
	/**
	 * Id of the logged-in user as a string; when it is null, getView fills it from the login
	 * account table on first use.
	 */
	private String strUserId;
	private boolean isGroup = false;
	/**
	 * Only the values 240, 320 and 480 change voice bubble widths; any other screen width keeps
	 * the layout's own width.
	 */
	int widthPixels = 480; /* 默认宽度，getView 中按屏幕实际宽度更新 */

	public SessionImageAndTextListAdapter(Activity activity,
			List<SessionImageAndText> sessionImageAndTexts, ListView listView,
			String userId) {
		// Passes resource id 0 because getView inflates its own layouts and never uses
		// ArrayAdapter's default row view.
		super(activity, 0, sessionImageAndTexts);

		this.listView = listView;
		this.mContext = activity;
		this.context = mContext;
		this.strUserId = userId;

		// Finds the first record with a non-empty session id; setting i to the list size ends the
		// loop after this pass's log line. If no such record exists, sessionId ends up holding the
		// last record's value.
		String sessionId = "";
		if (null != sessionImageAndTexts) {
			for (int i = 0; i < sessionImageAndTexts.size(); i++) {
				sessionId = sessionImageAndTexts.get(i).getSessionId();
				if (sessionId != null && !sessionId.equals("")) {
					// 找到会话ID后结束循环（仍输出本次日志）
					i = sessionImageAndTexts.size();
				}
				Log.v("map", "第" + i + "循环");
			}

			// The group flag is computed once per adapter, so getView never queries the database
			// for it; with a null list it stays false.
			DBOperatorInterface mDb = DBFactory.NewDbOperator(this.mContext);
			this.isGroup = mDb.isGroup(sessionId);
			mDb.close();
			Log.v("map", "会话是否为群组： " + isGroup + "sessionId : " + sessionId);
			Log.d("Session", "传入登录用户ID" + userId);
		}
		this.sessionImageAndTexts = sessionImageAndTexts;
		sessionAsyncImageLoader = new SessionAsyncImageLoader();
	}

	/**
	 * super.getCount would read the null list, so a null list is reported as zero rows.
	 */
	public int getCount() {
		return sessionImageAndTexts == null ? 0 : super.getCount();
	}

	// 日期和群组标题项不可点击
	@Override
	public boolean isEnabled(int position) {
		// Title, amr, txt and img rows stay clickable; position must be inside the list, since
		// get(position) is called without a range check.
		if (sessionImageAndTexts == null) {
			return false;
		} else if (sessionImageAndTexts.size() == 0) {
			return false;
		} else {
			return !(sessionImageAndTexts.get(position).getType().equals("date") || sessionImageAndTexts
					.get(position).getType().equals("group"));
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		if (sessionImageAndTexts == null) {
			return rowView;
		}

		// 获取手机分辨率
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthPixels = dm.widthPixels;
		Activity activity = (Activity) getContext();
		application = (FreeTalkApplication) activity.getApplicationContext();
		// Playback state is read from the application object on each call, so rows reflect the
		// player's latest state; a null flag becomes "idle", which never matches "playing".
		strPlayingFlag = application.getStrPlayingFlag();
		if (strPlayingFlag == null) {
			strPlayingFlag = "idle";
		}
		playingPosition = application.getPlayingPosition();
		isreadPosition = application.getIsrendPosition();

		// Inflate the views from XML
		rowView = convertView;
		LayoutInflater inflater = activity.getLayoutInflater();

		// When the caller passed no user id, it is read from the login account table and turned
		// into a string so it can be compared with each record's id.
		if (strUserId == null) {
			DBOperatorInterfaceLogin mDbuserid = DBFactoryLogin
					.NewDbOperator(this.mContext);
			RegisterEntity entity = mDbuserid.queryAccountTable();
			mDbuserid.close();
			strUserId = entity.getId() + "";
		}

		// A position past the end of the list skips every branch and returns convertView
		// unchanged.
		if (position < sessionImageAndTexts.size()) {
			String type = sessionImageAndTexts.get(position).getType();

			// Section rows (title, date, group) get their own layouts and skip all the message
			// handling below; every other type is treated as a message.
			if (type.equals("title")) {
				rowView = inflater.inflate(R.layout.sessionsectiontitle, null);
				// The title cache object is not kept; its constructor only colours the moremsg
				// text.
				new SessionViewTitleCache(rowView, mContext);
			} else if (type.equals("date")) {
				rowView = inflater.inflate(R.layout.sessionsectiondate, null);

				SessionImageAndText sessionImageAndText = getItem(position);

				TextView textViewDateTextView = (TextView) rowView
						.findViewById(R.id.section_date);
				textViewDateTextView.setText(sessionImageAndText.getTime());

			} else if (type.equals("group")) {
				rowView = inflater.inflate(R.layout.sessionsectiongroup, null);

				SessionImageAndText sessionImageAndText = getItem(position);

				TextView textViewDateTextView = (TextView) rowView
						.findViewById(R.id.section_group);
				textViewDateTextView.setText(sessionImageAndText
						.getMessagetext());

			} else {

				if (strUserId == null) {
					DBOperatorInterfaceLogin mDb = DBFactoryLogin
							.NewDbOperator(this.mContext);
					RegisterEntity entity = mDb.queryAccountTable();
					mDb.close();
					strUserId = entity.getId() + "";
				}

				// A record whose id equals the user's id is the user's own message and gets a
				// right-hand layout; everyone else's get the left-hand one.
				if (type.equals("amr")) {

					if (sessionImageAndTexts.get(position).getId()
							.equals(strUserId)) {
						rowView = inflater.inflate(R.layout.rightsession, null);
					} else {
						rowView = inflater.inflate(R.layout.leftsession, null);
					}

				} else if (type.equals("txt")) {

					if (sessionImageAndTexts.get(position).getId()
							.equals(strUserId)) {
						rowView = inflater.inflate(R.layout.rightsessiontext,
								null);
					} else {
						rowView = inflater.inflate(R.layout.leftsessiontext,
								null);
					}

				} else if (type.equals("img")) {

					if (sessionImageAndTexts.get(position).getId()
							.equals(strUserId)) {
						rowView = inflater.inflate(R.layout.rightsessionimage,
								null);
					} else {
						rowView = inflater.inflate(R.layout.leftsessionimage,
								null);
					}

				}

				// The cache wraps the freshly inflated view and is stored as the row's tag further
				// down.
				SessionViewCache sessionViewCache = new SessionViewCache(
						rowView);

				// In a group session, other people's messages show the sender name; the user's own
				// messages never do.
				if (!sessionImageAndTexts.get(position).getId()
						.equals(strUserId)) {
					if (isGroup) {
						Log.v("map", "显示群组姓名............");
						TextView txtName = sessionViewCache.getTextName();
						if (txtName != null) {
							txtName.setVisibility(View.VISIBLE);
							txtName.setText(sessionImageAndTexts.get(position)
									.getName());
						}
					}
				}

				String strWidthString = sessionImageAndTexts.get(position)
						.getSeconds();

				// 判断窗口大小
				if (type.equals("amr")) {

					// Bubble width grows with clip length in three bands: up to 20 s, up to 60 s,
					// and longer. At 240 px the width is fixed per band at 50, 70 or 80 px. A
					// length of zero or less fails both band tests and takes the widest band, and
					// seconds must parse as a number or parseFloat throws.
					if (widthPixels == 240) {
						System.out
								.println("widthPixels == 240 ===========================" +
										" strWidthString " + strWidthString);

						if (0 < Float.parseFloat(strWidthString)
								& Float.parseFloat(strWidthString) <= 20) {
							sessionViewCache.getTextToast().getLayoutParams().width = widthPixels / 4 - 10;
						} else if (20 < Float.parseFloat(strWidthString)
								& Float.parseFloat(strWidthString) <= 60) {
							sessionViewCache.getTextToast().getLayoutParams().width = widthPixels / 4 + 10;
						} else {
							sessionViewCache.getTextToast().getLayoutParams().width = widthPixels / 4 + 20;
						}
						System.out.println("widthPixels == 240 ===========================" +
										" sessionViewCache.getTextToast().getWidth() "
										+ sessionViewCache.getTextToast().getWidth());

					}

					// At 320 px, 10 s gives 10*3+10 = 40 px and 30 s gives 30*2+30 = 90 px. Both
					// formulas give 70 px at 20 s, and the formula reaches the 150 px cap exactly
					// at 60 s, so the width rises without jumps.
					if (widthPixels == 320) {
						System.out
								.println("widthPixels == 320 ========================="
										);

						if (0 < Float.parseFloat(strWidthString)
								& Float.parseFloat(strWidthString) <= 20) {
							sessionViewCache.getTextToast().setWidth(
									(int) (Float.parseFloat(strWidthString)
											* 3 + 10));
						} else if (20 < Float.parseFloat(strWidthString)
								& Float.parseFloat(strWidthString) <= 60) {
							sessionViewCache.getTextToast().setWidth(
									(int) (Float.parseFloat(strWidthString) * 2
											+ 30));
						} else {
							sessionViewCache.getTextToast().setWidth(150);
						}
						System.out
								.println("widthPixels == 320 ===========================" +
										" sessionViewCache.getTextToast().getWidth() "
												+ sessionViewCache
														.getTextToast()
														.getWidth());

					}

					// At 480 px, 10 s gives 10*3+90 = 120 px and 30 s gives 30*2+100 = 160 px; at
					// 60 s the formula gives exactly the 220 px cap used for longer clips.
					if (widthPixels == 480) {
						System.out
								.println("widthPixels == 480 ========================= "
										+ type + strWidthString);

						if (0 < Float.parseFloat(strWidthString)
								& Float.parseFloat(strWidthString) <= 20) {
							sessionViewCache.getTextToast().setWidth(
									(int) (Float.parseFloat(strWidthString)
											* 3 + 90));
						} else if (20 < Float.parseFloat(strWidthString)
								& Float.parseFloat(strWidthString) <= 60) {
							sessionViewCache.getTextToast().setWidth(
									(int) (Float.parseFloat(strWidthString) * 2
											+ 100));
						} else {
							sessionViewCache.getTextToast().setWidth(220);
						}
						System.out
								.println("widthPixels == 480 ===========================" +
										" sessionViewCache.getTextToast().getWidth() "
												+ sessionViewCache
														.getTextToast()
														.getWidth());

					}
				}

				// Read rows hide the unread marker and drop its background; unread rows keep
				// whatever the layout shows.
				if (sessionImageAndTexts.get(position).getIsread().equals("true")) {
					Log.d("Adapter",
							"已读标志值" + sessionImageAndTexts.get(position).getIsread());
					
					sessionViewCache.getTextIsUnread().setVisibility(
							View.INVISIBLE);
					sessionViewCache.getTextIsUnread().setBackgroundDrawable(
							null);
				}
				// Tagging the row with its cache lets code holding the row view get its child
				// views back through getTag.
				rowView.setTag(sessionViewCache);

				SessionImageAndText sessionImageAndText = getItem(position);

				String imageUrl = sessionImageAndText.getImageUrl();
				sessionViewCache.getImageView();

				ImageView img = sessionViewCache.getImageView();
				// On a miss, the picture is decoded once from PHOTO_PATH plus the name, shown or
				// replaced by the default icon, and stored even when decoding failed.
				if (imageCache.containsKey(imageUrl)) {// 判断内存中是否含有这张图片
					SoftReference<Drawable> cachedImage = imageCache
							.get(imageUrl);
					if (cachedImage.get() == null) {
						img.setImageResource(R.drawable.icon);
						// 加载默认的图片
					} else {
						// 缓存中仍然存在该图片，直接显示即可
						img.setImageDrawable(cachedImage.get());
					}
				} else {
					SoftReference<Drawable> cachedImage = new SoftReference<Drawable>(
							Drawable.createFromPath(ConfigManager.PHOTO_PATH
									+ imageUrl));
					if (cachedImage.get() == null) {

						img.setImageResource(R.drawable.icon);

					} else {
						img.setImageDrawable(cachedImage.get());
					}
					imageCache.put(imageUrl, cachedImage);
				}

				// The user's own read messages get a check mark after the time. substring(11, 16)
				// takes the five characters at indexes 11 to 15, so every time string must be at
				// least 16 characters long.
				if (sessionImageAndTexts.get(position).getId()
						.equals(strUserId)) {

					if (sessionImageAndTexts.get(position).getIsread()
							.equals("true")) {

						TextView textTime = sessionViewCache.getTextTime();
						textTime.setText(sessionImageAndText.getTime()
								.substring(11, 16) + " √");
					} else {
						TextView textTime = sessionViewCache.getTextTime();
						textTime.setText(sessionImageAndText.getTime()
								.substring(11, 16));
					}

				} else {
					TextView textTime = sessionViewCache.getTextTime();
					textTime.setText(sessionImageAndText.getTime().substring(
							11, 16));
				}

				TextView textId = sessionViewCache.getTextId();
				textId.setText(sessionImageAndText.getId());
				TextView textMsgid = sessionViewCache.getTextMsgid();
				textMsgid.setText(sessionImageAndText.getMsgId());

				// The position the application holds as read is marked read in the record itself,
				// so later binds of this row hide the marker through the isread check above.
				if (isreadPosition == position) {
					sessionViewCache.getTextIsUnread().setVisibility(
							View.INVISIBLE);
					sessionImageAndTexts.get(position).setIsread("true");
				}

				if (type.equals("amr")) {
					TextView textAmr = sessionViewCache.getTextAmr();
					textAmr.setText(sessionImageAndText.getAmrUrl());

					TextView textSeconds = sessionViewCache.getTextSeconds();
					// The shown length is capped at 60, so "75" is displayed as 60".
					// Integer.parseInt needs a whole-number string here, although the width rules
					// above accept decimals.
					String strSeconds = (Integer.parseInt(sessionImageAndText
							.getSeconds()) > 60) ? "60" : sessionImageAndText
							.getSeconds();
					textSeconds.setText(strSeconds + "\"");

					// Both status branches set up the progress animation and differ only in
					// visibility, so each bound voice row replaces the previous row's pending
					// start.
					ImageView progressView = sessionViewCache
							.getImageProgressView();

					// 状态为"0"时显示进度动画
					if (sessionImageAndTexts.get(position).getStatus().equals("0")) {
						progressView.setVisibility(View.VISIBLE);
						startDownloadAnimation(progressView,
								R.anim.upanddownloadanimation);
					} else {
						progressView.setVisibility(View.INVISIBLE);
						startDownloadAnimation(progressView,
								R.anim.upanddownloadanimation);
					}

					ImageView animuploading;
					// The voice icon's background is a left- or right-facing frame animation that
					// matches the bubble side.
					if (sessionImageAndTexts.get(position).getId()
							.equals(strUserId)) {
						animuploading = sessionViewCache.getImageVoiceView();
						animuploading
								.setBackgroundResource(R.anim.voiceframeanimationright);
					} else {
						animuploading = sessionViewCache.getImageVoiceView();
						animuploading
								.setBackgroundResource(R.anim.voiceframeanimationleft);
					}

					// Only the row at playingPosition, while the flag is "playing", shows the
					// first playing frame and starts the voice animation; other rows show a still
					// final frame for their side.
					if (sessionImageAndTexts.get(position).getId()
							.equals(strUserId)) {

						if (strPlayingFlag.equals("playing")
								&& playingPosition == position) {
							sessionViewCache.getTextIsUnread().setVisibility(
									View.INVISIBLE);
							sessionViewCache.getImageVoiceView().setImageResource(
									R.drawable.right_playing_f0);
							startUpdateAnimation(animuploading,
									R.anim.voiceframeanimationright);
						} else {
							sessionViewCache.getImageVoiceView().setImageResource(
									R.drawable.right_playing_f3);
						}

					} else {

						if (strPlayingFlag.equals("playing")
								&& playingPosition == position) {
							sessionViewCache.getTextIsUnread().setVisibility(
									View.INVISIBLE);
							sessionViewCache.getImageVoiceView().setImageResource(
									R.drawable.right_playing_f0);
							startUpdateAnimation(animuploading,
									R.anim.voiceframeanimationleft);
						} else {
							sessionViewCache.getImageVoiceView().setImageResource(
									R.drawable.left_playing_f3);
						}

					}

					// Voice rows also show messagetext in textToast, the same view that text rows
					// fill below.
					sessionViewCache.getTextToast().setText(
							sessionImageAndTexts.get(position).getMessagetext());
					System.out
							.println("textMsgid ############################"
									+ sessionImageAndTexts.get(position)
											.getMessagetext());
				}

				if (type.equals("txt")) {
					sessionViewCache.getTextToast().setText(
							sessionImageAndTexts.get(position).getMessagetext());
				}

				// Image rows decode the picture from PHOTO_PATH plus the amrUrl field on every
				// bind, without going through imageCache.
				if (type.equals("img")) {

					SoftReference<Drawable> cachedImage = new SoftReference<Drawable>(
							Drawable.createFromPath(ConfigManager.PHOTO_PATH
									+ sessionImageAndTexts.get(position)
											.getAmrUrl()));
					sessionViewCache.getImageToast().setImageDrawable(
							cachedImage.get());
				}
			}
		}

		// Returns null only when the list is null; for every known type a newly inflated row is
		// returned, since convertView is never reused for them.
		return rowView;
	}

	/**
	 * Start the download animation for this ImageView.
	 */
	public void startDownloadAnimation(ImageView imageView, int anim) {
		// The animation resource must be an animation-list, because the background is cast to
		// AnimationDrawable.
		imageView.setBackgroundResource(anim);
		downloadingAnimation = (AnimationDrawable) imageView.getBackground();
		DownloadAnimationRoutine mar = new DownloadAnimationRoutine();
		// 结束上一行的计时器，否则每次绑定都留下一个线程
		if (downloadtimer != null) {
			downloadtimer.cancel();
		}
		downloadtimer = new Timer(false);
		// DownloadAnimationRoutine fires 100 ms later and reads downloadingAnimation at that
		// moment, not the value set here.
		downloadtimer.schedule(mar, 100); // start after 100ms
	}

	/**
	 * Stop the download animation for this ImageView.
	 */
	public void stopDownloadAnimation() {
		// Expects startDownloadAnimation to have run first, since downloadingAnimation and
		// downloadtimer are both set only there.
		if (downloadingAnimation.isRunning()) {
			downloadingAnimation.stop();
		}
		downloadtimer.cancel();
	}

	public void startUpdateAnimation(ImageView imageView, int anim) {
		// Same pattern as startDownloadAnimation, but with its own field and timer, so a voice
		// start never cancels a pending progress start.
		imageView.setBackgroundResource(anim);
		uploadingVoiceAnimation = (AnimationDrawable) imageView.getBackground();
		VoiceAnimationRoutine mar = new VoiceAnimationRoutine();
		// 结束上一行的计时器，否则每次绑定都留下一个线程
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer(false);
		timer.schedule(mar, 100); // start after 100ms
	}

	/**
	 * Stop the upload animation for this ImageView.
	 */
	public void stopUpdateAnimation() {
		// Expects startUpdateAnimation to have run first, since uploadingVoiceAnimation and timer
		// are both set only there.
		if (uploadingVoiceAnimation.isRunning()) {
			uploadingVoiceAnimation.stop();
		}
		timer.cancel();
	}

	/**
	 * When fired, it posts a runnable that loops uploadingVoiceAnimation; setOneShot(false) makes
	 * the frames repeat until stopUpdateAnimation stops them.
	 */
	class VoiceAnimationRoutine extends TimerTask {
		@Override
		public void run() {
			// 动画只能在主线程上启动
			mContext.runOnUiThread(new Runnable() {
				public void run() {
					uploadingVoiceAnimation.setOneShot(false);
					uploadingVoiceAnimation.start();
				}
			});

		}
	}

	/**
	 * Counterpart of VoiceAnimationRoutine for the progress animation; it loops
	 * downloadingAnimation until stopDownloadAnimation stops it.
	 */
	class DownloadAnimationRoutine extends TimerTask {
		@Override
		public void run() {
			// 动画只能在主线程上启动
			mContext.runOnUiThread(new Runnable() {
				public void run() {
					downloadingAnimation.setOneShot(false);
					downloadingAnimation.start();
				}
			});
		}
	}

}

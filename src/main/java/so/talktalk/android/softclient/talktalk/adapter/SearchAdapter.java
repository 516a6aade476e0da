/*
 * Shows friend-search results for the AddFriend screen, with a trailing loading row until
 * setComplete(true) is called. Each row shows the name, a head image cached in imageCache, the sn
 * and either an add button or a status text. Clicking add checks connectivity, calls
 * AddFriend.requestAddFriend with the entry id and row position, and starts a looping button
 * animation through a Timer that hands off to the UI thread. refresh marks an entry as invited and
 * redraws, and stopDownloadAnimation ends the latest animation and its timer.
 */
package so.talktalk.android.softclient.talktalk.adapter;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import so.talktalk.android.softclient.talktalk.activity.AddFriend;
import so.talktalk.android.softclient.talktalk.config.ConfigManager;
import so.talktalk.android.softclient.talktalk.entitiy.SearchEntity;
import so.talktalk.tt.R;

/**
 * 查找好友的ListView使用的Adapter
 */
public class SearchAdapter extends BaseAdapter {

	private Context context;
	private List<SearchEntity> searchList;
	private AddFriend activity;
	private int dm = 480;
	/**
	 * Soft references keyed by head URL; a cleared or null entry is kept, and that URL then shows
	 * the default icon without reloading.
	 */
	public Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * While false, getCount adds one row so the last position renders the loading layout.
	 */
	private boolean isComplete = false;

	ColorStateList csl;
	ColorStateList cslStatus;

	Toast toast;

	public SearchAdapter(Context context, List<SearchEntity> searchList, int dm) {
		super();
		this.context = context;
		this.searchList = searchList;
		// The context must be an AddFriend activity; it is used for friend requests and for
		// runOnUiThread.
		this.activity = (AddFriend) context;
		this.dm = dm;
		// Also requires the context to be a ContextWrapper, which any Activity is.
		Resources resource = ((ContextWrapper) context).getBaseContext()
				.getResources();
		csl = resource
				.getColorStateList(R.color.tab_font_selector);
		cslStatus = resource
				.getColorStateList(R.color.tab_font_selectornumber);

		// One Toast is created here and reused by every no-network click.
		toast = Toast.makeText(context, "无可用网络,请稍后再试!", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
	}

	@Override
	public int getCount() {
		if (isComplete) {
			// 加载完毕的时候不需要进度条
			return searchList.size();
		}
		// Example: 20 results while loading gives 21 rows, with position 20 as the progress row.
		return searchList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the SearchEntity.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void refresh(int position) {
		// Marks the entry invited, which getView turns into the hidden add button and the invited
		// text; the position must index searchList.
		searchList.get(position).setStatus("1");
		notifyDataSetChanged();
	}

	public void setComplete(boolean isComplete) {
		// The caller must call notifyDataSetChanged afterwards for the loading row to go away.
		this.isComplete = isComplete;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (position == getCount() - 1 && isComplete == false) {
			view = LayoutInflater.from(context).inflate(R.layout.loading, null);
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.addfriendlist,
					null);

			ViewHolder holder = new ViewHolder();
			holder.headIcon = (ImageView) view.findViewById(R.id.img);
			holder.userName = (TextView) view.findViewById(R.id.name);
			holder.addBtn = (Button) view.findViewById(R.id.add);
			holder.status = (TextView) view.findViewById(R.id.status);
			holder.sn = (TextView) view.findViewById(R.id.sn);
			view.setTag(holder);

			holder.userName.setText(searchList.get(position).getName());
			if (csl != null) {
				holder.userName.setTextColor(csl);
			}
			String headUrl = searchList.get(position).getHeadUrl();
			// A hit is used even when the soft reference was cleared; the default icon then
			// appears instead of a reload.
			if (imageCache.containsKey(headUrl)) {
				SoftReference<Drawable> cachedImage = imageCache
						.get(headUrl);
				if (cachedImage.get() == null) {
					holder.headIcon.setImageResource(R.drawable.icon);
				} else {
					holder.headIcon.setImageDrawable(cachedImage.get());
				}

			} else {
				// createFromPath gives null for a missing or unreadable file, and that empty
				// reference is cached as well.
				SoftReference<Drawable> drawable = new SoftReference<Drawable>(
						Drawable.createFromPath(ConfigManager.PHOTO_PATH
								+ headUrl));
				if (drawable.get() == null) {
					holder.headIcon.setImageResource(R.drawable.icon);
				} else {
					holder.headIcon.setImageDrawable(drawable.get());
				}
				imageCache.put(headUrl, drawable);
			}

			String status = searchList.get(position).getStatus();
			// sn
			holder.sn.setText("(" + searchList.get(position).getSn() + ")");
			if (csl != null) {
				holder.sn.setTextColor(csl);
			}
			// "1" shows the invited text and "2" the already-friend text, both hiding the add
			// button; other values keep the layout's defaults.
			if ("1".equals(status)) {
				holder.addBtn.setVisibility(View.GONE);
				holder.status.setText("已邀请");
				holder.status.setVisibility(View.VISIBLE);
			} else if ("2".equals(status)) {
				holder.addBtn.setVisibility(View.GONE);
				holder.status.setText("已是好友");
				holder.status.setVisibility(View.VISIBLE);
			}
			if (cslStatus != null) {
				holder.status.setTextColor(cslStatus);
			}

			final int loc = position;
			// Focus is removed from the button so that the row itself still receives ListView
			// clicks.
			holder.addBtn.setFocusable(false);
			holder.addBtn.setFocusableInTouchMode(false);
			holder.addBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 处理添加好友按钮
					if (haveInternet() == false) {
						toast.setText("无可用网络,请稍后再试!");
						toast.show();
						return;
					}
					// Reached only when a network is connected; it passes the row position so the
					// caller can later mark that row through refresh.
					activity.requestAddFriend(searchList.get(loc).getId(), loc);

					startAnimation((Button) v, R.anim.specialloadanimation);
				}
			});
		}
		return view;
	}

	static class ViewHolder {
		ImageView headIcon;
		TextView userName;
		Button addBtn;
		TextView status;
		TextView sn;
	}

	class MyAnimationRoutine extends TimerTask {
		@Override
		public void run() {
			// Starting the drawable must happen on the main thread; the animation field is read
			// when this runs, so the newest startAnimation wins.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					animation.setOneShot(false);
					animation.start();
				}
			});
		}
	}

	/**
	 * Hold only the latest button animation and its timer, which stopDownloadAnimation uses.
	 */
	private AnimationDrawable animation;
	Timer downloadtimer;

	/**
	 * The resource must be an AnimationDrawable or the cast throws ClassCastException.
	 */
	public void startAnimation(Button btn, int id) {
		btn.setBackgroundResource(id);
		animation = (AnimationDrawable) btn.getBackground();
		MyAnimationRoutine mar = new MyAnimationRoutine();
		downloadtimer = new Timer(false);
		// Starts the looping animation after 100 ms, handed from the timer thread to the UI thread;
		// a later call overwrites the held animation and timer.
		downloadtimer.schedule(mar, 100);
	}

	/**
	 * Call only after startAnimation, since both fields are null before it; cancel also drops a
	 * start that has not fired yet.
	 */
	public void stopDownloadAnimation() {
		if (animation.isRunning()) {
			animation.stop();
		}
		downloadtimer.cancel();
	}

	/**
	 * Connected counts as online whether roaming or not; no active network, or one that is not
	 * connected, gives false.
	 */
	private boolean haveInternet() {
		boolean result = false;
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connManager.getActiveNetworkInfo();

		if (info == null || !info.isConnected()) {
			result = false;
			System.out.println("haveInternet  ----------- " + result);
		} else {
			if (!info.isRoaming()) {
				// here is the roaming option you can change it if you want to
				// disable internet while roaming, just return false
				result = true;
				System.out.println("haveInternet  ########### " + result);
			} else {
				result = true;
				System.out.println("haveInternet  @@@@@@@@@ " + result);
			}

		}
		return result;
	}
}

/*
 * Adapts a list of NearEntity objects to a ListView, with one extra loading row at the end until
 * setComplete(true) is called. Each item row shows the name, a head image read from
 * ConfigManager.PHOTO_PATH and kept in imageCache, a distance text, the sn and either an add
 * button or a status text. Tapping add checks connectivity, asks the NearPeopleActivity to send a
 * friend request, then starts a looping animation on the button through a Timer that hands off to
 * the UI thread. refresh marks a row as invited and redraws, and stopAnimation ends the latest
 * animation.
 */
package so.talktalk.android.softclient.talktalk.adapter;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import so.talktalk.android.softclient.talktalk.activity.NearPeopleActivity;
import so.talktalk.android.softclient.talktalk.config.ConfigManager;
import so.talktalk.android.softclient.talktalk.entitiy.NearEntity;
import so.talktalk.tt.R;

/**
 * 附近的人的ListView的Adapter
 */
public class NearPeopleAdapter extends BaseAdapter {

	private Context context;
	private List<NearEntity> nearList;
	/**
	 * While false, the list is still loading, so getCount reserves one extra position for the
	 * loading footer.
	 */
	private boolean isComplete = false;
	private NearPeopleActivity activity;
	ColorStateList csl;
	ColorStateList cslStatus;
	Toast toast;
	int dm = 480;
	/**
	 * Only the drawable and timer from the most recent startAnimation call are held, and
	 * stopAnimation acts on these alone.
	 */
	private AnimationDrawable animation;
	Timer downloadtimer;

	/**
	 * Keyed by head URL, the file name under PHOTO_PATH; soft references let the garbage collector
	 * drop drawables under memory pressure, and a cleared entry stays in the map, so that URL
	 * shows the default icon from then on.
	 */
	public Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	public NearPeopleAdapter(Context context, List<NearEntity> nearList, int dm) {
		super();
		this.context = context;
		this.nearList = nearList;
		// The context must be a NearPeopleActivity or construction fails with ClassCastException;
		// the cast instance is used for friend requests and for running the animation on the UI
		// thread.
		activity = (NearPeopleActivity) context;
		this.dm = dm;

		Resources resource = activity.getBaseContext().getResources();
		csl = resource
				.getColorStateList(R.color.tab_font_selector);
		cslStatus = resource
				.getColorStateList(R.color.tab_font_selectornumber);

		// One Toast is built here and reused by every add-button click.
		toast = Toast.makeText(context, "无可用网络,请稍后再试!", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
	}

	@Override
	public int getCount() {
		if(isComplete){
			//加载完毕
			return nearList.size();
		}
		// Example: 10 entities while loading gives 11 rows, and position 10 becomes the loading
		// view.
		return nearList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, not the NearEntity.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void refresh(int position) {
		// Status "1" makes getView hide the add button and show the invited text; the position
		// must be a valid index into nearList.
		nearList.get(position).setStatus("1");
		notifyDataSetChanged();
	}
	
	public void setComplete(boolean isComplete) {
		// This does not notify the list, so the caller must call notifyDataSetChanged for the
		// footer row to disappear.
		this.isComplete = isComplete;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// The last position is the footer only while loading; once complete, it is an ordinary
		// entity row.
		if (position == getCount() - 1 && isComplete == false) {
			view = LayoutInflater.from(context).inflate(R.layout.loading, null);
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.nearpeopleitem, null);
			
			ViewHolder holder = new ViewHolder();
			holder.headIcon = (ImageView) view.findViewById(R.id.userHead);
			holder.userName = (TextView) view.findViewById(R.id.userName);
			holder.addBtn = (Button) view.findViewById(R.id.addbtn);
			holder.distance = (TextView) view.findViewById(R.id.distance);
			holder.status = (TextView) view.findViewById(R.id.status);
			holder.sn = (TextView) view.findViewById(R.id.sn);
			view.setTag(holder);
			
			// 用户名
			holder.userName.setText(nearList.get(position).getName());
			if (csl != null) {
				holder.userName.setTextColor(csl);
			}
			// 图像
			String headUrl = nearList.get(position).getHeadUrl();
			// A cached entry is used as is, even when its referent was cleared; the file is not
			// read again.
			if (imageCache.containsKey(headUrl)) {
				SoftReference<Drawable> cachedImage = imageCache.get(headUrl);
				if (cachedImage.get() == null) {
					holder.headIcon.setImageResource(R.drawable.icon);
				} else {
					holder.headIcon.setImageDrawable(cachedImage.get());
				}

			} else {
				// createFromPath yields null when the file is missing or cannot be decoded; that
				// empty reference is still cached, so the URL keeps the default icon on later
				// calls.
				SoftReference<Drawable> drawable = new SoftReference<Drawable>(
						Drawable.createFromPath(ConfigManager.PHOTO_PATH + headUrl));
				if (drawable.get() == null) {
					holder.headIcon.setImageResource(R.drawable.icon);
				} else {
					holder.headIcon.setImageDrawable(drawable.get());
				}
				imageCache.put(headUrl, drawable);
			}
			// 距离
			holder.distance.setText(combinStr(nearList.get(position), nearList
					.get(position).getDistance()));
			if (cslStatus != null) {
				holder.distance.setTextColor(cslStatus);
			}
			// status;
			String status = nearList.get(position).getStatus();
			// "1" means invited and "2" means already a friend; any other value leaves the add
			// button and status view as the layout defines them.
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
			// sn
			holder.sn.setText("(" + nearList.get(position).getSn() + ")");
			if (csl != null) {
				holder.sn.setTextColor(csl);
			}

			// The position is copied into a final local so the click listener can use it after
			// getView returns.
			final int loc = position;
			// A focusable button inside a ListView row would take focus from the row and stop row
			// clicks, so focus is turned off.
			holder.addBtn.setFocusable(false);
			holder.addBtn.setFocusableInTouchMode(false);
			holder.addBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a connected network, only the toast is shown: no request is sent and
					// no animation starts.
					if (haveInternet() == false) {
						toast.setText("无可用网络,请稍后再试!");
						toast.show();
						return;
					}
					activity.requestAddFriend(nearList.get(loc).getId(), loc);

					// The button's background is replaced by the animation, which replaces its
					// normal look while the request is pending.
					startAnimation((Button) v, R.anim.specialloadanimation);
				}
			});
		}
		return view;
	}

	/**
	 * A valid entity gives the "about N meters" text with the distance inserted as given, for
	 * example "350" becomes 距离您约350米; an invalid one gives the unknown-distance text.
	 */
	private String combinStr(NearEntity nearEntity, String distance) {
		String str = "";
		if (nearEntity.isValid()) {
			StringBuffer strSb = new StringBuffer("");
			strSb.append("距离您约").append(distance).append("米");
			str = strSb.toString();
		} else {
			str = "未知距离";
		}
		return str;
	}
	
	static class ViewHolder{
		ImageView headIcon;
		TextView userName;
		Button addBtn;
		TextView distance;
		TextView status;
		TextView sn;
		LinearLayout loading;
	}

	/**
	 * Fires on the Timer thread and starts, on the main thread, the animation stored by the latest
	 * startAnimation call.
	 */
	class MyAnimationRoutine extends TimerTask {

		/**
		 * Runs on the Timer's thread, and view drawables must be started on the main thread, hence
		 * runOnUiThread; the animation field is read when the runnable runs, so a newer
		 * startAnimation call in between wins.
		 */
		@Override
		public void run() {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					animation.setOneShot(false);
					animation.start();
				}
			});
		}

	}

	/**
	 * The resource must inflate to an AnimationDrawable or the cast throws; the animation starts
	 * 100 ms later on a new non-daemon Timer thread.
	 */
	public void startAnimation(Button btn, int id) {
		btn.setBackgroundResource(id);
		animation = (AnimationDrawable) btn.getBackground();
		MyAnimationRoutine mar = new MyAnimationRoutine();
		downloadtimer = new Timer(false);
		downloadtimer.schedule(mar, 100);
	}

	/**
	 * startAnimation must have run first, since animation and downloadtimer are null until then;
	 * cancelling the timer also prevents a start that has not fired yet.
	 */
	public void stopAnimation() {
		if (animation.isRunning()) {
			animation.stop();
		}
		downloadtimer.cancel();
	}

	/**
	 * Returns true whenever an active network exists and is connected, roaming or not, and false
	 * when there is none; each result is printed to standard output.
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

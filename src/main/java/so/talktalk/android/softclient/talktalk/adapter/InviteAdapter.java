/*
 * List adapter for pending invitations. Each row shows a head image from a soft-reference cache,
 * the inviter's name, the invite time relative to now, and accept and refuse buttons. A button
 * press sends the decision and row position through InviteListActivity.requestFeedback, starts a
 * looping frame animation on the pressed button, and records a pingback. Refresh stops that
 * animation, removes the entry at the given index and redraws. Rows are recycled through
 * convertView, with a ViewHolder kept as the tag.
 */
package so.talktalk.android.softclient.talktalk.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import so.talktalk.android.softclient.framework.pingback.IFeedBackPoint;
import so.talktalk.android.softclient.talktalk.activity.InviteListActivity;
import so.talktalk.android.softclient.talktalk.config.ConfigManager;
import so.talktalk.android.softclient.talktalk.entitiy.InviteEntity;
import so.talktalk.android.softclient.talktalk.util.FileService;
import so.talktalk.android.softclient.talktalk.util.TimeUtil;
import so.talktalk.tt.R;

public class InviteAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Refresh removes entries from this list, and the positions sent to the activity index into
	 * it.
	 */
	private List<InviteEntity> inviteList;
	/**
	 * Only the most recent button's animation is kept, so a second press replaces the one that
	 * stopDownloadAnimation would stop.
	 */
	private AnimationDrawable animation;
	private InviteListActivity activity;
	
	private int dm = 480;
	
	
	Timer downloadtimer;
	
	public Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	
ColorStateList csl,cslStatus;
public InviteAdapter(Context context, List<InviteEntity> inviteList, int dm) {
	
	this.context = context;
	this.inviteList = inviteList;
	this.dm = dm;
	// The context must be an InviteListActivity, or this cast throws a ClassCastException.
	activity = (InviteListActivity) context;
	Resources resource = activity.getBaseContext().getResources();
	csl = resource.getColorStateList(R.color.tab_font_selector);  
	cslStatus = resource.getColorStateList(R.color.tab_font_selectornumber);
}

@Override
public int getCount() {
	
	return inviteList.size();
}

@Override
public Object getItem(int position) {
	// Returns the boxed position, not the invite entity.
	return position;
}

@Override
public long getItemId(int position) {
	
	return position;
}
public void Refresh(int loc){
	// stopDownloadAnimation dereferences animation and downloadtimer, which only startAnimation
	// sets, so Refresh needs a button press to have happened first.
	stopDownloadAnimation();
	inviteList.remove(loc);
	notifyDataSetChanged();
	Log.v("InVite", "remove: "+loc);
}

@Override
public View getView(final int position, View convertView, ViewGroup parent) {
	
	// A final copy of the position for the click listeners below.
	final int loc = position;
	ViewHolder holder;
	if(convertView==null){
		holder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(R.layout.invitelistitem, null);
		holder.headIcon = (ImageView)convertView.findViewById(R.id.userHead);
		holder.userName = (TextView)convertView.findViewById(R.id.userName);
		holder.inviteTime = (TextView)convertView.findViewById(R.id.inviteTime);
		holder.accepteBtn = (Button)convertView.findViewById(R.id.accepteBtn);
		holder.refuseBtn = (Button)convertView.findViewById(R.id.refuseBtn);
		convertView.setTag(holder);
	}else{
		holder = (ViewHolder)convertView.getTag();
	}
	
	String headUrl = inviteList.get(position).getHeadUrl();
	// Same cache scheme as the friend list: a miss decodes PHOTO_PATH plus the url and caches the
	// result even when it is null.
	if(imageCache.containsKey(headUrl)){
		SoftReference<Drawable> soft = imageCache.get(headUrl);
		if(soft.get() == null){
			holder.headIcon.setImageResource(R.drawable.icon);
		}else{
			holder.headIcon.setImageDrawable(soft.get());		
		}	
	}else{
		SoftReference<Drawable> Softdrawable = new SoftReference<Drawable>(Drawable.createFromPath(ConfigManager.PHOTO_PATH+headUrl));
		if(Softdrawable.get() == null){
			holder.headIcon.setImageResource(R.drawable.icon);
		}else{
			holder.headIcon.setImageDrawable(Softdrawable.get());		
		}	
		imageCache.put(headUrl, Softdrawable);
	}
	
	holder.userName.setText(inviteList.get(position).getName());
	if(csl!=null){
		holder.userName.setTextColor(csl);
	}
	
	Date date = new Date();
	// The default label, kept when the stored time fails to parse.
	String inviteTime = "刚刚";
	SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	try {
		// The trimmed time string must match yyyy-MM-dd HH:mm:ss. TimeUtil.changeTime then turns
		// now and the invite date into the label.
		Date inviteDate = dateFormat.parse(inviteList.get(position).getInviteTime().trim());
		inviteTime = TimeUtil.changeTime(date, inviteDate);
	} catch (ParseException e) {
		FileService.logFile("Recent RecentImageAndTextListAdapter: GetView 日期转换失败！","log");
	}
	holder.inviteTime.setText(inviteTime);
	if(cslStatus!=null){
		holder.inviteTime.setTextColor(cslStatus);
	}
	// New listeners are attached on every bind, so a recycled row sends its current position and
	// not that of the row it showed before.
	holder.accepteBtn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The decision is passed as the string "true" or "false", together with the row
			// position.
			activity.requestFeedback(inviteList.get(loc).getId(), "true",loc);
			startAnimation((Button)v, R.anim.upanddownloadanimation);
			Log.v("InVite", "applayID: "+inviteList.get(loc).getId()+", loc is: "+loc);
			IFeedBackPoint.pingback(context,"click_acceptapply", 1);
						
		}
	});
	
	holder.refuseBtn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			activity.requestFeedback(inviteList.get(loc).getId(), "false",loc);
			startAnimation((Button)v, R.anim.upanddownloadanimation);
			Log.v("Invite", "applayID: "+inviteList.get(loc).getId());
			IFeedBackPoint.pingback(context,"click_refuceapply", 1);
		}
	});
	
	return convertView;
}
	
	
	
	public void startAnimation(Button btn, int anim) {
		
		btn.setBackgroundResource(anim);
		// The resource must inflate to an AnimationDrawable, or this cast throws a
		// ClassCastException.
		animation = (AnimationDrawable) btn.getBackground();
		MyAnimationRoutine mar = new MyAnimationRoutine();
		// Every press creates a new timer thread that is not a daemon, and the start is scheduled
		// on it.
		downloadtimer = new Timer(false);
		// The start is delayed 100ms on the timer thread, which hands it to the UI thread.
		downloadtimer.schedule(mar, 100);
	}

	public void stopDownloadAnimation() {
		// Cancelling the timer also drops a scheduled start that has not fired yet.
		if (animation.isRunning() == true) {
			animation.stop();
		}
		downloadtimer.cancel();
	}
	class MyAnimationRoutine extends TimerTask {

		public void run() {
			// The start is posted to the UI thread because the timer task runs on the timer's own
			// thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// With one-shot off, the frames loop until stopDownloadAnimation stops them.
					animation.setOneShot(false);
					animation.start();
				}
			});
		}
	}
	
	/**
	 * Caches the row views so a recycled convertView skips the findViewById lookups.
	 */
	static class ViewHolder{
		public ImageView headIcon;
		public TextView userName;
		public TextView inviteTime;
		public Button accepteBtn;
		public Button refuseBtn;
	}

	
	
}

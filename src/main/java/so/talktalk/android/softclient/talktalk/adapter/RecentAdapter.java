/*
 * Turns RecentImageAndText entries into rows showing an avatar, a name, a relative time, an id and
 * an unread badge. Group rows, or rows with several comma-separated image URLs, get a composite
 * avatar that BaseCommon.getGroupIcon builds from up to four photos, which getGroup and decodeFile
 * read from TalkTalk/photo on external storage. Single avatars are loaded from
 * ConfigManager.PHOTO_PATH instead. Decoded group bitmaps go into a static cache that each
 * constructor call replaces, so an adapter must be built before decodeFile runs.
 */
package so.talktalk.android.softclient.talktalk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.talktalk.android.softclient.framework.util.BaseCommon;
import so.talktalk.android.softclient.talktalk.config.ConfigManager;
import so.talktalk.android.softclient.talktalk.entitiy.GroupIcon;
import so.talktalk.android.softclient.talktalk.entitiy.RecentImageAndText;
import so.talktalk.android.softclient.talktalk.util.TimeUtil;
import so.talktalk.tt.R;

/**
 * 最近信息的ListView的adapter
 */
public class RecentAdapter extends BaseAdapter {

	private List<RecentImageAndText> recentImageAndTexts;
	Context mContext;
	Activity mActivity;
	ColorStateList csl;
	ColorStateList detail; 
	int dm = 480;
	/**
	 * Filled by the single-avatar branch of getView and keyed by image URL; getView does not look
	 * here before loading a file.
	 */
	public Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	
	public RecentAdapter(List<RecentImageAndText> recentImageAndTexts,
			Activity mActivity, int dm) {
		super();
		this.recentImageAndTexts = recentImageAndTexts;
		this.mActivity = mActivity;
		this.dm = dm;
		this.mContext = mActivity;
		Resources resource = mActivity.getBaseContext().getResources();
		csl = resource
				.getColorStateList(R.color.tab_font_selector);
		
		detail = resource
				.getColorStateList(R.color.tab_font_selectordetail);
		// The cache is static, so each new adapter swaps in an empty map for every instance and
		// drops earlier entries.
		cache = new HashMap<String, SoftReference<Bitmap>>();
	}

	@Override
	public int getCount() {
		return recentImageAndTexts.size();
	}

	@Override
	public Object getItem(int position) {
		return recentImageAndTexts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	static class ViewHolder {
		ImageView headIcon;
		TextView userName;
		TextView date;
		TextView userId;
		TextView unRead;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.recentslist, null);
		ViewHolder holder = new ViewHolder();
		holder.headIcon = (ImageView) view.findViewById(R.id.img);
		holder.userName = (TextView) view.findViewById(R.id.name);
		holder.date = (TextView) view.findViewById(R.id.date);
		holder.userId = (TextView) view.findViewById(R.id.id);
		holder.unRead = (TextView) view.findViewById(R.id.unread);
		view.setTag(holder);

		RecentImageAndText recentIT = recentImageAndTexts.get(position);
		String imageUrl = recentIT.getImageUrl();
		List<String> listUrl = new ArrayList<String>();
		// A null URL leaves an empty list; a URL with commas is split by BaseCommon.splitStrend
		// into one entry per image.
		if (imageUrl != null) {
			if (imageUrl.contains(",")) {
				listUrl = BaseCommon.splitStrend(imageUrl);
			} else {
				listUrl.add(imageUrl);
			}
		}
		// The default icon is set first, so it stays when no branch below replaces it, for example
		// when dm is not 480, 320 or 240.
		holder.headIcon.setImageResource(R.drawable.icon);
		// getGroupFlag must not be null here. Example: six URLs "a,b,c,d,e,f" copy only a, b, c
		// and d into the composite avatar.
		if (listUrl.size() > 1 || recentIT.getGroupFlag().equals("true")) {
			List<String> list = new ArrayList<String>();
			if (listUrl.size() > 4) {
				for(int i=0; i<4; i++) {
					list.add(listUrl.get(i));
				}
			} else {
				list.addAll(listUrl);
			}
		
			holder.headIcon.setTag(imageUrl);
			// Each supported dm value picks its own pair of size arguments for getGroupIcon; any
			// other value keeps the default icon.
			if(dm == 480){
				holder.headIcon.setImageBitmap(BaseCommon.getGroupIcon(mActivity, getGroup(list), 64, 31));
			} else if (dm == 320) {
				holder.headIcon.setImageBitmap(BaseCommon.getGroupIcon(mActivity, getGroup(list), 42, 20));
			} else if (dm == 240) {
				holder.headIcon.setImageBitmap(BaseCommon.getGroupIcon(mActivity, getGroup(list), 32, 16));
			}
		} else {
			// When the file cannot be decoded, createFromPath yields null, the default icon stays,
			// and the empty reference is still stored.
			SoftReference<Drawable> drawable = new SoftReference<Drawable>(
					Drawable.createFromPath(ConfigManager.PHOTO_PATH + imageUrl));
			if (drawable.get() == null) {
				holder.headIcon.setImageResource(R.drawable.icon);
			} else {
				holder.headIcon.setImageDrawable(drawable.get());
			}
			imageCache.put(imageUrl, drawable);
		}
		
		String unread = recentIT.getUnread();
		// Null, empty, "0" or negative counts hide the badge and become "0"; the null check must
		// come before parseInt, and a non-numeric count throws NumberFormatException.
		if(unread == null || unread.equals("") || "0".equals(unread) || Integer.parseInt(unread) < 0){
			unread = "0";
			holder.unRead.setVisibility(View.INVISIBLE);
		}
		Log.v("Recent", "未读消息数：" + unread);
		
		// The badge background is chosen by digit count: "7" keeps the layout's dot, "42" switches
		// to the big dot, and "150" shows "99+".
		if(!"".equals(unread) && unread != null){
			int len = unread.length();
			if(len < 2){
				holder.unRead.setText(unread);
			}else if(len >= 2 && len < 3){
				holder.unRead.setBackgroundResource(R.drawable.reddot_big);
				holder.unRead.setText(unread);
			}else{
				holder.unRead.setBackgroundResource(R.drawable.reddot_big);
				holder.unRead.setText("99+");
			}
		}
	
		String strName = recentIT.getName();
		// Names of groups or multi-person chats get the member count appended, for example "A,B"
		// with count 3 becomes "A,B(3)".
		if (strName.contains(",") || recentIT.getGroupFlag().equals("true")) {
			strName += "(" + recentIT.getCount() + ")";
		}
		Log.v("recent",
				"strName is:" + strName + ", group: "
						+ recentIT.getGroupFlag());
		holder.userName.setText(strName);
		if (csl != null) {
			holder.userName.setTextColor(csl);
		}
		Date now = new Date();
		// Stays "刚刚" if the date does not parse as yyyy-MM-dd HH:mm:ss; a null date throws
		// NullPointerException at trim, which is not caught.
		String newTime = "刚刚";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			newTime = TimeUtil.changeTime(now, sdf.parse((recentIT.getDate()).trim()));
		} catch (ParseException e) {
			Log.v("recent", e.toString());
		}
		holder.date.setText(newTime);
		if (detail != null) {
			holder.date.setTextColor(detail);
		}

		holder.userId.setText(recentIT.getId());

		return view;
	}
	
	/**
	 * Keyed by file name and shared by all adapters; decodeFile writes to it, and it is null until
	 * the first constructor runs.
	 */
	static HashMap<String, SoftReference<Bitmap>> cache;
	/**
	 * Slot i of the GroupIcon gets the bitmap for URL i, or null for a null or empty URL; paths
	 * resolve under external storage, not PHOTO_PATH.
	 */
	private GroupIcon getGroup(List<String> listUrl) {
		GroupIcon groupIcon = new GroupIcon();
		File mediaStorageDir = new File(Environment
				.getExternalStorageDirectory(), "TalkTalk/photo");
		for (int i = 0; i < listUrl.size(); i++) {
			String url = listUrl.get(i);
			if(url != null && !url.equals("")) {
				File fileName = new File(mediaStorageDir, url);
				groupIcon.setBitMap(i, decodeFile(fileName));
			} else {
				groupIcon.setBitMap(i, null);
			}
		}
		return groupIcon;
	}
	
	/**
	 * RGB_565 uses 2 bytes per pixel instead of 4, and inSampleSize 1 keeps full resolution; an
	 * OutOfMemoryError or any exception yields null, and a missing file also decodes to null.
	 */
	private static Bitmap decodeFile(File f) {
		Bitmap b = null;
		try {

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inSampleSize = 1;
			java.lang.ref.SoftReference<Bitmap> temp = new java.lang.ref.SoftReference<Bitmap>(
					BitmapFactory.decodeFile(f.getPath(), options));
			// The bitmap is taken out of the soft reference at once, so the caller holds a strong
			// reference while the cached copy stays soft.
			b = temp.get();
			cache.put(f.getName(), temp);
		} catch (OutOfMemoryError e) {
			b = null;
		} catch (Exception e) {
			b = null;
		}

		return b;
	}
}

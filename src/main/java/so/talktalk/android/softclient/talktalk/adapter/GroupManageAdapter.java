/*
 * Grid adapter for a group's members, optionally led by an "add friend" cell. When count is below
 * MAX the first cell is the add cell and member cells shift by one; at or above MAX only members
 * are shown. Each member cell shows the default avatar first, then passes the image url with a
 * "b_" prefix to AsynTaskPhotoLoader, with the view's tag set to that url.
 */
package so.talktalk.android.softclient.talktalk.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.talktalk.android.softclient.talktalk.entitiy.UserEntity;
import so.talktalk.android.softclient.talktalk.util.AsynTaskPhotoLoader;
import so.talktalk.tt.R;

public class GroupManageAdapter extends BaseAdapter {
	/**
	 * Once count reaches this value, the add cell is no longer offered.
	 */
	private final int MAX = 99;

	List<UserEntity> uList;
	/**
	 * Fixed at construction; later changes to uList do not update it.
	 */
	int count;
	Context context;
	int defaultHead;
	Bitmap bitmap;
	int dm = 480;
	Drawable drawable;
	public AsynTaskPhotoLoader mImageLoader;
	Bitmap addBitMap;
	public Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	public GroupManageAdapter(Context context, List<UserEntity> uList, int count,int dm) {
		this.context = context;
		this.uList = uList;
		this.dm = dm;
		bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.avatar_default_large);
		defaultHead = R.drawable.avatar_default_large;
		// The loader receives the screen density value and the same "b" that setAdapterView uses
		// as the url prefix.
		mImageLoader = new AsynTaskPhotoLoader(context,this.dm,"b");
		this.count = count;
	}

	@Override
	public int getCount() {
		Log.v("MoreSessionAdapter", uList.size() + "");
		// For example, count 5 with 3 members gives 4 cells, one of them the add cell; count 99
		// with 3 members gives 3 cells.
		return count >= MAX ? this.uList.size() : this.uList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Always null, so cell data comes only from uList inside this class.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is ignored.
		View v = LayoutInflater.from(context).inflate(R.layout.grideviewitem,
				null);
		FrameLayout frame = ((FrameLayout) v.findViewById(R.id.frame));
		ImageView ItemImage = (ImageView) v.findViewById(R.id.ItemImage);
		TextView ItemText = (TextView) v.findViewById(R.id.ItemText);
		if (count >= MAX) {
			setAdapterView(ItemImage, ItemText, position);
		} else {
			// Position 0 is the add cell; other cells map to member position - 1, so cell 3 shows
			// member 2.
			if (position == 0) {
				frame
						.setBackgroundResource(R.drawable.add_friend_to_group2);
				ItemText.setText("添加好友");
			} else {
				int num = position - 1;
				Log.v("MoreSessionAdapter", " num :" + num);
				setAdapterView(ItemImage, ItemText, num);
			}
		}
		return v;

	}

	private void setAdapterView(ImageView ItemImage, TextView ItemText, int num) {
		// The default avatar is set as the background first, so it shows until the loader supplies
		// an image.
		ItemImage.setBackgroundResource(defaultHead);
		String headUrl = uList.get(num).getImageUrl();
		headUrl = "b"+"_"+headUrl;
		loadImage(headUrl,ItemImage);
		ItemText.setText(uList.get(num).getName());
		
	}
	
	private void loadImage(String url,ImageView view) {
		// The tag records which url this view last requested before the asynchronous load is
		// started.
		view.setTag(url);
		// The context must be an Activity, or this cast throws a ClassCastException.
		mImageLoader.DisplayImage(url,(Activity)context,view);
	}
	
	
}

/*
 * Binds a list of card entries into rows of the card_personcard_item layout, inflating a fresh row
 * on every call. Each row gets the entry's background, title, content, icon and association text.
 * Title and content use a colour selector shared by all instances, and the association uses a
 * selector loaded per instance. The content of the row at position 1 gets a width chosen from the
 * screen width. Any exception or error while building a row is swallowed, and whatever view had
 * been assigned by then is returned.
 */
package so.talktalk.android.softclient.talktalk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import so.talktalk.android.softclient.framework.activity.BaseActivity;
import so.talktalk.android.softclient.talktalk.entitiy.CardItemsEntity;
import so.talktalk.tt.R;

public class Card_userMessage_adapter extends BaseAdapter {
	private List<CardItemsEntity> list_cardItems;
	private Activity mActivity;
	/**
	 * Static and loaded only while null, so the first adapter built with non-null arguments loads
	 * it and every later instance reuses that value.
	 */
	protected static ColorStateList csl;
	protected ColorStateList csl_blueTowhite;
	public Card_userMessage_adapter(List<CardItemsEntity> cardItemsEntities ,Activity activity) {
		// With a null list or activity both fields stay null, so getCount reports 0 and getItemId
		// returns 0.
		if(cardItemsEntities==null||activity==null) return;
			list_cardItems = cardItemsEntities;
			mActivity = activity;
			Resources resource = mActivity.getBaseContext().getResources();
			if(csl==null) {
				csl = resource.getColorStateList(R.color.tab_font_selector); 
			}
			// per-instance colour, so it has to be loaded for every adapter
			csl_blueTowhite  =resource.getColorStateList(R.color.tab_font_selector_blue_white);
	}

	@Override
	public int getCount() {
		return list_cardItems == null ? 0 : list_cardItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so callers read entries from the list they passed in, not through the
		// adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the row id.
		return list_cardItems == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CardItemsEntity itemCurrent = null;
		View itemView=convertView;
		try {
			if (list_cardItems != null){
				itemCurrent =list_cardItems.get(position);
			}else {
				itemCurrent.setTitle("");
				itemCurrent.setContent("不可见");
				itemCurrent.setIcon(mActivity.getResources().getDrawable(R.drawable.warning));
				itemCurrent.setAssociation("未绑定");
			}
			LayoutInflater mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated every time and convertView is never reused, so the holder tag
			// set below is not read back anywhere in this class.
			itemView = mInflater.inflate(R.layout.card_personcard_item, null);
			itemView.setBackgroundResource(itemCurrent.getBackGround());
			ViewHolder holder = new ViewHolder();
			holder.title = (TextView) itemView.findViewById(R.id.card_list_item_title);
			holder.content = (TextView) itemView.findViewById(R.id.card_list_item_content);
			holder.icon = (ImageView) itemView.findViewById(R.id.card_list_item_icon);
			holder.association = (TextView) itemView.findViewById(R.id.card_list_item_association);
			// Text colours are applied only once csl has been loaded by some constructor.
			if(csl!=null){
				holder.title.setTextColor(csl);
				holder.content.setTextColor(csl);	
				holder.association.setTextColor(csl_blueTowhite);	
				}
			// A null or empty title leaves the layout's default text in place.
			if (itemCurrent.getTitle() != null && !itemCurrent.getTitle().equals("")) {
				holder.title.setText(itemCurrent.getTitle());
		
			}

			if (itemCurrent.getContent() != null && !itemCurrent.getContent().equals("")) {
				holder.content.setText(itemCurrent.getContent());
				// Only the row at position 1 gets a fixed content width: the measured width of a
				// digit at text size 18, times 11, 15 or 19 columns for screen widths 240, 320 and
				// 480, and 11 for any other width. For example, if "8" measures 10 at width 480,
				// the content becomes 190 wide.
				if(position == 1){
					
					Paint FontPaint = new Paint();
					FontPaint.setTextSize(18f);
					float FontWidth = FontPaint.measureText("8");
					float emailMaxWidth = 11*FontWidth;
					System.out.println("FontWidth::"+FontWidth);
					if(BaseActivity.width == 240)
					{
						emailMaxWidth = 11*FontWidth;
					}else if(BaseActivity.width == 320){
						emailMaxWidth = 15*FontWidth;
					}else if(BaseActivity.width == 480){
						emailMaxWidth = 19*FontWidth;
					}
					else{
						emailMaxWidth = 11*FontWidth;
					}
					holder.content.setWidth((int)emailMaxWidth);
				}
			}

			// The icon is set as the view's background, not as its image source.
			if (itemCurrent.getIcon() != null) {
				holder.icon.setBackgroundDrawable(itemCurrent.getIcon());
			}
			if (itemCurrent.getAssociation() != null && !itemCurrent.getAssociation().equals("")) {
				holder.association.setText(itemCurrent.getAssociation());
			}
			itemView.setTag(holder);
		}catch (Exception e) {
		}catch(Throwable e){
			
		}

		// Because every exception and error is caught above, a failure before inflation returns
		// the original convertView, and a later failure returns the partly filled row.
		return itemView;
	}
	
	/**
	 * Groups the four row views that getView looks up by id.
	 */
	static class ViewHolder {
		TextView title;
		TextView content;
		ImageView icon;
		TextView association;

	}

}

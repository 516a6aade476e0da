/*
 * Array adapter for a friend list divided into alphabetic sections, which also acts as the
 * SectionIndexer for fast scrolling. Entries whose id is "section" are drawn as disabled header
 * rows. The other entries show name, id, sn and a head image loaded from ConfigManager.PHOTO_PATH
 * and cached in soft references keyed by image url. initSections runs at construction and on each
 * addListData. It maps each first pinyin letter, or "#", to its first list index and builds the
 * sorted sections array that the two section lookups read. Rows are inflated fresh on each call,
 * and one shared ViewHolder is refilled for every row.
 */
package so.talktalk.android.softclient.talktalk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import so.talktalk.android.softclient.talktalk.config.ConfigManager;
import so.talktalk.android.softclient.talktalk.entitiy.FriendImageAndText;
import so.talktalk.android.softclient.talktalk.util.PinYin;
import so.talktalk.tt.R;

public class FriendImageAndTextListAdapter extends ArrayAdapter<FriendImageAndText> implements SectionIndexer{
	private List<FriendImageAndText> friendImageAndTexts;
	private Context mContext;
	ColorStateList csl,cslStatus;
	/**
	 * Maps a section letter to the lowest list index whose name starts with it.
	 */
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * Stays empty until initSections runs with a non-null list.
	 */
	private String[] sections = new String[0];
	/**
	 * This class never removes entries, so a key whose referent has been cleared stays in place
	 * and later rows show the default icon without reloading the file.
	 */
	public Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private List<String> listAlphabetic = null;
	int dm = 480;
	/**
	 * One holder object serves every row and is overwritten on each getView call, so its fields
	 * are valid only for the row just built.
	 */
	ViewHolder holder = new ViewHolder();
	private Activity activity;
	public FriendImageAndTextListAdapter(Activity context, List<FriendImageAndText> objects,int dm) {
		
		// Resource id 0 is passed because getView inflates its own layouts.
		super(context, 0, objects);
		this.activity = context;
		this.mContext = context;
		this.friendImageAndTexts = objects;
		this.dm = dm;
		initSections(objects);
		Resources resource = context.getBaseContext().getResources();
		csl = resource.getColorStateList(R.color.tab_font_selector);  
		cslStatus = resource.getColorStateList(R.color.tab_font_selectornumber);
	}
	public void addListData(List<FriendImageAndText> list){
		// Swaps the backing list and rebuilds the sections but does not call notifyDataSetChanged,
		// so the caller must do that for the list to redraw.
		this.friendImageAndTexts = list;
		initSections(list);
	}
	@Override
    public boolean areAllItemsEnabled(){
        // False because section header rows are disabled.
        return false;
    }
	@Override
    public boolean isEnabled(int position){
      boolean isEnable;
      if(this.friendImageAndTexts==null){
          isEnable=false;
      }else{
    	  if(this.friendImageAndTexts.size()==0){
    		  isEnable=false;
    	  }else{
    		  // Header rows are recognised only by the id "section".
    		  if(getItem(position).getId().equals("section")){
    			  isEnable=false;
    		  }else{
    			  isEnable=true;
    		  }
    	  }
      }
      return isEnable;
    }
	@Override
	public int getPositionForSection(int section) {

		// Converts a section index to its letter and then to that letter's first list position; an
		// index outside sections throws.
		String letter = sections[section];
		return alphaIndexer.get(letter);
	}
	@Override
	public int getSectionForPosition(int position) {
		int segmentNo = 0;
		try {
			for (segmentNo = 0; segmentNo < sections.length; segmentNo++) {
				// Position is clamped to 26, the last index of the 27-entry listAlphabetic ("#",
				// then A to Z), so here it indexes that fixed list and not a list row. The loop
				// walks the sorted sections: if the letter is below a section it returns the
				// previous section's position (or the first section's at index 0), if equal it
				// returns that section's, and if above it moves on. For example, with sections [#,
				// A, C] and position 2 ("B"), "#" and "A" are passed over, and since "B" is below
				// "C" the position of "A" is returned.
				if (position > 26) {
					position = 26;
				}
				if (listAlphabetic.get(position).charAt(0) < sections[segmentNo]
						.charAt(0)) {
					if (segmentNo == 0) {
						Log.d("zimu", "字母等于0时" + getPositionForSection(0));
						return getPositionForSection(0);
					} else {
						Log.d("zimu", "字母等于不等于0时"
								+ getPositionForSection(segmentNo - 1));
						return getPositionForSection(segmentNo - 1);
					}
				} else if (listAlphabetic.get(position).equals(
						sections[segmentNo])) {
					Log.d("zimu", "字母相等时"
							+ getPositionForSection(segmentNo));
					return getPositionForSection(segmentNo);
				} else if (listAlphabetic.get(position).charAt(0) > sections[segmentNo]
						.charAt(0)) {
					continue;
				}

			}
			Log.d("zimu", "字母最后" + getPositionForSection(0));
			// The letter is past every section, so the last section holds it; with no sections
			// this lookup throws and the catch returns 0.
			return getPositionForSection(segmentNo - 1);
		} catch (Exception e) {
			// Any exception, including a null listAlphabetic before initSections has run, reports
			// position 0.
			return 0;
		}
	
	}
	@Override
	public Object[] getSections() {
		return sections;
	}
	 @Override
	 public int getCount(){
	       // Counts and items come from this field, which addListData replaces, not from the
	       // parent's list given to the constructor.
	       return (friendImageAndTexts == null)?0:friendImageAndTexts.size();
	 }
	 @Override
	 public FriendImageAndText getItem(int position){
	       // No bounds or null check is made; the index goes straight to the current list.
	       return friendImageAndTexts.get(position);
	 }
	 
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View podView = null;
		if(this.friendImageAndTexts==null){
			podView = null;
		}else{
			boolean isSection = this.friendImageAndTexts.get(position).getId().equals("section")?true:false;
		    if(!isSection){
		    	// Only non-header rows inflate friendslist and fill the shared holder here; header
		    	// rows inflate friendslistsection below instead.
		    	podView = LayoutInflater.from(mContext).inflate(R.layout.friendslist, null);
		    	holder.headIcon = (ImageView)podView.findViewById(R.id.img);
		    	holder.userName = (TextView)podView.findViewById(R.id.name);
		    	holder.textId = (TextView)podView.findViewById(R.id.id);
		    	holder.sn = (TextView)podView.findViewById(R.id.sn);
		    	podView.setTag(holder);
	        }
			FriendImageAndText mFriend = this.getItem(position);
			if(isSection){
				podView = LayoutInflater.from(mContext).inflate(R.layout.friendslistsection, null);
				holder.userName = (TextView) podView.findViewById(R.id.sectionPinYin);
				// The header text is the entry name with three leading spaces, and headIcon is
				// cleared so the shared holder carries no icon over from a previous row.
				holder.userName.setText("   "+mFriend.getName());
				holder.headIcon = null;
				if(csl!=null){
					holder.userName.setTextColor(csl);
				}
			}else{
				String headUrl = mFriend.getImageUrl();
				if(imageCache.containsKey(headUrl)){
					SoftReference<Drawable> soft = imageCache.get(headUrl);
		    		if(soft.get() == null){
		    			holder.headIcon.setImageResource(R.drawable.icon);
		    		}else{
		    			holder.headIcon.setImageDrawable(soft.get());		
		    		}	
			   }else{
				   // On a cache miss the file is decoded on the calling thread. The result is
				   // cached even when decoding gave null, so later hits show the default icon
				   // without retrying.
				   SoftReference<Drawable> Softdrawable = new SoftReference<Drawable>(Drawable.createFromPath(ConfigManager.PHOTO_PATH+headUrl));
					if(Softdrawable.get() == null){
		    			holder.headIcon.setImageResource(R.drawable.icon);
		    		}else{
		    			holder.headIcon.setImageDrawable(Softdrawable.get());		
		    		}	
					imageCache.put(headUrl, Softdrawable);
			   }
				
			
			holder.userName.setText(mFriend.getName());
			if(csl!=null){
				holder.userName.setTextColor(csl);
			}
			
			holder.textId.setText(mFriend.getId());
			if(csl!=null){
				holder.textId.setTextColor(csl);
			}
			
			holder.sn.setText(mFriend.getSn());
			if(cslStatus!=null){
				holder.sn.setTextColor(cslStatus);
			}
			}
		}
		return podView;
	}
	
	private void initSections(List<FriendImageAndText> name) {
		if(name!=null){
			alphaIndexer = new HashMap<String, Integer>();
			// Iterating from the end lets earlier indices overwrite later ones, leaving each
			// letter mapped to its first occurrence.
			for (int j = name.size() - 1; j >= 0; j--) {
				FriendImageAndText mFriend = name.get(j);
				// getName never returns an empty name (it gives a placeholder instead), so
				// substring(0, 1) always has a character.
				String firstName = PinYin.getPinYin(mFriend.getName().substring(0, 1));
				// Any first character outside 'A' to 'Z', lowercase letters included, is grouped
				// under "#".
				if (firstName.charAt(0) > 'Z' || firstName.charAt(0) < 'A') {
					firstName = "#";
				}
				alphaIndexer.put(firstName, j);
			}

	        Set<String> keys = alphaIndexer.keySet();                                                                      
	        Iterator<String> it = keys.iterator();                                                                                   
	        ArrayList<String> keyList = new ArrayList<String>();                                                                       
	        while (it.hasNext()) {                                                                                                         
	            keyList.add(it.next());                                        
	        }                                                                                                         
	        // "#" sorts ahead of the capital letters because its character code is lower.
	        Collections.sort(keyList);
	        sections = new String[keyList.size()];
			keyList.toArray(sections);
			Log.d("Test", "生成的字母数组是" + sections);
			
			// The fixed alphabet that getSectionForPosition indexes by clamped position.
			listAlphabetic = new ArrayList<String>();
			listAlphabetic.add("#");
			listAlphabetic.add("A");
			listAlphabetic.add("B");
			listAlphabetic.add("C");
			listAlphabetic.add("D");
			listAlphabetic.add("E");
			listAlphabetic.add("F");
			listAlphabetic.add("G");
			listAlphabetic.add("H");
			listAlphabetic.add("I");
			listAlphabetic.add("J");
			listAlphabetic.add("K");
			listAlphabetic.add("L");
			listAlphabetic.add("M");
			listAlphabetic.add("N");
			listAlphabetic.add("O");
			listAlphabetic.add("P");
			listAlphabetic.add("Q");
			listAlphabetic.add("R");
			listAlphabetic.add("S");
			listAlphabetic.add("T");
			listAlphabetic.add("U");
			listAlphabetic.add("V");
			listAlphabetic.add("W");
			listAlphabetic.add("X");
			listAlphabetic.add("Y");
			listAlphabetic.add("Z");
		}
	}
	static class ViewHolder{
		ImageView headIcon;
		TextView userName;
		TextView textId;
		TextView sn;	
	}
}

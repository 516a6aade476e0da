/*
 * Backs a list of invite-group entries in which rows whose id is "section" are letter headers and
 * all other rows are members with an icon, name, id and checkbox. The constructor marks every row
 * unchecked in the static isSelected map and builds the letter index through initSections. getView
 * binds each row from its entity, the soft-reference icon cache and that map, and setIsSelect
 * flips one row's flag in the map. The SectionIndexer methods answer from the sorted first-letter
 * keys that initSections builds, each mapped to the first row carrying it.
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
import android.widget.CheckBox;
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
import so.talktalk.android.softclient.talktalk.entitiy.InviteGroupEntity;
import so.talktalk.android.softclient.talktalk.util.PinYin;
import so.talktalk.tt.R;

public class inviteGroupListAdapter extends ArrayAdapter<InviteGroupEntity> implements SectionIndexer{

	private Activity activity;
	private List<InviteGroupEntity> friendImageAndTexts;
	/**
	 * Static, so every adapter instance shares one map and each new adapter resets it. Keys are
	 * row positions 0 to size-1 at construction time, and getView unboxes the entry, so binding a
	 * position with no entry throws.
	 */
	public static Map<Integer, Boolean> isSelected;
    private Context mContext;
	/**
	 * Sorted first-letter keys, empty until initSections runs in the constructor.
	 */
	private String[] sections=new String[]{};
    private List<String> listAlphabetic;
    /**
     * Maps each key in sections to the lowest row index whose name produced that key.
     */
    private HashMap<String, Integer> alphaIndexer; 
    ColorStateList csl;
    ColorStateList cslStatus;
    
    public inviteGroupListAdapter(Activity activity,
            List<InviteGroupEntity> imageAndTexts, int dm) {
        super(activity, 0, imageAndTexts);
        this.activity = activity;
        this.friendImageAndTexts = imageAndTexts;
        // Replaces the 480 from the field initializer, which runs before this constructor body.
        this.dm = dm;
        mContext = activity;
    	isSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < friendImageAndTexts.size(); i++) {
        	isSelected.put(i, false);
        }
    	initSections(imageAndTexts);
    	Resources resource = activity.getBaseContext().getResources();
		csl = resource.getColorStateList(R.color.tab_font_selector);
		cslStatus = resource.getColorStateList(R.color.tab_font_selectornumber);
    }
	
	
	@Override
	public boolean areAllItemsEnabled() {
		// False because header rows are disabled through isEnabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// 分组标题项不可点击
		return !getItem(position).getId().equals("section");
	}

	private int dm = 480;
	/**
	 * Keyed by the entity's image file name. The SoftReference lets the garbage collector drop the
	 * Drawable under memory pressure; the entry then stays in the map and the default icon is
	 * shown for it.
	 */
	public Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Chooses the layout: header rows get the section layout and every other row the member
    	// layout. A new view is inflated on each call instead of reusing convertView.
    	boolean isWord=friendImageAndTexts.get(position).getId().equals("section");
    	 
	        if(!isWord){
	            convertView = LayoutInflater.from(mContext).inflate(R.layout.invitegrouplist, null);
	            // The single shared holder is rebound to the newly inflated views and set as the
	            // tag, so it always points at the last member row built.
	            holder.headIcon = (ImageView) convertView.findViewById(R.id.img);
	            holder.userName = (TextView) convertView.findViewById(R.id.name);
	            holder.textId = (TextView) convertView.findViewById(R.id.id);
	            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
	            convertView.setTag(holder);
	        }
         
    	InviteGroupEntity imageAndText = getItem(position);
         
         if(isWord){
	        convertView = LayoutInflater.from(mContext).inflate(R.layout.friendslistsection, null);
	        // For headers only userName is rebound and headIcon is nulled, so textId and checkBox
	        // still point at the last member row's views.
	        holder.userName = (TextView) convertView.findViewById(R.id.sectionPinYin);
	        // The three leading spaces indent the letter inside the header row.
	        holder.userName .setText("   "+imageAndText.getName());
	        holder.headIcon=null;
	        if(csl!=null)
	        	holder.userName.setTextColor(csl);
        } else{
        	String temp=imageAndText.getImageUrl();
        	if(imageCache.containsKey(temp))
        	{
        		SoftReference<Drawable> softReference = imageCache.get(temp);
        		// A reference that has been cleared, or that never held a Drawable, falls back to
        		// the default icon.
        		if(softReference.get() == null)
        			holder.headIcon.setImageResource(R.drawable.icon);
        		else
        			holder.headIcon.setImageDrawable(softReference.get());
        	} else{
    			 //图片缓存中没有该图片，首次创建后缓存到Map中去
        			SoftReference<Drawable> softReference = new SoftReference<Drawable>(Drawable.createFromPath(ConfigManager.PHOTO_PATH+temp));
        			// Drawable.createFromPath returns null when the file is missing or cannot be
        			// decoded, so such an image shows the default icon.
        			if(softReference.get() == null)
        				holder.headIcon.setImageResource(R.drawable.icon);
        			else
        			holder.headIcon.setImageDrawable(softReference.get());
        			// The reference is cached even when it holds null, so a missing file is not
        			// read again on later binds and shows the default icon each time.
        			imageCache.put(temp, softReference);
        	}
        	holder.userName.setText(imageAndText.getName());
        	if(csl!=null)
        		holder.userName.setTextColor(csl);
        	holder.textId.setText(imageAndText.getId());
        	if(csl!=null)
        		holder.textId.setTextColor(csl);
            // The checkbox shows the map entry, so the row reflects whatever setIsSelect last
            // stored for this position.
            holder.checkBox.setChecked(isSelected.get(position));
    
        }
         
        return convertView;
    }
    
	@Override
	public int getPositionForSection(int sectionIndex) {
		
		  // Returns the first row index of the section at sectionIndex; an index outside sections
		  // throws ArrayIndexOutOfBoundsException.
		  String letter = sections[sectionIndex];
		  
		   return alphaIndexer.get(letter);
	}
	
	@Override
	public int getSectionForPosition(int position) {
		 // Treats position as an index into the 27-entry listAlphabetic (A to Z, then "#"),
		 // clamped at 26, and returns a row index through getPositionForSection. Example: with
		 // sections {"B","D"}, position 2 gives "C". At i=0, 'C' is after 'B', so the loop goes
		 // on. At i=1, 'C' is before 'D', so the method returns the first row of "B".
		 int datePosition = position;
		  try{  
			  for (int i = 0; i < sections.length; i++) {

			   // Indices above 26 are pulled down to "#". A negative position throws inside the
			   // try, and the method returns 0.
			   if(datePosition > 26){
				   datePosition = 26;
				   
			   }
			   // Because '#' sorts below 'A', a clamped "#" resolves at i=0: to the "#" section
			   // when sections starts with it, and otherwise to the first row of the first
			   // section.
			   if (listAlphabetic.get(datePosition).charAt(0) < sections[i].charAt(0)) {
			    if(i == 0){
			    	Log.d("zimu", "字母等于0时" + getPositionForSection(0));
			     return getPositionForSection(0);
			     
			    }
			    else{
			    	Log.d("zimu", "字母等于不等于0时" + getPositionForSection(i-1));
			     return getPositionForSection(i-1);
			    }
			   }
			   else if (listAlphabetic.get(datePosition).equals(sections[i])) {
				   Log.d("zimu", "字母相等时" + getPositionForSection(i));
			   return getPositionForSection(i);
			   }
			   
			   else if (listAlphabetic.get(datePosition).charAt(0) > sections[i].charAt(0)) {  
				   
				   
				  }
			   
		         
			  }
			  
			  // The letter is past every section, so the last section holds it; with no sections
			  // the lookup throws, the exception is caught and the method returns 0.
			  Log.d("zimu", "字母最后" + getPositionForSection(0));
			  return getPositionForSection(sections.length - 1);
		  }catch(Exception e)
		  {
			  
		  }
		  // Reached only after an exception has been swallowed.
		  return 0;
	 }
	@Override
	public Object[] getSections() {
		return sections;
	}
	
	/**
	 * One holder shared by all rows; getView rebinds it on each call, so it only ever describes
	 * the last row built.
	 */
	ViewHolder holder=new ViewHolder();
	/**
	 * Flips the stored flag for position: the checkbox is set to the current entry, toggled, and
	 * its new state written back, so false becomes true and true becomes false. The checkbox used
	 * is the one the shared holder last bound in getView, so at least one member row must have
	 * been built first.
	 */
	public void setIsSelect(int position){
		if (holder == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			View view = null;
			view = inflater.inflate(R.layout.invitegrouplist, null);
			holder.headIcon = (ImageView) view.findViewById(R.id.img);
			holder.userName = (TextView) view.findViewById(R.id.name);
			holder.textId = (TextView) view.findViewById(R.id.id);
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
			
		}

		holder.checkBox.setChecked(isSelected.get(position));
		holder.checkBox.toggle();
		isSelected.put(position, holder.checkBox.isChecked());

		Log.v("friend", "选中了第 " + position + " 项");
	}
	
	/**
	 * Holds the views of one member row so getView can fill them after inflation.
	 */
	static class ViewHolder {
		ImageView headIcon;
		TextView textId;
		TextView userName;
		CheckBox checkBox;
	}
	
	 private void initSections(List<InviteGroupEntity> ppl) {  
	        alphaIndexer = new HashMap<String, Integer>();  
	        // 按名字首字的拼音建立索引，非A-Z的归入"#"
	        String sectionStr;  
	        // Walks the list backwards so the last put for a key carries its lowest index; if rows
	        // 1 and 2 both give "B", "B" ends up mapped to 1.
	        for (int i = ppl .size() - 1; i >=0; i--) {  
	            InviteGroupEntity temp = ppl.get(i);  
	            // getName never returns an empty name (it gives a placeholder instead), so
	            // substring(0,1) always has a character.
	            sectionStr = PinYin.getPinYin(temp.getName().substring(0,1));  
	            // Only an uppercase first character from A to Z keeps its own key; lowercase
	            // letters, digits and other symbols all go to "#".
	            if (sectionStr.charAt(0) > 'Z' || sectionStr.charAt(0) < 'A') {
	                sectionStr = "#";
	            }
	            alphaIndexer.put( sectionStr ,  i);  
	        }  
	        // 生成排序后的索引字母列表
	        List<String> sectionList = new ArrayList<String>();  
	        Set<String> sectionSet = alphaIndexer.keySet();  
	        Iterator<String> iter = sectionSet.iterator();  
	        while( iter.hasNext() ) {  
	            sectionList.add( iter.next() );  
	        }  
	        // String order puts "#" before "A", so a "#" section, when present, is always first.
	        Collections.sort( sectionList );  
	        sections = new String[ sectionList .size() ];  
	        sectionList.toArray( sections );  
	        Log.d("Test", "生成的字母数组是" + sections);
	        // Fixed alphabet read only by getSectionForPosition; index 26 is "#", the clamp target
	        // there.
	        listAlphabetic = new ArrayList<String>();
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
	        listAlphabetic.add("#");
	        
	    }
}

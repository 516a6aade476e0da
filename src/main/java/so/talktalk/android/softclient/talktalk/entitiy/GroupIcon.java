/*
 * Collects up to four bitmaps for a group icon in slots 0 to 3.
 */
package so.talktalk.android.softclient.talktalk.entitiy;

import android.graphics.Bitmap;

public class GroupIcon {
    private Bitmap bitMaps[];
    private boolean complete = false;

    /**
     * 群组图标实体类
     */
    public GroupIcon() {
        bitMaps = new Bitmap[4];
    }

    public void setBitMap(int position, Bitmap bitMap) {
        // Positions are clamped into the array, so 5 lands in slot 3 and -1 in slot 0; writing
        // slot 3 or higher sets complete, whether or not slots 0 to 2 hold bitmaps.
        if (position >= 3) {
            position = 3;
            complete = true;
        } else if (position < 0) {
            position = 0;
        }

        bitMaps[position] = bitMap;
    }

    public Bitmap[] getBitMaps() {
        return bitMaps;
    }

    public boolean isComplete() {
        return complete;
    }

}

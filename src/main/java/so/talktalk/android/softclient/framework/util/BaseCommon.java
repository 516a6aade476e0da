package so.talktalk.android.softclient.framework.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import so.talktalk.android.softclient.talktalk.entitiy.GroupIcon;

/**
 * Shared helpers: comma-separated lists and bitmaps.
 */
public class BaseCommon {

	/**
	 * The items of a comma-separated id list, in order, without empty items.
	 */
	public static List<String> splitStr(String str) {
		List<String> list = new ArrayList<String>();
		// split drops trailing empty items and the check below drops inner ones: "a,,b," gives [a,
		// b], and "" gives [].
		for (String item : str.split(",")) {
			if (!item.equals("")) {
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * Every item of a comma-separated list, empty ones (a trailing one too) kept, so that
	 * positions still match the members: "a,,b," gives [a, "", b, ""].
	 */
	public static List<String> splitStrend(String str) {
		// Limit -1 keeps trailing empty items; "" gives one empty item, not an empty list.
		return new ArrayList<String>(Arrays.asList(str.split(",", -1)));
	}

	/**
	 * A size x size group avatar: the group's pictures 0 to 3 scaled to cell x cell in the
	 * top-left, top-right, bottom-left and bottom-right corners; a missing one leaves its corner
	 * blank.
	 */
	public static Bitmap getGroupIcon(Activity activity, GroupIcon groupIcon, int size, int cell) {
		Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(icon);
		Bitmap[] bitmaps = groupIcon.getBitMaps();
		// bitmaps must hold at least 4 entries. Picture i goes to column i % 2 and row i / 2.
		for (int i = 0; i < 4; i++) {
			if (bitmaps[i] != null) {
				// With size 100 and cell 48, picture 3 fills (52,52)-(100,100). A cell larger than
				// half of size makes the corners overlap.
				int left = i % 2 == 0 ? 0 : size - cell;
				int top = i < 2 ? 0 : size - cell;
				canvas.drawBitmap(bitmaps[i], null, new Rect(left, top, left + cell, top + cell), null);
			}
		}
		return icon;
	}

	/**
	 * Decodes dir + file at 1/sample of its size and writes it back as JPEG, no wider than width.
	 */
	public static void reSizeBitmapFile(String dir, String file, int width, int sample) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		// Quality 100 keeps recompression loss low, so only the sampling and the width limit
		// shrink the file.
		rewrite(dir, file, BitmapFactory.decodeFile(dir + file, options), width, 100);
	}

	/**
	 * Writes dir + file back as JPEG at quality, no wider than width.
	 */
	public static void downQualityFile(String dir, String file, int width, int quality) {
		rewrite(dir, file, BitmapFactory.decodeFile(dir + file), width, quality);
	}

	private static void rewrite(String dir, String file, Bitmap b, int width, int quality) {
		// decodeFile gives null for a missing or undecodable file. The file is then left
		// unchanged.
		if (b == null) {
			return;
		}
		if (b.getWidth() > width) {
			// Multiplying before dividing keeps the aspect ratio without integer rounding to 0:
			// 1200x900 at width 600 becomes 600x450.
			b = Bitmap.createScaledBitmap(b, width, b.getHeight() * width / b.getWidth(), true);
		}
		// The file is overwritten in place under the same dir + file.
		BaseFileUtil.makeFileByBitmap_changeQuality(b, dir, file, quality);
	}

	public static Bitmap getThumbnailBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap fileToBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * True when the picture is portrait (or square).
	 */
	public static boolean comparativeWH(Bitmap b) {
		return b.getHeight() >= b.getWidth();
	}

	public static Bitmap ResizeBitmap(Bitmap b, int h, int w) {
		return Bitmap.createScaledBitmap(b, w, h, true);
	}
}

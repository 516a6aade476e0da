/*
 * Copies a bitmap into a new ARGB_8888 bitmap of the same size with rounded corners, leaving the
 * input bitmap unchanged.
 */
package so.talktalk.android.softclient.talktalk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class CreateRoundedCornerBitmap {

	/**
	 * 处理图片为圆角 (radius 5), for the card pictures.
	 */
	public static Bitmap getRoundedCornerCardBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 5;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// The rounded rectangle is drawn first as a mask. Its colour never shows, because SRC_IN
		// then keeps the picture's pixels only where the mask is opaque, and the corners stay
		// transparent.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}

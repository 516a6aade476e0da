/*
 * Keeps its own matrix and applies it to the image after every touch event, having switched the
 * view to MATRIX scaling in the constructor. Each gesture starts from savedMatrix, a copy taken
 * when a finger lands. Every move rebuilds the matrix from that copy instead of adding to the
 * current matrix, so small changes do not pile up.
 */
package so.talktalk.android.softclient.talktalk.util;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Moves the picture with one finger and zooms it with two, through the image matrix.
 */
public class MulitPointTouchListener implements View.OnTouchListener {
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;

	private ImageView imageView;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	private float oldDistance = 1f;
	private int mode = NONE;

	public MulitPointTouchListener(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			startPoint.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger saves the matrix and records the midpoint between fingers 0 and 1,
			// which stays fixed while zooming.
			oldDistance = spacing(event);
			// fingers closer than 10 px are taken as one
			if (oldDistance > 10f) {
				savedMatrix.set(matrix);
				midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
			} else if (mode == ZOOM) {
				float newDistance = spacing(event);
				if (newDistance > 10f) {
					matrix.set(savedMatrix);
					// The scale is the ratio to the spacing when the second finger landed: 100 px
					// growing to 150 px gives 1.5, and shrinking to 50 px gives 0.5.
					float scale = newDistance / oldDistance;
					matrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		// Lifting any finger ends the gesture, and moves are ignored until a finger goes down
		// again.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		}
		imageView.setImageMatrix(matrix);
		// Returning true keeps the rest of the gesture coming to this listener.
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}

// Stand-in for the AutoNavi map SDK's MultiTouchGestureDetector (the SDK jar cannot be had): the
// gesture state and listener its subclass PinchZoomDetector uses, no map behaviour.
package com.autonavi.mapapi;

import java.lang.reflect.Method;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

abstract class MultiTouchGestureDetector {

	interface MultiTouchGestureListener {
		boolean onDrag(float dx, float dy);

		boolean onDrag(Matrix matrix);

		boolean onScale(float scale);

		boolean onScale(Matrix matrix);

		boolean startScale(PointF focus);

		boolean endScale(float scale, PointF focus);
	}

	/** MotionEvent.getX(int) and getY(int), null where the platform has no multi-touch. */
	static Method getXMethod;
	static Method getYMethod;
	static Matrix matrix = new Matrix();

	static {
		try {
			getXMethod = MotionEvent.class.getMethod("getX", int.class);
			getYMethod = MotionEvent.class.getMethod("getY", int.class);
		} catch (NoSuchMethodException e) {
			getXMethod = null;
			getYMethod = null;
		}
	}

	MultiTouchGestureListener listener;
	boolean multiTouchSupported;
	Matrix savedMatrix = new Matrix();
	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	PointF currentMidPoint = new PointF();
	int mode;
	boolean scaling;
	float oldDistance = 1f;
	float scale = 1f;

	void checkTouchManager(MotionEvent ev) {
		multiTouchSupported = getXMethod != null && getYMethod != null;
	}

	public abstract boolean onTouchEvent(MotionEvent ev);
}

/*
 * Turns touch events into drag and pinch-zoom callbacks on the inherited listener. One pointer
 * puts the detector in mode 1, where each move reports both the step since the previous event and
 * a matrix translated by the total offset from the down point. A second pointer more than 10 px
 * away switches to mode 2, where moves report the finger-distance ratio as a scale and a matrix
 * scaled about the starting midpoint. Pointer 0 and 1 coordinates come through the reflective
 * getXMethod and getYMethod, and the mode, matrices and points persist between events.
 */
package com.autonavi.mapapi;

import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;

final class PinchZoomDetector extends MultiTouchGestureDetector {
    private float lastX;
    private float lastY;
    private float m_focusX;
    private float m_focusY;

    PinchZoomDetector() {
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        checkTouchManager(ev);
        // When multiTouchSupported is false after checkTouchManager, every event returns false
        // unhandled.
        if (!this.multiTouchSupported) {
            return false;
        }
        // mode 1: single-finger drag, mode 2: two-finger pinch
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.lastX = ev.getX();
                this.lastY = ev.getY();
                // Snapshot taken so that each move rebuilds the translation from this state
                // instead of stacking offsets.
                this.savedMatrix.set(matrix);
                this.startPoint.set(this.lastX, this.lastY);
                this.mode = 1;
                return false;
            case MotionEvent.ACTION_UP:
                this.scaling = false;
                this.mode = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (this.mode == 1) {
                    float x = ev.getX();
                    float y = ev.getY();
                    matrix.set(this.savedMatrix);
                    // Total offset since ACTION_DOWN: a down at (100,100) and a move to (130,90)
                    // give (30,-10).
                    matrix.postTranslate(ev.getX() - this.startPoint.x, ev.getY() - this.startPoint.y);
                    // Incremental offset since the previous move, unlike the matrix, which holds
                    // the cumulative one.
                    boolean dragged = listener.onDrag(x - this.lastX, y - this.lastY);
                    this.lastX = x;
                    this.lastY = y;
                    // The non-short-circuit | makes sure onDrag(matrix) is called even when the
                    // first onDrag returned true.
                    return listener.onDrag(matrix) | dragged;
                } else if (this.mode == 2) {
                    float fingerDistance = getFingerDistance(ev);
                    // Moves with the fingers 10 px apart or closer are ignored and return false.
                    if (fingerDistance > 10.0f) {
                        matrix.set(this.savedMatrix);
                        // Ratio to the distance at ACTION_POINTER_DOWN: 100 px then 150 px gives
                        // 1.5, and 100 px then 40 px gives 0.4, which the branch below raises to
                        // 0.5.
                        this.scale = fingerDistance / this.oldDistance;
                        float f = this.scale;
                        // Outside the 0.5..2.0 range the pinch centre is followed as a drag
                        if (f < 0.5f) {
                            this.scale = 0.5f;
                            computeMidpoint(this.currentMidPoint, ev);
                            result = listener.onDrag(this.currentMidPoint.x - this.m_focusX, this.currentMidPoint.y - this.m_focusY);
                            this.m_focusX = this.currentMidPoint.x;
                            this.m_focusY = this.currentMidPoint.y;
                        } else if (f > 2.0f) {
                            computeMidpoint(this.currentMidPoint, ev);
                            result = listener.onDrag(this.currentMidPoint.x - this.m_focusX, this.currentMidPoint.y - this.m_focusY);
                            this.m_focusX = this.currentMidPoint.x;
                            this.m_focusY = this.currentMidPoint.y;
                        }
                        // Scales about the midpoint fixed at ACTION_POINTER_DOWN, on a matrix that
                        // was reset to identity then, so it holds only this pinch's zoom.
                        matrix.postScale(this.scale, this.scale, this.midPoint.x, this.midPoint.y);
                        // The | operators evaluate all three, so each listener call is made.
                        return result | listener.onScale(this.scale) | listener.onScale(matrix);
                    }
                }
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.oldDistance = getFingerDistance(ev);
                // Fingers 10 px apart or closer do not start a pinch, and mode stays unchanged.
                if (this.oldDistance <= 10.0f) {
                    return false;
                }
                matrix.reset();
                this.savedMatrix.reset();
                this.savedMatrix.set(matrix);
                computeMidpoint(this.midPoint, ev);
                this.mode = 2;
                this.scaling = true;
                // startScale receives the ACTION_DOWN point, not the pinch midpoint.
                boolean started = listener.startScale(this.startPoint);
                // The focus starts at the midpoint, so the first out-of-range move drags by the
                // midpoint's shift since the pinch began.
                this.m_focusX = this.midPoint.x;
                this.m_focusY = this.midPoint.y;
                return started;
            case MotionEvent.ACTION_POINTER_UP:
                // A second finger lifting while no pinch is in progress is ignored.
                if (!this.scaling) {
                    return false;
                }
                this.scaling = false;
                // Reports the last computed scale (possibly raised to 0.5) and the starting
                // midpoint.
                result = listener.endScale(this.scale, this.midPoint);
                this.mode = 0;
                return result;
            default:
                return false;
        }
    }

    /**
     * Distance between pointers 0 and 1: (100,100) and (130,140) give sqrt(30*30 + 40*40) = 50; if
     * a reflective call fails, that component stays 0.
     */
    private static float getFingerDistance(MotionEvent event) {
        float x = 0.0f;
        float y = 0.0f;
        try {
            x = ((Float) getXMethod.invoke(event, 0)) - ((Float) getXMethod.invoke(event, 1));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        try {
            y = ((Float) getYMethod.invoke(event, 0)) - ((Float) getYMethod.invoke(event, 1));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return FloatMath.sqrt((y * y) + (x * x));
    }

    /**
     * Averages pointers 0 and 1: (100,100) and (130,140) give (115,120); if a reflective call
     * fails, that coordinate's sum stays 0.
     */
    private static void computeMidpoint(PointF dest, MotionEvent event) {
        float x = 0.0f;
        float y = 0.0f;
        try {
            x = ((Float) getXMethod.invoke(event, 0)) + ((Float) getXMethod.invoke(event, 1));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        try {
            y = ((Float) getYMethod.invoke(event, 0)) + ((Float) getYMethod.invoke(event, 1));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        dest.set(x / 2.0f, y / 2.0f);
    }
}

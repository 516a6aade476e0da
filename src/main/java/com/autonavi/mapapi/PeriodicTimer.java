/*
 * Abstract repeating timer driven by PeriodicTick: start binds a Handler and posts the tick, each
 * tick calls onTick every step milliseconds until elapsed passes limit (-1 never expires), and
 * then onFinish runs.
 */
package com.autonavi.mapapi;

import android.os.Handler;

abstract class PeriodicTimer {
    protected int step;
    protected int limit;
    private Runnable tick = new PeriodicTick(this);
    Handler handler = null;
    int elapsed = 0;
    boolean running = false;

    public PeriodicTimer(int limit, int step) {
        this.limit = limit;
        this.step = step;
    }

    protected abstract void onFinish();

    protected abstract void onTick();

    public final void start() {
        if (!this.running) {
            // new Handler() uses the calling thread's Looper, so start must run on a thread that
            // has one.
            this.handler = new Handler();
            this.running = true;
            this.elapsed = 0;
        }
        postTick();
    }

    public final void stop() {
        this.running = false;
        // Runs the tick directly so the finish path (removeCallbacks, handler cleared, onFinish)
        // happens synchronously.
        this.tick.run();
    }

    public final boolean isRunning() {
        return this.running;
    }

    protected final void postTick() {
        this.handler.post(this.tick);
    }
}

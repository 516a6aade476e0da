/*
 * Runnable that a PeriodicTimer posts to its own Handler; each run adds step to the timer's
 * elapsed count and then either finishes the timer (removing itself, clearing the handler, calling
 * onFinish) or re-posts itself, calls onTick and sleeps so that each cycle lasts at least step
 * milliseconds.
 */
package com.autonavi.mapapi;

final class PeriodicTick implements Runnable {
    private PeriodicTimer timer;

    PeriodicTick(PeriodicTimer timer) {
        this.timer = timer;
    }

    @Override
    public final void run() {
        // Advance the elapsed time; a limit of -1 means the timer never expires on its own
        this.timer.elapsed = this.timer.elapsed + this.timer.step;
        // With limit 1000 and step 200, runs at elapsed 200 through 1000 tick and the run at 1200
        // finishes.
        if (this.timer.limit != -1 && this.timer.elapsed > this.timer.limit) {
            this.timer.running = false;
        }
        if (!this.timer.isRunning()) {
            this.timer.handler.removeCallbacks(this);
            this.timer.handler = null;
            this.timer.onFinish();
        } else if (GlobalStore.issIsRuning()) {
            long start = System.currentTimeMillis();
            this.timer.postTick();
            this.timer.onTick();
            long end = System.currentTimeMillis();
            // Pads the cycle: if postTick and onTick took 30 ms with step 200, the thread sleeps
            // for 170 ms.
            if (end - start < this.timer.step) {
                try {
                    Thread.sleep(this.timer.step - (end - start));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

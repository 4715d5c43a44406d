/*
 * Schedules logic() on the main looper: once after delay, then once every interval until it has
 * run count times.
 */
package com.norlario.cherongyi.entity;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs logic() on the main thread: first after the delay, then once every interval, count times
 * in all.
 */
public abstract class AsyncTimer {
    private final long delay;
    private final long interval;
    private final long count;
    private long ticks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The next tick is posted before logic() runs, so a throw in logic() leaves the next
            // run already scheduled; with count 3, ticks 1 and 2 repost and tick 3 does not.
            ticks++;
            if (ticks < count) {
                handler.postDelayed(this, interval);
            }
            logic();
        }
    };

    public AsyncTimer(long delay, long interval, long count) {
        this.delay = delay;
        this.interval = interval;
        this.count = count;
    }

    public void start() {
        // A count of zero or less schedules nothing.
        if (count > 0) {
            handler.postDelayed(tick, delay);
        }
    }

    protected abstract void logic();
}

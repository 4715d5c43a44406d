/*
 * Runs the subclass's run once on the main thread after a delay; start schedules it and stop
 * cancels it.
 */
package com.norlario.cherongyi.entity;

import android.os.Handler;
import android.os.Looper;

public abstract class DelayTask {
    private long delay;
    /**
     * Bound to the main Looper at construction, so run executes on the main thread whichever
     * thread calls start.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The same runnable is posted and removed, so stop cancels everything start queued, including
     * repeats.
     */
    private Runnable runnable;

    public DelayTask(){
        setDelay(0);
        runnable = new Runnable() {
            @Override
            public void run() {
                DelayTask.this.run();
            }
        };
    }

    public DelayTask(long delay){
        this.setDelay(delay);

        runnable = new Runnable() {
            @Override
            public void run() {
                DelayTask.this.run();
            }
        };
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void start(){
        if (delay == 0)
            handler.post(runnable);
        else
            handler.postDelayed(runnable, delay);
    }

    public void stop(){
        handler.removeCallbacks(runnable);
    }

    protected abstract void run();
}

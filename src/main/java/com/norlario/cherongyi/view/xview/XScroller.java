/*
 * Steps an interpolated scroll on a background Timer: startScroll resets a step counter t, which a
 * TimerTask advances every 20 ms up to duration/20 steps, while the caller polls
 * computeScrollOffset and getCurrY from its own thread. computeScrollOffset stays true until
 * getCurrY is read at the final step, which stops the task and moves t past the end. Because t
 * starts past the end, a new scroller reports no motion.
 */
package com.norlario.cherongyi.view.xview;

import android.view.animation.Interpolator;

import java.util.Timer;
import java.util.TimerTask;

public class XScroller {


    /**
     * 间隔
     */
    private final int mPeriod = 20;
    /**
     * 次数
     */
    private volatile int t = Integer.MAX_VALUE;

    private TimerTask mTask;
    private Timer mTimer;

    private Interpolator interpolator;
    private float dY;
    private float dX;
    private float times;
    private int startX;
    private int startY;


    public XScroller(Interpolator interpolator) {
        setInterpolator(interpolator);
        mTimer = new Timer();
    }

    public void startScroll(int startX, int startY, int dX, int dY, int duration) {
        this.startY = startY;
        this.startX = startX;
        this.dY = dY;
        this.dX = dX;
        // Integer division, then stored as a float: 400 ms gives 20 steps, and t/times is then a
        // float fraction such as 5/20 = 0.25.
        times = duration / mPeriod;
        t = 0;
        start();
    }

    private void logic() {
        if (t >= times) {
            return;
        }
        t++;
    }

    public int getCurrY() {
        if (t == times) {
            stop();
            return (int) (startY + dY * interpolator.getInterpolation(1));
        }
        return (int) (startY + dY * interpolator.getInterpolation(t / times));
    }

    public int getCurrX() {
        // At or past the last step, including after getCurrY stopped the scroll, X is at its end.
        if (t >= times) return (int) (startX + dX * interpolator.getInterpolation(1));
        return (int) (startX + dX * interpolator.getInterpolation(t / times));
    }

    public boolean computeScrollOffset() {
        return !(t > times);
    }

    public void start() {
        if (mTask != null) mTask.cancel();
        mTask = new TimerTask() {
            @Override
            public void run() {
                logic();
            }
        };
        // Runs logic at once and then every 20 ms on the Timer thread; any previous task was
        // cancelled just above.
        mTimer.schedule(mTask, 0, mPeriod);
    }

    public void stop() {
        if (mTask != null) {
            t = Integer.MAX_VALUE;
            mTask.cancel();
        }
    }

    public void finish() {
        if (mTask != null) {
            mTask.cancel();
        }
        // Cancelling the Timer ends its thread; start cannot schedule on it afterwards.
        mTimer.cancel();
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

}

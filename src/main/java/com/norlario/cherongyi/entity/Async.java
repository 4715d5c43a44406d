/*
 * Static shortcuts that wrap a CallBack in a DelayTask or AsyncTimer, start it at once and return
 * it to the caller.
 */
package com.norlario.cherongyi.entity;

public class Async{
    /**
     * 执行delay代码
     */
    public static DelayTask delay(long millisDelay, final CallBack callBack){
        // The callback runs on the main thread after millisDelay milliseconds.
        DelayTask delayTask = new DelayTask(millisDelay) {
            @Override
            protected void run() {
                callBack.logic();
            }
        };
        delayTask.start();
        return delayTask;
    }

    /**
     * 执行delay代码
     */
    public static DelayTask delay(final CallBack callBack){
        // With no delay set, start posts the callback to run on a later turn of the main thread's
        // message loop rather than inside this call.
        DelayTask delayTask = new DelayTask() {
            @Override
            protected void run() {
                callBack.logic();
            }
        };
        delayTask.start();
        return delayTask;
    }

    /**
     * 执行计时器代码
     */
    public static AsyncTimer timer(long millisInFuture, final CallBack callBack){
        return timer(0, millisInFuture, callBack);
    }

    /**
     * 执行计时器代码
     */
    public static AsyncTimer timer(long millisDelay, long millisInFuture, final CallBack callBack){
        // Count defaults to Long.MAX_VALUE, so timer(1000, cb) becomes timer(0, 1000,
        // Long.MAX_VALUE, cb).
        return timer(millisDelay, millisInFuture, Long.MAX_VALUE, callBack);
    }

    /**
     * 执行计时器代码
     */
    public static AsyncTimer timer(long millisDelay, long millisInFuture, long count, final CallBack callBack){
        AsyncTimer timer = new AsyncTimer(millisDelay, millisInFuture, count) {
            @Override
            protected void logic() {
                callBack.logic();
            }
        };
        timer.start();
        return timer;
    }
}

package com.norlario.cherongyi.util;

import android.util.Log;

/**
 * Logcat output under one tag. Objects are logged by their string form; a Throwable given to
 * {@link #e} keeps its stack trace.
 */
public class LogUtil {

    private static final String TAG = "*LogRuntime*";

    public static void d(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void i(Object message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void e(Object message) {
        if (message instanceof Throwable) {
            Log.e(TAG, String.valueOf(message), (Throwable) message);
        } else {
            Log.e(TAG, String.valueOf(message));
        }
    }

    /**
     * Logs a JSON answer laid out one value a line.
     */
    public static void dJson(String json) {
        Log.d(TAG, "\n" + StringUtil.formatJson(json));
    }
}

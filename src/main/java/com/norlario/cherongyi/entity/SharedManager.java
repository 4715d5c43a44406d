/*
 * Static wrapper over one SharedPreferences file. init picks the file, "user" in private mode by
 * default, and every getter and setter then works on it. init must run first, or sp stays null and
 * any call throws NullPointerException. Each put writes one key and commits at once.
 */
package com.norlario.cherongyi.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedManager{
    /**
     * Public and static, so the last init call decides the file for all callers.
     */
    public static SharedPreferences sp;

    public static void init(Context context) {
        init(context, "user");
    }

    public static void init(Context context, String name) {
        init(context, name, Context.MODE_PRIVATE);
    }

    public static void init(Context context, String name, int mode) {
        sp = context.getSharedPreferences(name, mode);
    }

    public static String getString(String key) {
        return sp.getString(key, "");
    }

    public static void putString(String key, String value) {
        Editor editor = sp.edit();
        editor.putString(key, value);
        // commit blocks until the write finishes, and its boolean result is ignored here.
        editor.commit();
    }

    public static int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static long getLong(String key) {
        return sp.getLong(key, 0);
    }

    public static void putLong(String key, long value) {
        Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static float getFloat(String key) {
        return sp.getFloat(key, 0);
    }

    public static void putFloat(String key, float value) {
        Editor editor = sp.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public static double getDouble(String key) {
        // Doubles are kept as text, so 2.5 is stored as "2.5"; a missing key reads "0" and yields
        // 0.0, and non-numeric text throws NumberFormatException.
        String text = sp.getString(key, "0");
        return Double.parseDouble(text);
    }

    public static void putDouble(String key, double value) {
        Editor editor = sp.edit();
        editor.putString(key, value + "");
        editor.commit();
    }

    public static boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}

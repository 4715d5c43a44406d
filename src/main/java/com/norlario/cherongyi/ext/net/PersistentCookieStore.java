/*
 * Keeps OkHttp cookies in a map and mirrors them into the "cookies" SharedPreferences file, so
 * they survive a restart. The constructor rebuilds the map from the stored entries, add() stores
 * or deletes one cookie by its key, and get() returns the cookies matching a URL while purging
 * expired ones from both places. add() and get() are synchronized on the store.
 */
package com.norlario.cherongyi.ext.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies Http3 receives, kept in SharedPreferences so they outlive the process. Each entry is
 * keyed by domain, path and name (a newer cookie replaces the older one) and holds the cookie in
 * its Set-Cookie form. Expired cookies are dropped.
 */
public class PersistentCookieStore {

    private static final String PREFS = "cookies";

    private final SharedPreferences prefs;
    private final Map<String, Cookie> cookies = new HashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // The part of the key before the first '|' is the cookie's domain, and it is enough to
            // build a URL for Cookie.parse.
            String domain = entry.getKey().substring(0, entry.getKey().indexOf('|'));
            HttpUrl url = HttpUrl.parse("http://" + domain + "/");
            // Cookie.parse returns null for an entry it cannot read, and such entries are skipped
            // rather than loaded.
            Cookie cookie = url == null ? null : Cookie.parse(url, String.valueOf(entry.getValue()));
            if (cookie != null) {
                cookies.put(entry.getKey(), cookie);
            }
        }
    }

    public synchronized void add(HttpUrl url, Cookie cookie) {
        String key = cookie.domain() + "|" + cookie.path() + "|" + cookie.name();
        // A cookie that arrives already expired, such as a server's deletion with a past date,
        // removes the stored cookie with the same key instead of being kept.
        if (cookie.expiresAt() < System.currentTimeMillis()) {
            cookies.remove(key);
            prefs.edit().remove(key).apply();
        } else {
            cookies.put(key, cookie);
            prefs.edit().putString(key, cookie.toString()).apply();
        }
    }

    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        SharedPreferences.Editor editor = prefs.edit();
        for (Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Cookie> entry = it.next();
            // Expired entries are removed through the iterator, which avoids
            // ConcurrentModificationException, and their keys are batched in one editor that is
            // applied once at the end.
            if (entry.getValue().expiresAt() < System.currentTimeMillis()) {
                it.remove();
                editor.remove(entry.getKey());
            } else if (entry.getValue().matches(url)) {
                result.add(entry.getValue());
            }
        }
        editor.apply();
        return result;
    }
}

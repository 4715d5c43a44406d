// Stand-in for the Umeng push SDK (not served by any registry; push is an outside service): only the members this app calls, no network.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

/** Builds the notification for an incoming message; the app overrides getNotification. */
public class UmengMessageHandler {

    /** Returns null here: no notification of its own. */
    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }
}

// Stand-in for the Umeng push SDK (not served by any registry; push is an outside service): only the members this app calls, no network.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/** Told when a pushed notification is tapped; the app overrides both methods. The defaults do nothing. */
public class UmengNotificationClickHandler {

    public void handleMessage(Context context, UMessage msg) {
    }

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}

// Stand-in for the Umeng common SDK (not served by any registry; an outside service): only the members this app calls, no network.
package com.umeng.commonsdk;

import android.content.Context;

/** Keeps the settings it is given; nothing is sent anywhere. */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static String appKey;
    private static String channel;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
    }
}

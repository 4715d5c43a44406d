// Stand-in for the Umeng share SDK (not served by any registry; sharing is an outside service): only the members this app calls, no network.
package com.umeng.socialize;

/** Keeps the WeChat app keys it is given. */
public class PlatformConfig {

    private static String weixinId;
    private static String weixinSecret;

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }
}

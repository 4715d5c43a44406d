/*
 * Subclasses the Umeng WeChat callback activity, adding nothing of its own.
 */
package com.norlario.cherongyi.active.pub.share;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}

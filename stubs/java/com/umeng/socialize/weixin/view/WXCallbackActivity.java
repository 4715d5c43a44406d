// Stand-in for the Umeng share SDK (not served by any registry; sharing is an outside service): only the members this app calls, no network.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/** The screen WeChat returns to after a share; with no WeChat answer to read, it closes at once. */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

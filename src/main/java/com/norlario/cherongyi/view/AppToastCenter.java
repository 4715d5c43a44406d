/*
 * Shows short toasts at the screen centre and cancels the previous toast first, so rapid calls
 * show only the latest text instead of queueing.
 */
package com.norlario.cherongyi.view;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 屏幕中间的提示，如索引栏触摸的字母。A new text replaces the one showing at once.
 */

public class AppToastCenter {
    
    private Activity activity;
    private Toast toast;
    
    public AppToastCenter(Activity activity) {
        this.activity = activity;
    }
    
    public void show(String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
        // Zero offsets keep it exactly at the centre.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}

package com.norlario.cherongyi.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 页面提示。Built before the Activity's super.onCreate, so the Toast itself is made on show.
 * Each new message replaces the one still showing.
 */

public class AppToast {
    
    private Context context;
    private Toast toast;
    
    public AppToast(Context context) {
        this.context = context;
    }
    
    public void show(String text) {
        if (context == null || text == null) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }
}

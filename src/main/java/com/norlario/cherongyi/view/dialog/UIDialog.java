/*
 * Shows a titled message dialog whose positive button calls ok; create builds this shared part,
 * and showDouble adds a negative button that calls cancel. Back or an outside tap fires the cancel
 * listener, so the callback hears cancel then too. Each listener calls the callback directly, so
 * it must be non-null.
 */
package com.norlario.cherongyi.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 提示对话框。show has one button, showDouble an OK and a cancel button. Closing the dialog any
 * other way (back, outside tap) counts as cancel.
 */

public class UIDialog {
    
    public static void show(Activity activity, String message, CallBack callBack) {
        create(activity, message, callBack).show();
    }
    
    public static void showDouble(Activity activity, String message, final CallBack callBack) {
        AlertDialog.Builder builder = create(activity, message, callBack);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A button click dismisses the dialog without firing the cancel listener, so
                // cancel runs once here.
                callBack.cancel();
            }
        });
        builder.show();
    }
    
    private static AlertDialog.Builder create(Activity activity, String message, final CallBack callBack) {
        return new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ok runs once per click, and the dialog then closes by itself.
                        callBack.ok();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callBack.cancel();
                    }
                });
    }
    
    public interface CallBack {
        void ok();
        
        void cancel();
    }
}

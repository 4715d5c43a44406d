/*
 * Wraps a non-cancelable dialog holding a spinner and a line of text, built lazily on the first
 * show from the stored context. The text lives in a field, so setText before the first show is
 * kept and applied once the view exists. cancel only dismisses, so later shows reuse the same
 * dialog and views.
 */
package com.norlario.cherongyi.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框，显示期间挡住页面。Built before the Activity's super.onCreate, so the dialog is made
 * on the first show. The text stays until it is set again.
 */

public class AppProgress {
    
    private Context context;
    private Dialog dialog;
    private TextView textView;
    private String text = "加载中...";
    
    public AppProgress(Context context) {
        this.context = context;
    }
    
    public void show() {
        // Without a context nothing is built or shown.
        if (context == null) {
            return;
        }
        if (dialog == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            // 20 dp in pixels; for example density 3 gives 60 px of padding around the spinner.
            int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(pad, pad, pad, pad);
            layout.addView(new ProgressBar(context));
            textView = new TextView(context);
            textView.setPadding(pad, 0, 0, 0);
            layout.addView(textView);
            // Back and outside taps don't close it; only cancel does.
            dialog = new AlertDialog.Builder(context).setView(layout).setCancelable(false).create();
        }
        textView.setText(text);
        // Calling show while it is already visible just refreshes the text.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
    
    public void show(String text) {
        setText(text);
        show();
    }
    
    public String getText() {
        return text;
    }
    
    public void setText(String text) {
        this.text = text;
        if (textView != null) {
            textView.setText(text);
        }
    }
    
    public void cancel() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

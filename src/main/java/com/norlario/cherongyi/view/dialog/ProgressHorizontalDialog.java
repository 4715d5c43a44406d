/*
 * Builds a dialog the user cannot close, with a horizontal bar scaled 0 to 100 and a text line
 * beneath it, created once in the constructor. setProgress switches the bar between a percentage
 * and an indeterminate mode, depending on whether the total is known.
 */
package com.norlario.cherongyi.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下载进度对话框。It cannot be closed by the user. A total below 0 (size unknown) shows a running
 * bar with the bytes so far.
 */

public class ProgressHorizontalDialog {
    
    private AlertDialog dialog;
    private ProgressBar bar;
    private TextView text;
    
    public ProgressHorizontalDialog(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, 0);
        bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        layout.addView(bar);
        text = new TextView(activity);
        layout.addView(text);
        dialog = new AlertDialog.Builder(activity).setTitle("下载").setView(layout).setCancelable(false).create();
    }
    
    public void show() {
        dialog.show();
    }
    
    public void setTitle(String title) {
        dialog.setTitle(title);
    }
    
    public void setProgress(long now, long total) {
        // A total of 0 or less counts as unknown and runs the bar indeterminate.
        bar.setIndeterminate(total <= 0);
        if (total > 0) {
            // Multiplying before dividing keeps precision in long arithmetic: 3145728 of 12582912
            // bytes gives 314572800 / 12582912 = 25.
            int percent = (int) (now * 100 / total);
            bar.setProgress(percent);
            text.setText(percent + "%");
        } else {
            // Whole kilobytes so far, rounded down; 5000 bytes shows 4 KB.
            text.setText(now / 1024 + " KB");
        }
    }
    
    public void cancel() {
        dialog.dismiss();
    }
}

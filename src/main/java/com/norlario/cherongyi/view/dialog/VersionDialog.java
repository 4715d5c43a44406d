package com.norlario.cherongyi.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.norlario.cherongyi.entity.DoubleCallBack;

/**
 * 版本更新对话框。OK calls ok, the other button error. A forced update cannot be closed any other
 * way and stays open after OK, so the user can install once the download is done.
 */

public class VersionDialog {
    
    private Activity activity;
    private AlertDialog dialog;
    
    public VersionDialog(Activity activity) {
        this.activity = activity;
    }
    
    /**
     * @param isOpen the APK is already downloaded, so OK installs it
     */
    public void show(String desc, final boolean isForce, boolean isOpen, final DoubleCallBack callBack) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(desc)
                .setCancelable(false)
                .setPositiveButton(isOpen ? "安装" : "升级", null)
                .setNegativeButton(isForce ? "退出" : "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callBack.error();
                    }
                })
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isForce) {
                    dialog.dismiss();
                }
                callBack.ok();
            }
        });
    }
    
    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }
    
    /**
     * The APK is downloaded: OK now installs it.
     */
    public void setFreeInstall() {
        if (dialog != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText("安装");
        }
    }
}

/*
 * Requests Android runtime permissions for an Activity and reports the outcome through a
 * PermissionCallback. request keeps the Activity and callback in static fields, then asks the
 * system only for the permissions still denied. The host Activity must forward its own
 * onRequestPermissionsResult to this class, after calling request, for the callback to fire. When
 * a denied permission can no longer be asked for, a help dialog can send the user to the app's
 * system settings page.
 */
package com.norlario.cherongyi.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    /**
     * Passed to requestPermissions and checked in onRequestPermissionsResult, so results carrying
     * any other request code are ignored here.
     */
    private static final int PERMISSION_RESULT = 231904736;
    /**
     * Set by the latest request call; a newer request replaces activity and callback, so only the
     * most recent caller hears the result.
     */
    private static Activity activity;
    private static PermissionCallback callback;
    /**
     * Held so a new help dialog first cancels the one already showing, and so the button listeners
     * can dismiss it.
     */
    private static AlertDialog alertDialog;

    public interface PermissionCallback {
        void ok();

        void error();
    }

    public final static String[] STORAGE = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public final static String[] SELECT_IMG = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    public final static String[] PHONE = new String[]{Manifest.permission.CALL_PHONE};
    public final static String[] LOCATION = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * 申请权限
     */
    public static void request(Activity activity, String permission, PermissionCallback callback) {
        request(activity, new String[]{permission}, callback);
    }

    public static void request(Activity activity, String permission1, String permission2, PermissionCallback callback) {
        request(activity, new String[]{permission1, permission2}, callback);
    }

    @SuppressLint("NewApi")
    public static void request(Activity activity, String[] permissions, PermissionCallback callback) {
        // Below Android 6.0 permissions are granted at install, so ok is reported at once and
        // activity and callback are not stored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // 低于6.0无需动态申请
            callback.ok();
            return;
        }

        // With a null activity neither ok nor error is ever called.
        if (activity == null) {
            return;
        }
        // Stored before the system request, because the result arrives later through the static
        // onRequestPermissionsResult.
        PermissionUtil.activity = activity;
        PermissionUtil.callback = callback;

        // 过滤已有权限的
        List<String> requestList = new ArrayList<String>();
        // Keeps only denied permissions; e.g. STORAGE with write already granted and read denied
        // asks the system for read alone.
        for (String s : permissions) {
            if (activity.checkSelfPermission(s) == PackageManager.PERMISSION_DENIED) {
                requestList.add(s);
            }
        }
        // All granted means ok runs synchronously and no system dialog or result follows.
        if (requestList.isEmpty()) {// 权限都有了
            callback.ok();
        } else {// 申请权限
            activity.requestPermissions(requestList.toArray(new String[requestList.size()]), PERMISSION_RESULT);
        }
    }

    /**
     * 权限申请结果处理
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        onRequestPermissionsResult(requestCode, permissions, grantResults, true);
    }

    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, boolean isTip) {
        if (requestCode == PERMISSION_RESULT) {
            // The first denied entry triggers error and returns, so ok is reached only when no
            // entry is denied, including an empty grantResults array.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {// 用户拒绝
                    // shouldShowRequestPermissionRationale：是否可以继续申请该权限
                    // 假如拒绝过一次后,就不在弹出系统权限申请框,而是显示，不再提示，这个时候返回false，可以自定义一个弹框来提示用户
                    if (isTip && !activity.shouldShowRequestPermissionRationale(permissions[i])) { // 不再提示
                        // Uses the Activity stored by the latest request, and only the first
                        // denied permission is checked.
                        showMissPermissionDialog();
                    }
                    if (callback != null) {
                        callback.error();
                    }
                    return;
                }
            }

            if (callback != null) {
                callback.ok();
            }

        }
    }

    /**
     * 提示对话框
     */
    private static void showMissPermissionDialog() {
        // Cancels any earlier help dialog so two are never stacked.
        if (alertDialog != null) {
            alertDialog.cancel();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("帮助");
        builder.setMessage("当前应用缺少必要权限。" + "\n" + "请点击 \"设置\"-\"权限\" 打开所需权限。" + "\n" + "点击两次后退按钮即可返回。");

        // 拒绝
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // alertDialog is assigned before show, so at click time it refers to this dialog.
                alertDialog.dismiss();
            }
        });

        // 设置
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                startAppSettings();
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 启动应用的设置
     */
    private static void startAppSettings() {
        try {
            // Opens the system details page for this app, addressed by a "package:" URI built from
            // the package name.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (Exception e) {
            // Any failure, e.g. no activity able to handle the intent, is only printed; the
            // callback is not called again.
            e.printStackTrace();
        }
    }
}

/*
 * Keeps update state as strings in SharedManager under the keys newVersion, apkPath and
 * localVersion, and deletes the downloaded package file from the storage folder chosen by
 * FileUtil.
 */
package com.norlario.cherongyi.model;

import com.norlario.cherongyi.entity.SharedManager;
import com.norlario.cherongyi.util.FileUtil;

public class VersionModel {
    public static void deleteApkFile() {
        // FileUtil.basePath is only the storage folder after FileUtil.init has run.
        FileUtil.delete(FileUtil.basePath+"cherongyi.apk");
    }

    public static String getNewVersion() {
        return SharedManager.getString("newVersion");
    }

    public static void setNewVersion(String newVersion) {
        SharedManager.putString("newVersion",newVersion);
    }

    public static String getApkPath() {
        return SharedManager.getString("apkPath");
    }

    public static void setApkPath(String apkPath) {
        SharedManager.putString("apkPath",apkPath);
    }

    public static String getLocalVersion() {
        return SharedManager.getString("localVersion");
    }

    public static void setLocalVersion(String localVersion) {
        SharedManager.putString("localVersion",localVersion);
    }

    public static boolean isNewVersion() {
        // Exact string comparison of the two stored values; the stored local version must be
        // non-null or this call throws.
        return getLocalVersion().equals(getNewVersion());
    }
}

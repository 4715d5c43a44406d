/*
 * Checks a server-reported app version against the installed one and, when it is newer, offers an
 * upgrade that installs a cached APK or downloads a fresh one. loadVersion stores the new version
 * in VersionModel and keeps the URL and description in this object's fields. testVersion then
 * decides whether to prompt, and update opens an existing file or downloads it behind a progress
 * dialog. After a download, the path and version are saved to VersionModel so later updates can
 * skip downloading.
 */
package com.norlario.cherongyi.logic

import android.app.Activity

import com.norlario.cherongyi.App
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.entity.DoubleCallBack
import com.norlario.cherongyi.model.VersionModel
import com.norlario.cherongyi.util.FileUtil
import com.norlario.cherongyi.util.PermissionUtil
import com.norlario.cherongyi.util.StringUtil
import com.norlario.cherongyi.view.dialog.VersionDialog
import com.norlario.cherongyi.ext.net.FileCallback
import com.norlario.cherongyi.ext.net.Http3
import com.norlario.cherongyi.util.LogUtil
import com.norlario.cherongyi.util.ToastUtil
import com.norlario.cherongyi.view.dialog.ProgressHorizontalDialog

import java.io.File

@Suppress("MemberVisibilityCanBePrivate")
object VersionLogic {
    /**
     * The URL and description are set only when a response has a true flag; otherwise they keep
     * their previous values, which start empty.
     */
    private var url = ""
    private var des = ""

    fun loadVersion(activity: Activity) {
        Urls.get("common/android/versionInfo", {
            LogUtil.i(it.jsonString)
            if (it.flag) {
                VersionModel.setNewVersion(it.getString("androidVersion"))
                url = it.getString("androidAPKUrl")
                des = it.getString("androidDesc")
            }
            // Both callbacks end in testVersion, so any stored new version is still checked when
            // the flag is false or the request does not succeed.
            testVersion(activity)
        }, {
            testVersion(activity)
        })
    }

    fun testVersion(activity: Activity) {
        val newVersion = VersionModel.getNewVersion()
        val version = App.version
        // With no known new version, any downloaded APK is deleted and no dialog is shown.
        if (newVersion.isEmpty()) {
            VersionModel.deleteApkFile()
            return
        }
        if (StringUtil.testNewVersion(version, newVersion)) { // 可以升级
            // Confirming starts update, while the other choice finishes the calling activity.
            VersionDialog(activity).show(des, true, false, object : DoubleCallBack {
                override fun ok() {
                    update(activity)
                }

                override fun error() {
                    activity.finish()
                }
            })
        } else {
            VersionModel.deleteApkFile()
        }
    }

    fun update(activity: Activity) {
        // A cached APK is reused only when VersionModel reports the version as current and the
        // saved file still exists; any other case falls through to a fresh download.
        if (VersionModel.isNewVersion()) {
            val apkPath = VersionModel.getApkPath()
            if (apkPath.isNotEmpty()) {
                if (File(apkPath).exists()) {
                    FileUtil.openApk(activity, File(apkPath))
                    return
                }
            }
        }
        PermissionUtil.request(activity, PermissionUtil.STORAGE, object : PermissionUtil.PermissionCallback {
            override fun ok() {
                val pd = ProgressHorizontalDialog(activity)
                pd.show()
                pd.setTitle("升级")
                try {
                    Http3.getFile(url, FileUtil.basePath, "cherongyi.apk", object : FileCallback() {
                        override fun onChange(len: Long, now: Long) {
                            pd.setProgress(now, len)
                        }

                        override fun response(file: File) {
                            LogUtil.d(file.path)
                            // Recording the path and marking the new version as local lets the
                            // next update open this file instead of downloading again.
                            VersionModel.setApkPath(file.path)
                            VersionModel.setLocalVersion(VersionModel.getNewVersion())
                            pd.cancel()
                            FileUtil.openApk(activity, file)

                        }

                        override fun error() {
                            pd.cancel()
                            ToastUtil.show(activity, "下载出错！")
                        }
                    })
                } catch (e: Exception) {
                    pd.cancel()
                    ToastUtil.show(activity, "下载出错！")
                }
            }

            override fun error() {
            }
        })
    }
}

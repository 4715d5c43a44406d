/*
 * Wraps the app's shared user actions: requesting an SMS code with a countdown on the button,
 * confirm-then-dial phone calls, multipart image uploads and file downloads that are then shared.
 * Each action goes through the same sequence: a confirmation dialog or runtime permission request
 * first, then a network or system call. The result arrives in callbacks that close the progress
 * indicator and show a toast or forward the outcome. Uploads stream the file through the nested
 * ProgressRequestBody. Nothing is stored between calls: each call gets its own views and
 * callbacks.
 */
package com.norlario.cherongyi.logic

import android.app.Activity
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.entity.AsyncTimer
import com.norlario.cherongyi.entity.NetBean
import com.norlario.cherongyi.ext.net.FileCallback
import com.norlario.cherongyi.ext.net.Http3
import com.norlario.cherongyi.ext.net.NetCallback
import com.norlario.cherongyi.ext.net.ResultCallback
import com.norlario.cherongyi.model.UserModel
import com.norlario.cherongyi.util.FileUtil
import com.norlario.cherongyi.util.LogUtil
import com.norlario.cherongyi.util.PermissionUtil
import com.norlario.cherongyi.util.SysUtil
import com.norlario.cherongyi.view.AlphaTextView
import com.norlario.cherongyi.view.AppProgress
import com.norlario.cherongyi.view.AppToast
import com.norlario.cherongyi.view.dialog.UIDialog
import com.fennetra.json.Json
import java.io.File
import java.io.IOException
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.internal.Util
import okio.BufferedSink
import okio.Okio
import okio.Source

object PubLogic {

    /**
     * Sends the code request for phone and drives the button through a cooldown. The button stays
     * disabled from the tap until a failure, a network error or the end of the countdown
     * re-enables it.
     */
    fun getValidate(buttonGetValidate: AlphaTextView, phone: String, progress: AppProgress, toast: AppToast) {
        // Disabling before the request blocks repeat taps while it is still in flight.
        buttonGetValidate.isEnabled = false
        progress.show()
        Urls.post("common/sendIdentifyCode", Json().put("phone", phone), {
            progress.cancel()
            if (it.flag) {
                toast.show("验证码发送成功！")
                buttonGetValidate.isEnabled = false
                // Each tick shows now and then decrements it. The first tick shows 59 and the tick
                // showing 0 drops now to -1, so the button comes back on the 60th tick.
                object : AsyncTimer(0, 1000, 60) {
                    private var now = 59
                    override fun logic() {
                        // Any exception thrown while updating the view in a tick is swallowed, so
                        // the tick just ends.
                        try {
                            buttonGetValidate.text = "$now" + "秒后重发"
                            now--
                            if (now < 0) {
                                buttonGetValidate.isEnabled = true
                                buttonGetValidate.text = "获取验证码"
                            }
                        } catch (ignored: Exception) {
                        }
                    }
                }.start()
            } else {
                buttonGetValidate.isEnabled = true
                toast.show("验证码发送失败！")
            }
        }, {
            progress.cancel()
            buttonGetValidate.isEnabled = true
            toast.show("网络请求异常！")
        })
    }

    /**
     * Dials phone only after the user confirms and the phone permission is granted. A cancel or a
     * denial does nothing.
     */
    fun call(activity: Activity, phone: String) {
        UIDialog.showDouble(activity, "是否拨打电话？", object : UIDialog.CallBack {
            override fun ok() {
                PermissionUtil.request(activity, PermissionUtil.PHONE, object : PermissionUtil.PermissionCallback {
                    override fun ok() {
                        SysUtil.call(activity, phone)
                    }

                    override fun error() {

                    }
                })
            }

            override fun cancel() {

            }
        })
    }

    /**
     * Same confirm-and-permission flow as call, but dials the number held in UserModel.customPhone
     * at the moment permission is granted.
     */
    fun callKefu(activity: Activity) {
        UIDialog.showDouble(activity, "是否拨打客服电话？", object : UIDialog.CallBack {
            override fun ok() {
                PermissionUtil.request(activity, PermissionUtil.PHONE, object : PermissionUtil.PermissionCallback {
                    override fun ok() {
                        SysUtil.call(activity, UserModel.customPhone)
                    }

                    override fun error() {

                    }
                })
            }

            override fun cancel() {

            }
        })
    }

    /**
     * Uploads the file at path as a single multipart form part named "file", using the file's own
     * name. The raw response is logged, wrapped in NetBean and handed to callback. A transport
     * error goes straight to callback.error.
     */
    fun postImage(url: String, path: String, callback: NetCallback) {
        val file = File(path)
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("file", file.name, object : ProgressRequestBody(file) {
            override fun onProgress(current: Long, total: Long, done: Boolean) {

            }
        })
        Http3.post(Urls.BASE + url, builder.build(), object : ResultCallback() {
            override fun response(result: String) {
                LogUtil.d(result)
                callback.response(NetBean(result))
            }

            override fun error() {
                callback.error()
            }
        })
    }

    /**
     * Same upload as the other overload, but shows progress before posting and cancels it on both
     * the success and error paths before forwarding.
     */
    fun postImage(url: String, path: String, progress: AppProgress, callback: NetCallback) {
        val file = File(path)
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("file", file.name, object : ProgressRequestBody(file) {
            override fun onProgress(current: Long, total: Long, done: Boolean) {

            }
        })
        progress.show("上传中...")
        Http3.post(Urls.BASE + url, builder.build(), object : ResultCallback() {
            override fun response(result: String) {
                progress.cancel()
                LogUtil.d(result)
                callback.response(NetBean(result))
            }

            override fun error() {
                progress.cancel()
                callback.error()
            }
        })
    }

    /**********************************************下载文件********************************/
    fun downLoadFile(activity: Activity, toast: AppToast, progress: AppProgress, url: String, name: String? = null, isForce: Boolean = false) {
        LogUtil.d(url)
        //申请权限
        val fileName = if (name == null) FileUtil.getUrlNameExt(url) else name
        PermissionUtil.request(activity, PermissionUtil.STORAGE, object : PermissionUtil.PermissionCallback {
            override fun ok() {
                val localFile = File(FileUtil.basePath + fileName)
                if (localFile.exists() && !isForce) {
                    //检测本地文件是否存在，是否强制覆盖
                    SysUtil.shareFile(activity, localFile)
                } else {
                    progress.show("下载中...")
                    Http3.getFile(url, FileUtil.basePath, fileName, object : FileCallback() {
                        override fun error() {
                            progress.cancel()
                            toast.show("下载出错！")
                        }

                        override fun response(file: File) {
                            progress.cancel()
                            toast.show("下载完成！")
                            SysUtil.shareFile(activity, file)
                        }

                        override fun onChange(len: Long, now: Long) {

                        }
                    })
                }
            }

            override fun error() {

            }
        })

    }

    /**
     * Delegates to the full overload with isForce false, so an existing file is reused.
     */
    fun downLoadFile(activity: Activity, toast: AppToast, progress: AppProgress, url: String, name: String?) {
        downLoadFile(activity, toast, progress, url, name, false)
    }


    /**********************************************下载文件********************************/
    abstract class ProgressRequestBody(private val file: File) : RequestBody() {

        override fun contentType(): MediaType? {
            return MediaType.parse("file/*")
        }

        override fun contentLength(): Long {
            return file.length()
        }

        @Throws(IOException::class)
        override fun writeTo(sink: BufferedSink) {
            var source: Source? = null
            try {
                source = Okio.source(file)
                sink.writeAll(source)
            } finally {
                Util.closeQuietly(source)
            }
        }

        abstract fun onProgress(current: Long, total: Long, done: Boolean)
    }


}

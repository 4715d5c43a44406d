/*
 * Application class that stores itself and its build facts in a companion, then sets up the app's
 * helpers in a fixed order when the process starts. toLogin runs when Urls sees an expired-token
 * reply. It clears the token and restarts the task at the login screen.
 */
package com.norlario.cherongyi

import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import com.norlario.cherongyi.active.enter.LoginActivity
import com.norlario.cherongyi.entity.SharedManager
import com.norlario.cherongyi.entity.UmManager
import com.norlario.cherongyi.ext.glide.MyGlide
import com.norlario.cherongyi.ext.net.Http3
import com.norlario.cherongyi.model.CitysDb
import com.norlario.cherongyi.model.UserModel
import com.norlario.cherongyi.util.ColorUtil
import com.norlario.cherongyi.util.DensityUtil
import com.norlario.cherongyi.util.FileUtil
import com.norlario.cherongyi.util.SysUtil
import com.norlario.cherongyi.util.ToastUtil

class App : Application() {

    companion object {
        var isToLogin = false

        var instance: App? = null
            private set

        var isRelease = true
            private set

        var version = "0.0.0"
            private set

        /**
         * Acts only while isToLogin is true and always resets it afterwards, so one setting of the
         * flag gives one toast and one restart. CLEAR_TASK with NEW_TASK empties the back stack
         * and lets the start come from the Application context.
         */
        fun toLogin() {
            if (isToLogin) {
                ToastUtil.show(instance, "您的Token已失效，请重新登录！")
                UserModel.token = ""
                instance?.startActivity(
                    Intent(instance, LoginActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
            isToLogin = false
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Must run before Urls.init, which reads isRelease to choose BASE.
        init()
        Urls.init()
        DensityUtil.init(this)
        MyGlide.init(this)
        Http3.init(this)
        SharedManager.init(this)
        FileUtil.init(this)
        ColorUtil.init(this)
        UmManager.init(this)
        CitysDb.init(this)
    }

    private fun init() {
        // isRelease stays true until this line runs.
        isRelease = !SysUtil.isDebug(this)
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            // If the lookup throws, version keeps its default "0.0.0".
            version = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }
}

/*
 * Settings screen: on creation it shows the running version, asks the server for the latest
 * Android version to label the version row, and wires three buttons. The logout path asks for
 * confirmation, then clears the push alias, and only in that call's callback empties the stored
 * token and restarts at the login screen. The other two buttons open the password screen or start
 * the version check and update. Permission results are handed on to PermissionUtil.
 */
package com.norlario.cherongyi.active.item4_mine.setting

import android.content.Intent
import android.os.Bundle

import com.norlario.cherongyi.App
import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.BaseActivity
import com.norlario.cherongyi.active.enter.LoginActivity
import com.norlario.cherongyi.active.enter.ModifyPassActivity
import com.norlario.cherongyi.entity.UmManager
import com.norlario.cherongyi.logic.VersionLogic
import com.norlario.cherongyi.model.UserModel
import com.norlario.cherongyi.util.PermissionUtil
import com.norlario.cherongyi.util.StringUtil
import com.norlario.cherongyi.util.ToastUtil
import com.norlario.cherongyi.util.UpdateUtil
import com.norlario.cherongyi.util.WindowUtil
import com.norlario.cherongyi.view.dialog.UIDialog
import com.umeng.message.UTrack

import kotlinx.android.synthetic.main.setting_activity.*

/**
 * 设置
 */
class SettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtil.topBarAlpha(this)
        setContentView(R.layout.setting_activity)
        initData()
        initClick()
    }

    /**
     * 数据
     */
    private fun initData() {
        // 当前版本
        textNowVersion.text = "V" + App.version
        // 版本判断
        Urls.get("common/android/versionInfo") {
            // When the response flag is false the label keeps its layout text; otherwise
            // App.version is compared with the server's androidVersion field.
            if (it.flag) {
                if (StringUtil.testNewVersion(App.version, it.getString("androidVersion"))) {
                    textVersionDes.text = "有新版本（点击更新）"
                } else {
                    textVersionDes.text = "最新"
                }
            }
        }
    }

    /**
     * 初始化点击事件
     */
    private fun initClick() {
        // 退出登录
        buttonLogout.setOnClickListener {
            UIDialog.show(activity, "是否退出登录？", object : UIDialog.CallBack {
                override fun ok() {
                    // The token is cleared and the screen changes only after clearAlias reports
                    // back; runOnUiThread moves that work to the main thread in case the callback
                    // arrives elsewhere.
                    UmManager.clearAlias(UTrack.ICallBack { _, _ ->
                        runOnUiThread {
                            // An empty token is the logged-out state that the rest of the app
                            // reads from UserModel.
                            UserModel.token = ""
                            ToastUtil.show(applicationContext, "退出成功！")
                            // CLEAR_TASK together with NEW_TASK removes every activity in the
                            // current task, so Back from the login screen cannot return here.
                            startActivity(Intent(activity, LoginActivity::class.java)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
                        }
                    })
                }

                override fun cancel() {}
            })
        }
        // 修改密码
        buttonModifyPass.setOnClickListener { startActivity(Intent(activity, ModifyPassActivity::class.java)) }
        // 版本信息
        buttonVersion.setOnClickListener { VersionLogic.loadVersion(activity);UpdateUtil.test(activity, true) }
    }

    // Each permission result goes through the default handling first, then to PermissionUtil.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}

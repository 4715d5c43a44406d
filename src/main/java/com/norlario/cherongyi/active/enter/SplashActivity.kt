/*
 * Picks the first screen to open when the app starts and sends the user there after a 100 ms
 * delay. The route depends on the stored "isDirect" flag, the UserModel token and the UserModel
 * status. Only when a token exists and the status is not 2 does it ask the server for the current
 * user before moving on. When the route is chosen, the splash activity finishes itself.
 * Async.timer is also used to ask the runtime for garbage collection.
 */
package com.norlario.cherongyi.active.enter

import android.content.Intent
import android.os.Bundle
import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.BaseActivity
import com.norlario.cherongyi.active.MainActivity
import com.norlario.cherongyi.entity.Async
import com.norlario.cherongyi.entity.CallBack
import com.norlario.cherongyi.entity.NetBean
import com.norlario.cherongyi.entity.SharedManager
import com.norlario.cherongyi.model.UserModel
import com.norlario.cherongyi.util.SysUtil
import com.norlario.cherongyi.util.ToastUtil
import com.norlario.cherongyi.util.WindowUtil

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtil.topBarAlpha(this)// activity透明内容到顶
        // If inflating the layout throws, the error is swallowed and the delayed routing below
        // still runs.
        try {
            setContentView(R.layout.splash_activity)   // 设置布局文件
        } catch (e: Exception) {
        }
        Async.delay(100, object : CallBack {
            override fun logic() {
                // When "isDirect" reads false, the guide screen opens instead of any login check.
                if (!SharedManager.getBoolean("isDirect")) {
                    startActivity(Intent(activity, LeaderActivity::class.java))
                    finish()
                } else {
                    // A netState result of 0 only shows a toast, and routing goes on as usual.
                    if (SysUtil.netState(applicationContext) == 0) {
                        ToastUtil.show(applicationContext, "无法连接网络！");
                    }
                    if (UserModel.token.isEmpty()) {
                        startActivity(Intent(activity, LoginActivity::class.java))
                        finish()
                    } else {
                        // Status 2 goes straight to the main screen, and any other status waits
                        // for the server.
                        if (UserModel.status == 2) {
                            startActivity(Intent(activity, MainActivity::class.java))
                            finish()
                        } else {
                            // Both callbacks open LoginActivity. On success the stored status is
                            // refreshed from "authStatus", while a failed flag clears the token so
                            // the next launch takes the empty-token path.
                            Urls.get("user/currentUser", { netBean: NetBean ->
                                if (netBean.flag) {
                                    UserModel.status = netBean.getInt("authStatus")
                                } else {
                                    UserModel.token = ""
                                }
                                startActivity(Intent(activity, LoginActivity::class.java))
                                finish()
                                WindowUtil.transAlphaIn(activity)
                            }, {
                                ToastUtil.show(activity, "网络请求异常！")
                                startActivity(Intent(activity, LoginActivity::class.java))
                                finish()
                                WindowUtil.transAlphaIn(activity)
                            })
                        }
                    }
                }
                // This runs as soon as a branch has been chosen, before the network callbacks for
                // the server path have fired.
                WindowUtil.transAlphaIn(activity)
            }
        })
        Async.timer(0, 100, 3, object : CallBack {
            override fun logic() {
                // 垃圾回收
                Runtime.getRuntime().gc()
            }
        })
    }

}

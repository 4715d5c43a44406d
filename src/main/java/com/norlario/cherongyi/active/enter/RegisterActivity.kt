/*
 * Implements a registration screen that validates phone, password, confirmation, verification code
 * and an agreement checkbox in that order. The first failed check shows a toast and stops. The
 * Done key on the confirmation field runs the same path as the register button. Registration takes
 * two chained requests. user/register returns a token, which is stored with the phone in
 * UserModel. Then user/currentUser fills in the remaining user fields. Only when both requests
 * report success does the app open UserVerifyActivity and close this screen. A failure at either
 * step shows the server message and leaves the user here.
 */
package com.norlario.cherongyi.active.enter

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.BaseActivity
import com.norlario.cherongyi.active.pub.SimpleWebActivity
import com.norlario.cherongyi.active.enter.verify.UserVerifyActivity
import com.norlario.cherongyi.logic.PubLogic
import com.norlario.cherongyi.model.SysModel
import com.norlario.cherongyi.model.UserModel
import com.norlario.cherongyi.util.StringUtil
import com.norlario.cherongyi.util.ToastUtil
import com.norlario.cherongyi.util.WindowUtil
import com.fennetra.json.Json
import kotlinx.android.synthetic.main.register_activity.*

class RegisterActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtil.topBarAlpha(this)
        setContentView(R.layout.register_activity)
        init()
        initClick()
    }

    private fun init() {
        //回车确认
        editPass2.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onButtonRegister()
            }

            // Returning false keeps the editor's default Done handling after the register attempt.
            return@setOnEditorActionListener false
        }
    }

    private fun initClick() {
        //获取验证码
        buttonGetValidate.setOnClickListener {
            var phone = editPhone.text.toString().trim()
            if (phone.isEmpty()) {
                toast.show("手机号不能为空！")
                return@setOnClickListener
            }
            if (!StringUtil.isPhone(phone)) {
                toast.show("手机号格式有误！")
                return@setOnClickListener
            }
            PubLogic.getValidate(buttonGetValidate, phone, progress, toast)
        }

        //用户协议
        buttonProtocol.setOnClickListener {
            // Opens the bundled agreement page from app assets in the shared web screen, passing
            // its URL and title as extras.
            startActivity(
                Intent(activity, SimpleWebActivity::class.java)
                    .putExtra("url", "file:///android_asset/web/protocol.html")
                    .putExtra("name", "用户协议")
            )
        }
        //选择协议
        buttonSelectProtocol.setOnClickListener {
            // Tapping the agreement label forwards the tap to the checkbox, which flips its
            // checked state just as a direct tap would.
            toggleProtocol.performClick()
        }
        //注册完成
        buttonRegister.setOnClickListener {
            onButtonRegister()
        }

    }

    fun onButtonRegister() {
        var phone = editPhone.text.toString().trim()
        if (phone.isEmpty()) {
            toast.show("手机号不能为空！")
            return
        }
        if (!StringUtil.isPhone(phone)) {
            toast.show("手机号格式有误！")
            return
        }
        var pass = editPass.text.toString().trim()
        if (pass.isEmpty()) {
            toast.show("密码不能为空！")
            return
        }
        // Length is measured after trimming, so "12345" (5 characters) fails and "123456" passes.
        if (pass.length < 6) {
            toast.show("密码不能小于6位！")
            return
        }
        var pass2 = editPass2.text.toString().trim()
        if (pass2.isEmpty()) {
            toast.show("请确认密码！")
            return
        }
        if (pass != pass2) {
            imageError.visibility = View.VISIBLE
            viewWarn.visibility = View.VISIBLE
            toast.show("密码输入不一致！")
            return
        } else {
            imageError.visibility = View.GONE
            viewWarn.visibility = View.GONE
        }
        var code = editCode.text.toString().trim()
        if (code.isEmpty()) {
            toast.show("验证码不能为空！")
            return
        }
        // The agreement is checked last, so its warning appears only after every text field is
        // valid.
        if (!toggleProtocol.isChecked) {
            toast.show("请先勾选车容易用户协议！")
            return
        }
        val json = Json()
            .put("phone", phone)
            .put("password", pass)
            .put("identifyCode", code)
        Urls.post("user/register", json, toast, progress) {
            if (it.flag) {
                // Phone and token are saved as soon as registration succeeds, before the user-info
                // request is sent, so they stay set even if that second request fails.
                UserModel.phone = phone
                UserModel.token = it.getString("token")
                // This request passes no progress view, only the toast used for its error
                // messages.
                Urls.get("user/currentUser", toast) {
                    if (it.flag) {
                        ToastUtil.show(activity, "注册成功！")
                        SysModel.setIsLocation(true)
                        // A new account starts at status 0, and its user ID, role and phone come
                        // from the server's response rather than from the typed fields.
                        UserModel.status = 0
                        UserModel.userId = it.getString("userId")
                        UserModel.role = it.getString("roleName")
                        UserModel.customPhone = it.getString("phone")
                        // The verification screen opens only after both requests succeed, and
                        // finish() removes registration from the back stack.
                        startActivity(Intent(activity, UserVerifyActivity::class.java))
                        finish()
                    } else toast.show(it.msg)
                }
            } else toast.show(it.msg)
        }
    }
}

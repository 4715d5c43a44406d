/*
 * Implements a password reset screen driven by phone number, new password and verification code. A
 * tap on the send-code button or the confirm button reads the fields and checks them in a fixed
 * order, and the first failed check shows a toast and stops. The Done key on the second password
 * field runs the same path as the confirm button. Valid input is posted to user/modifyPwd. A
 * success flag closes the screen, and any other reply shows the server message.
 */
package com.norlario.cherongyi.active.enter

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.BaseActivity
import com.norlario.cherongyi.logic.PubLogic
import com.norlario.cherongyi.util.StringUtil
import com.norlario.cherongyi.util.ToastUtil
import com.norlario.cherongyi.util.WindowUtil
import com.fennetra.json.Json
import kotlinx.android.synthetic.main.modify_pass_activity.*

/**
 * 修改密码
 */

class ModifyPassActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtil.topBarAlpha(activity)
        setContentView(R.layout.modify_pass_activity)
        init()
        initClick()
    }

    private fun init() {
        //回车确认
        editPass2.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onButtonModifyPass()
            }

            // Returning false leaves the action unconsumed, so the editor's default Done handling
            // still runs after the submit attempt.
            return@setOnEditorActionListener false
        }
    }

    private fun initClick() {
        //获取验证码
        buttonGetValidate.setOnClickListener {
            // The send-code button checks only the phone field, so a code can be requested before
            // any password is typed.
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
        //修改密码
        buttonModifyPass.setOnClickListener {
            onButtonModifyPass()
        }

    }

    fun onButtonModifyPass() {
        //校验
        var phone = editPhone.text.toString().trim()
        if (phone.isEmpty()) {
            toast.show("手机号不能为空！")
            return
        }
        if (!StringUtil.isPhone(phone)) {
            toast.show("手机号格式有误！")
            return
        }
        // The password is trimmed before the length check, so " abc12 " becomes "abc12" (5
        // characters) and is rejected.
        var pass = editPass.text.toString().trim()
        if (pass.isEmpty()) {
            toast.show("新密码不能为空！")
            return
        }
        if (pass.length < 6) {
            toast.show("新密码不能小于6位！")
            return
        }
        var pass2 = editPass2.text.toString().trim()
        if (pass2.isEmpty()) {
            toast.show("请确认新密码！")
            return
        }
        if (pass != pass2) {
            imageError.visibility = View.VISIBLE
            viewWarn.visibility = View.VISIBLE
            toast.show("新密码输入不一致！")
            return
        } else {
            // A later attempt whose passwords match hides any mismatch warning left from an
            // earlier attempt.
            imageError.visibility = View.GONE
            viewWarn.visibility = View.GONE
        }
        // Unlike the other fields, the code is not trimmed, so it is sent exactly as typed.
        var code = editCode.text.toString()
        if (code.isEmpty()) {
            toast.show("验证码不能为空！")
            return
        }
        val json = Json()
            .put("phone", phone)
            .put("password", pass)
            .put("identifyCode", code)
        Urls.post("user/modifyPwd", json, toast, progress) {
            if (it.flag) {
                ToastUtil.show(activity, "密码修改成功！")
                finish()
            } else toast.show(it.msg)
        }
    }


}

/*
 * Opens a sub-account. The user enters a name, a phone number and a verification code. The
 * get-code button checks the phone before passing it to PubLogic.getValidate. The open button runs
 * ok, which validates every field and posts them to user/openAccount, closing the screen on
 * success.
 */
package com.norlario.cherongyi.active.item4_mine.child

import android.os.Bundle
import android.widget.EditText

import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.BaseActivity
import com.norlario.cherongyi.logic.PubLogic
import com.norlario.cherongyi.util.StringUtil
import com.norlario.cherongyi.util.ToastUtil
import com.norlario.cherongyi.util.WindowUtil
import com.norlario.cherongyi.view.AlphaButton
import com.norlario.cherongyi.view.AlphaTextView
import com.fennetra.json.Json

/**开通子账户
 */
class ChildActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtil.topBarAlpha(this)
        setContentView(R.layout.child_activity)
        initClick()
    }

    private fun initClick() {
        // The label lets each failed check return from the lambda, which skips the getValidate
        // call.
        findViewById<AlphaTextView>(R.id.buttonGetValidate).setOnClickListener clickListener@ {
            val phone = findViewById<EditText>(R.id.editPhone).text.toString()
            if (phone.isEmpty()) {
                this.toast.show("子账号手机号不能为空！")
                return@clickListener
            }
            if (!StringUtil.isPhone(phone)) {
                this.toast.show("子账号手机号格式有误！")
                return@clickListener
            }
            // The button, number, progress and toast are all handed over, so the request's UI
            // feedback is handled inside PubLogic.getValidate.
            PubLogic.getValidate(findViewById<AlphaTextView>(R.id.buttonGetValidate), phone, progress, toast)
        }
        findViewById<AlphaButton>(R.id.buttonOpen).setOnClickListener {
            ok()
        }
    }

    /**
     * Checks run in order: name, phone present, phone format, code. The first failure shows its
     * message and stops before any request is made.
     */
    private fun ok() {
        val name = findViewById<EditText>(R.id.editName).text.toString()
        if (name.isEmpty()) {
            this.toast.show("姓名不能为空！")
            return
        }
        // The phone is checked again here because the field may have changed since the code was
        // requested.
        val phone = findViewById<EditText>(R.id.editPhone).text.toString()
        if (phone.isEmpty()) {
            this.toast.show("子账号手机号不能为空！")
            return
        }
        if (!StringUtil.isPhone(phone)) {
            this.toast.show("子账号手机号格式有误！")
            return
        }
        val validate = findViewById<EditText>(R.id.editValidate).text.toString()
        if (validate.isEmpty()) {
            this.toast.show("验证码不能为空！")
            return
        }
        // These keys (userName, phone and identifyCode) make up the request body.
        val body = Json().put("userName", name)
                .put("phone", phone)
                .put("identifyCode", validate)
        Urls.post("user/openAccount", body, toast, progress, {
            // When flag is true, the success message goes through ToastUtil and the screen closes.
            // Otherwise, the server's msg is shown and the form stays open.
            if (it.flag) {
                ToastUtil.show(activity, "开通成功！")
                finish()
            } else {
                toast.show(it.msg)
            }
        })
    }
}

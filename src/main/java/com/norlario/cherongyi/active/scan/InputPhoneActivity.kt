/*
 * Collects a phone number, checks it, and posts it to the anti-fraud lookup together with the name
 * and ID card passed in the launching intent. On success the screen closes and opens
 * CreditActivity with the returned grade. The keyboard Done action and the OK button both go
 * through onButtonOk, which reads the field again on every call.
 */
package com.norlario.cherongyi.active.scan

import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo

import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.BaseActivity
import com.norlario.cherongyi.util.StringUtil
import com.norlario.cherongyi.util.WindowUtil
import com.norlario.cherongyi.view.AlphaButton
import com.norlario.cherongyi.view.FormatEditText
import com.fennetra.json.Json

/**
 * 填写手机号码
 */
class InputPhoneActivity : BaseActivity() {
    private var name: String? = null
    private var idCard: String? = null
    private var phone: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtil.topBarAlpha(activity)
        setContentView(R.layout.input_phone_activity)
        // name and idCard stay null when the launching intent lacks these extras.
        name = intent.getStringExtra("name")
        idCard = intent.getStringExtra("idCard")
        init()
        initClick()
    }

    private fun init() {
        val editPhone: FormatEditText = findViewById(R.id.editPhone)
        editPhone.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onButtonOk()
            }
            // Returning false leaves the editor action unconsumed, so the default keyboard
            // handling still runs after the check.
            false
        }
    }

    private fun initClick() {
        val buttonOk: AlphaButton = findViewById(R.id.buttonOk)
        buttonOk.setOnClickListener { v -> onButtonOk() }
    }

    private fun onButtonOk() {
        val editPhone: FormatEditText = findViewById(R.id.editPhone)
        phone = editPhone.text.toString()

        // The empty check runs before the format check, so an empty field gets its own message
        // instead of the format error.
        if (phone!!.isEmpty()) {
            toast.show("手机号不能为空！")
            return
        }

        if (!StringUtil.isPhone(phone)) {
            toast.show("手机号格式有误！")
            return
        }

        progress.setText("查询中，请耐心等待...")
        val json = Json()
                .put("phone", phone)
                .put("name", name)
                .put("idCard", idCard)
        // The callback hides the progress dialog first. A true flag means success, and the grade
        // is read from the response's data object.
        Urls.post("customer/requestBorrowerAntiFraud", json, toast, progress) { netBean ->
            progress.cancel()
            if (netBean.flag) {
                // Finishing before starting CreditActivity keeps this form off the back stack.
                finish()
                startActivity(Intent(activity, CreditActivity::class.java).putExtra("credit", netBean.getString("grade")))
            } else {
                toast.show(netBean.msg)
            }
        }
    }
}

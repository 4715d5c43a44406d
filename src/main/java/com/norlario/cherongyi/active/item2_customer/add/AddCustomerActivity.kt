/*
 * Collects a new customer's name, phone and marital status, checks them and posts them to the
 * server. onCreate builds the marital-status picker first and then wires the clicks that use it.
 * The picker's ok callback stores the chosen index in marry, and onButtonAdd will not submit until
 * that is set. A successful save shows a toast, closes the screen with RESULT_OK and sets
 * MainActivity.refreshFlag.
 */
package com.norlario.cherongyi.active.item2_customer.add

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.BaseActivity
import com.norlario.cherongyi.active.MainActivity
import com.norlario.cherongyi.util.StringUtil
import com.norlario.cherongyi.util.ToastUtil
import com.norlario.cherongyi.util.WindowUtil
import com.norlario.cherongyi.view.AlphaButton
import com.norlario.cherongyi.view.dialog.PickerDialog
import com.fennetra.json.Json

class AddCustomerActivity : BaseActivity() {


    private var marryPicker: PickerDialog? = null
    /**
     * -1 means no status has been picked yet. The picker's ok callback replaces it with the
     * selected index, and onButtonAdd refuses to submit while it is negative.
     */
    private var marry: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtil.topBarAlpha(this)
        setContentView(R.layout.add_customer_activity)
        init()
        initClick()
    }

    private fun init() {
        // The list order fixes the value sent as isMarry. Choosing the first entry stores 0 and
        // choosing the second stores 1.
        marryPicker = PickerDialog(activity, listOf("未婚", "已婚"), object : PickerDialog.PickerCallback {
            override fun ok(position: Int, result: String?) {
                findViewById<TextView>(R.id.textMarry).text = result
                marry = position
            }

            // Cancelling keeps any earlier choice, in both marry and the label.
            override fun cancel() {

            }
        })
    }

    private fun initClick() {
        findViewById<AlphaButton>(R.id.buttonAdd).setOnClickListener { onButtonAdd() }
        findViewById<LinearLayout>(R.id.buttonMarry).setOnClickListener {
            WindowUtil.hideSoft(activity)
            marryPicker?.show()
        }
    }

    /**
     * The checks run in order: name present, phone present, phone format, status chosen. The first
     * one that fails shows its message and returns, so one tap shows at most one message.
     */
    private fun onButtonAdd() {
        val name = findViewById<EditText>(R.id.editName).text.toString()
        if (name.isEmpty()) {
            toast.show("姓名不能为空！")
            return
        }

        val phone = findViewById<EditText>(R.id.editPhone).text.toString()
        if (phone.isEmpty()) {
            toast.show("手机号不能为空！")
            return
        }

        if (!StringUtil.isPhone(phone)) {
            toast.show("手机号格式有误！")
            return
        }

        if (marry < 0) {
            toast.show("请选择婚姻状态！")
            return
        }

        val json = Json().put("customerName", name)
                .put("phone", phone)
                .put("isMarry", marry)
        // The callback's flag decides the outcome. True finishes the screen, and false shows the
        // server's msg while the form stays open.
        Urls.post("customer/saveCustomer", json, toast, progress) {
            if (it.flag) {
                ToastUtil.show(activity, "新增成功！")
                finish()
                MainActivity.refreshFlag = true
            } else {
                toast.show(it.msg)
            }
        }

    }

    /**
     * Any call to finish, including the one after a successful save, reports RESULT_OK to the
     * caller.
     */
    override fun finish() {
        setResult(Activity.RESULT_OK)
        super.finish()
    }
}

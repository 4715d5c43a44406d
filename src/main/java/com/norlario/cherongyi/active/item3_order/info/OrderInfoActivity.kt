/*
 * Shows the details of one order on a single screen. The order id comes from the launching intent,
 * the order is fetched from the server, and each returned field is written into a row of the
 * layout. A row is hidden when its value is empty or "0", and the fee section appears only if at
 * least one fee row is left visible. Click handlers are attached before the request so the buttons
 * exist from the start: they expand the city list, dial the shown phone numbers and open a further
 * screen for the same order.
 */
package com.norlario.cherongyi.active.item3_order.info

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.BaseActivity
import com.norlario.cherongyi.entity.Async
import com.norlario.cherongyi.entity.CallBack
import com.norlario.cherongyi.logic.PubLogic
import com.norlario.cherongyi.util.PermissionUtil
import com.norlario.cherongyi.util.StringUtil
import com.norlario.cherongyi.util.ToastUtil
import com.norlario.cherongyi.util.WindowUtil
import com.norlario.cherongyi.view.AlphaImageView
import com.norlario.cherongyi.view.AlphaTextView
import com.fennetra.json.Json

class OrderInfoActivity : BaseActivity() {

    /**
     * Taken from the "orderId" intent extra; used in the request path and passed on unchanged to
     * OrderCustomerInfoActivity.
     */
    private var orderId: String? = null
    /**
     * Set to true by initDisplay whenever it shows a row; initData reads it after the fee rows to
     * decide whether the fee section is shown.
     */
    private var isMoney = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        WindowUtil.topBarAlpha(activity)
        setContentView(R.layout.order_info_activity)
        // getStringExtra returns null when the extra is absent; nothing here checks for that
        // before the request is built.
        orderId = intent.getStringExtra("orderId")
        initClick()
        loadData()

    }

    /**
     * On success the payload goes to initData; otherwise the server message is shown and the
     * screen closes, so no half-empty detail page stays open.
     */
    private fun loadData() {
        // 加载数据
        Urls.get("order/orderId/$orderId", toast) {
            if (it.flag)
                initData(it.data)
            else {
                ToastUtil.show(activity, it.msg)
                finish()
            }
        }
    }

    /**
     * Only the raw string decides visibility. For example, "0" and "" hide the row, but "0.0" is
     * shown. When the row is shown, value2 (the formatted text) is displayed instead of the raw
     * value if it was given. The Boolean result is not used by any caller in this file.
     */
    private fun initDisplay(view: View, text: TextView, value: String, value2: String? = null): Boolean {
        return if (value.isEmpty() || value == "0") {
            view.visibility = View.GONE
            false
        } else {
            isMoney = true
            text.text = value2 ?: value
            true
        }
    }

    /**
     * Each block looks up a row container and its text view and runs the raw field through
     * initDisplay. The basic-info rows also set isMoney, but that does not matter because the flag
     * is reset before the fee rows.
     */
    private fun initData(data: Json) {
        // 基本信息
        var viewLayout: FrameLayout = findViewById(R.id.layoutCity)
        var viewText: TextView = findViewById(R.id.textCity)
        var content = data.optString("cityname")
        initDisplay(viewLayout, viewText, content)

        viewLayout = findViewById(R.id.layoutModelName)
        viewText = findViewById(R.id.textModelName)
        content = data.optString("carModelName")
        initDisplay(viewLayout, viewText, content)

        viewLayout = findViewById(R.id.layoutCarPrice)
        viewText = findViewById(R.id.textCarPrice)
        content = data.optString("carModelPrice")
        // Visibility is tested on the raw string, while the display text is formatted from the
        // same key read as a double.
        initDisplay(viewLayout, viewText, content, StringUtil.formatMoneyAuto(data.optDouble("carModelPrice")))

        viewLayout = findViewById(R.id.layoutLicenseTime)
        viewText = findViewById(R.id.textLicenseTime)
        content = data.optString("cardTime")
        initDisplay(viewLayout, viewText, content)

        viewLayout = findViewById(R.id.layoutSupplier)
        viewText = findViewById(R.id.textSupplier)
        content = data.optString("supplierName")
        initDisplay(viewLayout, viewText, content)

        viewLayout = findViewById(R.id.layoutCarType)
        viewText = findViewById(R.id.textCarType)
        content = data.optString("businessName")
        initDisplay(viewLayout, viewText, content)

        viewLayout = findViewById(R.id.layoutEnableCitys)
        viewText = findViewById(R.id.textEnableCitys)
        content = data.optString("inUseCity")
        initDisplay(viewLayout, viewText, content)

        // 费用信息
        isMoney = false
        // isMoney was just reset, so the fee title and content start hidden and are shown again
        // only when a fee row below passes initDisplay.
        findViewById<LinearLayout>(R.id.viewMoneyTitle).visibility = View.GONE
        findViewById<LinearLayout>(R.id.viewMoneyContent).visibility = View.GONE

        viewLayout = findViewById(R.id.layoutSalePrice)
        viewText = findViewById(R.id.textSalePrice)
        content = data.optString("salesPrice")
        initDisplay(viewLayout, viewText, content, StringUtil.formatMoneyAuto(data.optDouble("salesPrice")))

        viewLayout = findViewById(R.id.layoutLoan)
        viewText = findViewById(R.id.textLoan)
        content = data.optString("loan")
        initDisplay(viewLayout, viewText, content, StringUtil.formatMoneyAuto(data.optDouble("loan")))

        viewLayout = findViewById(R.id.layoutDownpayAmount)
        viewText = findViewById(R.id.textDownpayAmount)
        content = data.optString("downpayAmount")
        initDisplay(viewLayout, viewText, content, StringUtil.formatMoneyAuto(data.optDouble("downpayAmount")))

        viewLayout = findViewById(R.id.layoutMonthlyPay)
        viewText = findViewById(R.id.textMonthlyPay)
        content = data.optString("expectMonthlyPay")
        initDisplay(viewLayout, viewText, content, StringUtil.formatDouble(data.optDouble("expectMonthlyPay")) + "元")

        viewLayout = findViewById(R.id.layoutAllRate)
        viewText = findViewById(R.id.textAllRate)
        content = data.optString("interestRate")
        // Only interestRate decides whether this row appears. rebateProfit is added to the text
        // even when it is zero or missing, which gives a display like "X%（返Y%）".
        initDisplay(viewLayout, viewText, content, "${StringUtil.limitDouble(data.optDouble("interestRate"), 100)}%（返${StringUtil.limitDouble(data.optDouble("rebateProfit"), 100)}%）")

        viewLayout = findViewById(R.id.layoutPeriod)
        viewText = findViewById(R.id.textPeriod)
        content = data.optString("period")
        initDisplay(viewLayout, viewText, content, "${data.optString("period")}期")

        viewLayout = findViewById(R.id.layoutGps)
        viewText = findViewById(R.id.textGps)
        content = data.optString("gpsQuota")
        // Shown or hidden by gpsQuota alone; gpsReturn is only part of the label.
        initDisplay(viewLayout, viewText, content, "${data.optInt("gpsQuota")}元（返${data.optInt("gpsReturn")}元）")

        viewLayout = findViewById(R.id.layoutInsurance)
        viewText = findViewById(R.id.textInsurance)
        content = data.optString("insurance")
        initDisplay(viewLayout, viewText, content, "${data.optInt("insurance")}元")

        viewLayout = findViewById(R.id.layoutTax)
        viewText = findViewById(R.id.textTax)
        content = data.optString("purchaseTax")
        initDisplay(viewLayout, viewText, content, "${data.optInt("purchaseTax")}元")

        viewLayout = findViewById(R.id.layoutCarService)
        viewText = findViewById(R.id.textCarService)
        content = data.optString("carServiceCharge")
        initDisplay(viewLayout, viewText, content, "${data.optInt("carServiceCharge")}元")

        viewLayout = findViewById(R.id.layoutAgentService)
        viewText = findViewById(R.id.textAgentService)
        content = data.optString("agentServiceCharge")
        initDisplay(viewLayout, viewText, content, "${data.optInt("agentServiceCharge")}元")

        viewLayout = findViewById(R.id.layoutPreDeduction)
        viewText = findViewById(R.id.textPreDeduction)
        content = data.optString("preDeduction")
        initDisplay(viewLayout, viewText, content, "${data.optString("preDeduction")}%")

        viewLayout = findViewById(R.id.layoutAllLoan)
        viewText = findViewById(R.id.textAllLoan)
        content = data.optString("totalLoan")
        initDisplay(viewLayout, viewText, content, "${data.optInt("totalLoan")}元")

        viewLayout = findViewById(R.id.layoutRealLoan)
        viewText = findViewById(R.id.textRealLoan)
        content = data.optString("discharge")
        initDisplay(viewLayout, viewText, content, "${data.optInt("discharge")}元")

        // Becomes true when any one of the fee rows from salesPrice to discharge had a non-empty,
        // non-"0" value.
        if (isMoney) {
            findViewById<LinearLayout>(R.id.viewMoneyTitle).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.viewMoneyContent).visibility = View.VISIBLE
        }

        // 业务经理与申请人信息
        findViewById<TextView>(R.id.textManagerName).text = data.optString("productManager")
        // The contact fields are set without the empty check, so an empty value leaves a blank
        // text rather than a hidden row. The phone buttons later dial whatever text is here.
        findViewById<TextView>(R.id.textManagerPhone).text = data.optString("loanPhone")
        findViewById<TextView>(R.id.textCustomerName).text = data.optString("customerName")
        findViewById<TextView>(R.id.textCustomerPhone).text = data.optString("phone")

        // 使用城市是否多于一行
        Async.delay(object : CallBack {
            // lineCount is only meaningful after the text has been laid out, so this check is run
            // later through Async.delay rather than straight after the text is set.
            override fun logic() {
                val citysText = findViewById<TextView>(R.id.textEnableCitys)
                if (citysText.lineCount > 1) {
                    // Collapses the city text to one line and shows the toggle button. After that,
                    // the click handler's maxLines check sees the collapsed state (1).
                    citysText.maxLines = 1
                    findViewById<AlphaTextView>(R.id.buttonCitysMore).visibility = View.VISIBLE
                }
            }
        })
    }

    private fun initClick() {
        //使用城市的展开、收起
        findViewById<AlphaTextView>(R.id.buttonCitysMore)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val citysText = findViewById<TextView>(R.id.textEnableCitys)
                        // The expanded or collapsed state is read from maxLines (1 when collapsed),
                        // not kept in a field. Collapsing shows "∨"; expanding allows up to 100 lines
                        // and shows "∧".
                        if (citysText.maxLines > 1) {
                            citysText.maxLines = 1
                            findViewById<AlphaTextView>(R.id.buttonCitysMore).text = "∨"
                        } else {
                            citysText.maxLines = 100
                            findViewById<AlphaTextView>(R.id.buttonCitysMore).text = "∧"
                        }
                    }

                })

        //拨打业务经理电话
        findViewById<AlphaImageView>(R.id.buttonManagerPhone)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val phone = findViewById<TextView>(R.id.textManagerPhone)
                        // Reads the phone number from the view rather than from the data. Before
                        // loadData succeeds, this is whatever text the layout holds.
                        PubLogic.call(activity, phone.text.toString())
                    }
                })

        //查看更多信息
        findViewById<AlphaTextView>(R.id.buttonLookMore)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Forwards the same orderId extra, which may be null, so the next screen
                        // can load more information about this order.
                        startActivity(Intent(activity, OrderCustomerInfoActivity::class.java)
                                .putExtra("orderId", orderId))
                    }
                })

        //拨打申请人电话
        findViewById<AlphaImageView>(R.id.buttonCustomerPhone)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val phone = findViewById<TextView>(R.id.textCustomerPhone)
                        PubLogic.call(activity, phone.text.toString())
                    }
                })
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray) {
        // Calls super first and then passes the same results to PermissionUtil, so any permission
        // request that PermissionUtil tracks gets its outcome from this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

}

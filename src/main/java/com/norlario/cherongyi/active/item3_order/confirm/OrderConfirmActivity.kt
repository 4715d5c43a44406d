/*
 * Shows one order for confirmation in a mode set by the integer "type" extra, and lets the user
 * act on it. onCreate reads the ids and type from the intent first, then sets the title, fetches
 * the order and fills its rows, then wires the buttons. Every row goes through initDisplay, which
 * hides rows whose raw value is empty or "0". Types below 3 show only the notice, model and price
 * rows. Type 3 and above also show the loan breakdown. The confirm button either moves on to
 * ImproveVerifyActivity (type 1) or sends a request (types 2 and 3).
 */
package com.norlario.cherongyi.active.item3_order.confirm

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.BaseActivity
import com.norlario.cherongyi.active.MainActivity
import com.norlario.cherongyi.active.item3_order.verify.ImproveVerifyActivity
import com.norlario.cherongyi.entity.Async
import com.norlario.cherongyi.entity.CallBack
import com.norlario.cherongyi.util.StringUtil
import com.norlario.cherongyi.util.WindowUtil
import com.norlario.cherongyi.view.AlphaTextView
import com.norlario.cherongyi.view.TitleView
import com.fennetra.json.Json

class OrderConfirmActivity : BaseActivity() {

    private var orderId: String? = null
    private var productId: String? = null
    /**
     * Defaults to 0 when the extra is missing. With 0, init sets no title, initData takes the
     * below-3 branch, and the confirm button's when has no matching branch, so a tap does nothing.
     */
    private var type = 0 //1-更换车辆 2-评估价确认 3-降贷确认

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtil.topBarTextBlack(activity)
        setContentView(R.layout.order_confirm_activity)
        productId = intent.getStringExtra("productId")
        orderId = intent.getStringExtra("orderId")
        // These fields must be read before init, loadData and initClick, since all three branch on
        // type or use the ids.
        type = intent.getIntExtra("type", 0)
        init()
        loadData()
        initClick()
    }

    private fun init() {
        // Types 2 and 3 change only the title. Type 1 also relabels buttonRePost. Any other value
        // keeps the layout's defaults.
        when (type) {
            1 -> {
                findViewById<TitleView>(R.id.titleView).setTitle("更换车辆")
                val button: AlphaTextView = findViewById(R.id.buttonRePost)
                button.text = "更换车辆"
            }
            2 -> {
                findViewById<TitleView>(R.id.titleView).setTitle("评估价确认")
            }
            3 -> {
                findViewById<TitleView>(R.id.titleView).setTitle("降贷确认")
            }
        }
    }

    private fun loadData() {
        // On success the order JSON fills the rows. On failure the server message is shown and the
        // screen closes, so no half-empty confirmation stays open.
        Urls.get("order/orderId/$orderId", toast) {
            if (it.flag) {
                initData(it.data)
            } else {
                toast.show(it.msg)
                finish()
            }
        }
    }

    // Shows the row only when the value is neither empty nor "0"; the formatted text replaces the raw value if given
    private fun initDisplay(view: View, text: TextView, value: String, value2: String? = null): Boolean {
        // Visibility depends only on the raw string, while value2 only changes what is displayed.
        // For example, salesPrice "0" hides the row, and "125000" shows it with the
        // money-formatted text.
        return if (value.isEmpty() || value == "0") {
            view.visibility = View.GONE
            false
        } else {
            view.visibility = View.VISIBLE
            text.text = value2 ?: value
            true
        }
    }

    private fun initData(data: Json) {
        val layoutNotice: LinearLayout = findViewById(R.id.layoutNotice)
        val textNotice: TextView = findViewById(R.id.textNotice)
        // No formatted text is passed, so the raw remarks are shown as they are.
        initDisplay(layoutNotice, textNotice, data.optString("unpassRemarks"))

        val layoutCarModelName: LinearLayout = findViewById(R.id.layoutCarModelName)
        val textCarModelName: TextView = findViewById(R.id.textCarModelName)
        initDisplay(layoutCarModelName, textCarModelName, data.optString("carModelName"))

        val layoutSalePrice: LinearLayout = findViewById(R.id.layoutSalePrice)
        val textSalePrice: TextView = findViewById(R.id.textSalePrice)
        // The raw string decides whether the row is visible, and formatMoneyAuto of the same field
        // as a double supplies the text.
        initDisplay(layoutSalePrice, textSalePrice, data.optString("salesPrice"), StringUtil.formatMoneyAuto(data.optDouble("salesPrice")))

        val layoutAssessSalesPrice: LinearLayout = findViewById(R.id.layoutAssessSalesPrice)
        val textAssessSalesPrice: TextView = findViewById(R.id.textAssessSalesPrice)
        initDisplay(layoutAssessSalesPrice, textAssessSalesPrice, data.optString("assessSalesPrice"), StringUtil.formatMoneyAuto(data.optDouble("assessSalesPrice")))

        // Covers 0, 1 and 2, so any type that is not 1, 2 or 3 also falls here.
        if (type < 3) {
            if (type == 1) {
                // Must run after the assessed-price initDisplay above, because it overrides that
                // result. The row is forced visible with a fixed text whatever the server sent.
                val layout: LinearLayout = findViewById(R.id.layoutAssessSalesPrice)
                layout.visibility = View.VISIBLE
                val view: TextView = findViewById(R.id.textAssessSalesPrice)
                view.text = "不予评估"
            }
            // The loan breakdown rows are hidden in these modes, whatever data came back.
            findViewById<LinearLayout>(R.id.layoutCarPrice).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutLoan).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutMonthlyPay).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutAllRate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutPeriod).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutGps).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutInsurance).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutTax).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutCarService).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutAgentService).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutPreDeduction).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutAllLoan).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutRealLoan).visibility = View.GONE

        } else {
            val layoutCarPrice: LinearLayout = findViewById(R.id.layoutCarPrice)
            val textCarPrice: TextView = findViewById(R.id.textCarPrice)
            initDisplay(layoutCarPrice, textCarPrice, data.optString("carModelPrice"), StringUtil.formatMoneyAuto(data.optDouble("carModelPrice")))

            val layoutLoan: LinearLayout = findViewById(R.id.layoutLoan)
            val textLoan: TextView = findViewById(R.id.textLoan)
            initDisplay(layoutLoan, textLoan, data.optString("loan"), StringUtil.formatMoneyAuto(data.optDouble("loan")))

            val layoutMonthlyPay: LinearLayout = findViewById(R.id.layoutMonthlyPay)
            val textMonthlyPay: TextView = findViewById(R.id.textMonthlyPay)
            // Shown as formatDouble of the value plus a 元 suffix.
            initDisplay(layoutMonthlyPay, textMonthlyPay, data.optString("expectMonthlyPay"), "${StringUtil.formatDouble(data.optDouble("expectMonthlyPay"))}元")

            val layoutAllRate: LinearLayout = findViewById(R.id.layoutAllRate)
            val textAllRate: TextView = findViewById(R.id.textAllRate)
            // Only interestRate decides visibility, and rebateProfit is inserted as is. For
            // example, "8.5" and "2" give "8.5%（返2%）".
            initDisplay(layoutAllRate, textAllRate, data.optString("interestRate"), "${data.optString("interestRate")}%（返${data.optString("rebateProfit")}%）")

            val layoutPeriod: LinearLayout = findViewById(R.id.layoutPeriod)
            val textPeriod: TextView = findViewById(R.id.textPeriod)
            initDisplay(layoutPeriod, textPeriod, data.optString("period"), "${data.optString("period")}期")

            val layoutGps: LinearLayout = findViewById(R.id.layoutGps)
            val textGps: TextView = findViewById(R.id.textGps)
            // The row depends only on gpsQuota, and gpsReturn is printed even when it is missing
            // or zero. For example, quota 800 and return 100 give "800元（返100元）".
            initDisplay(layoutGps, textGps, data.optString("gpsQuota"), "${data.optInt("gpsQuota")}元（返${data.optInt("gpsReturn")}元）")

            val layoutInsurance: LinearLayout = findViewById(R.id.layoutInsurance)
            val textInsurance: TextView = findViewById(R.id.textInsurance)
            // Amount rows like this one read the value as an int for display but test visibility
            // on the string form.
            initDisplay(layoutInsurance, textInsurance, data.optString("insurance"), "${data.optInt("insurance")}元")

            val layoutTax: LinearLayout = findViewById(R.id.layoutTax)
            val textTax: TextView = findViewById(R.id.textTax)
            initDisplay(layoutTax, textTax, data.optString("purchaseTax"), "${data.optInt("purchaseTax")}元")

            val layoutCarService: LinearLayout = findViewById(R.id.layoutCarService)
            val textCarService: TextView = findViewById(R.id.textCarService)
            initDisplay(layoutCarService, textCarService, data.optString("carServiceCharge"), "${data.optInt("carServiceCharge")}元")

            val layoutAgentService: LinearLayout = findViewById(R.id.layoutAgentService)
            val textAgentService: TextView = findViewById(R.id.textAgentService)
            initDisplay(layoutAgentService, textAgentService, data.optString("agentServiceCharge"), "${data.optInt("agentServiceCharge")}元")

            val layoutPreDeduction: LinearLayout = findViewById(R.id.layoutPreDeduction)
            val textPreDeduction: TextView = findViewById(R.id.textPreDeduction)
            // Shown as a raw percentage string, not as money.
            initDisplay(layoutPreDeduction, textPreDeduction, data.optString("preDeduction"), "${data.optString("preDeduction")}%")

            val layoutAllLoan: LinearLayout = findViewById(R.id.layoutAllLoan)
            val textAllLoan: TextView = findViewById(R.id.textAllLoan)
            initDisplay(layoutAllLoan, textAllLoan, data.optString("totalLoan"), "${data.optInt("totalLoan")}元")

            val layoutRealLoan: LinearLayout = findViewById(R.id.layoutRealLoan)
            val textRealLoan: TextView = findViewById(R.id.textRealLoan)
            initDisplay(layoutRealLoan, textRealLoan, data.optString("discharge"), "${data.optInt("discharge")}元")
        }
    }

    private fun initClick() {
        findViewById<AlphaTextView>(R.id.buttonRePost).setOnClickListener {
            // The same button serves all modes, and its action depends on type at the time of the
            // tap.
            when (type) {
                1 -> {
                    // Forwards both ids to the verify screen with type 4. This screen then closes,
                    // so Back does not return here.
                    activity.startActivity(Intent(activity, ImproveVerifyActivity::class.java).putExtra("productId", productId).putExtra("orderId", orderId).putExtra("type", 4))
                    finish()
                }
                2, 3 -> {
                    // The request is sent only after Async.delay(600) has elapsed.
                    Async.delay(600, object : CallBack {
                        override fun logic() {
                            // Type 2 posts the assessment keep-on endpoint and type 3 posts the
                            // lower-loan submit endpoint, both keyed by orderId. The progress
                            // object is passed along with the toast.
                            Urls.get(if (type == 2) "order/assessment/keepon/$orderId" else "order/lowerLoan/submit/$orderId", toast, progress) {
                                if (it.flag) {
                                    toast.show("提交成功！")
                                    // Raises the static MainActivity.refreshFlag before this
                                    // screen closes.
                                    MainActivity.refreshFlag = true
                                    // finish runs only after a second Async.delay(600), so the
                                    // screen stays open briefly after the success toast.
                                    Async.delay(600, object : CallBack {
                                        override fun logic() {
                                            finish()
                                        }
                                    })
                                } else {
                                    // On failure the screen stays open with the server message, so
                                    // the button can be tapped again.
                                    toast.show(it.msg)
                                }
                            }
                        }
                    })
                }
            }
        }
        // Closes the screen without sending any request.
        findViewById<AlphaTextView>(R.id.buttonCancel).setOnClickListener {
            finish()
        }
    }


}

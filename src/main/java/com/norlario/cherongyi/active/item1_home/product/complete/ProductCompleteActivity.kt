/*
 * Builds a car-loan quote for a new (carType 1) or used (carType 2) car. onCreate reads the ids
 * from the intent, asks "product/serviceCharge" for the fee caps and, after a short delay, loads
 * the product terms and any earlier order from "product". Those terms fill the period, rate, GPS
 * and licence-year pickers and hide rows the product does not use. Every edit or picker choice
 * then runs calculate, which derives total loan, payout and monthly payment and recolours
 * out-of-limit fields through testHit. onButtonOk checks the same limits, packs the quote into
 * JSON and opens ImproveVerifyActivity.
 */
package com.norlario.cherongyi.active.item1_home.product.complete

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.BaseActivity
import com.norlario.cherongyi.active.item3_order.verify.ImproveVerifyActivity
import com.norlario.cherongyi.active.pub.selectcar.CarActivity
import com.norlario.cherongyi.entity.Async
import com.norlario.cherongyi.entity.CallBack
import com.norlario.cherongyi.entity.MapBuilder
import com.norlario.cherongyi.entity.NetBean
import com.norlario.cherongyi.logic.PubLogic
import com.norlario.cherongyi.model.UserModel
import com.norlario.cherongyi.util.ColorUtil
import com.norlario.cherongyi.util.LogUtil
import com.norlario.cherongyi.util.PermissionUtil
import com.norlario.cherongyi.util.StringUtil
import com.norlario.cherongyi.util.TimeUtil
import com.norlario.cherongyi.util.WindowUtil
import com.norlario.cherongyi.view.TitleView
import com.norlario.cherongyi.view.dialog.PickerDialog
import com.fennetra.json.Json

/**
 * Keeps all limits and current choices in fields shared by the watchers, picker callbacks and
 * network callbacks, so each calculation reads whatever the latest server answer and user choice
 * left there.
 */
class ProductCompleteActivity : BaseActivity() {
    private var bean: NetBean? = null
    private var pickerYear: PickerDialog? = null
    private var gpsList: ArrayList<String>? = null
    private var rateList: ArrayList<String>? = null
    private var yearList: ArrayList<String>? = null
    /**
     * Read once when the activity is created; it is the newest year offered in the licence-year
     * picker.
     */
    private val NOW_YEAR = TimeUtil.getNowYear()
    private var interestList: List<String?>? = null
    private var internalList: List<String?>? = null
    private var pickerGps: PickerDialog? = null
    private var pickerRate: PickerDialog? = null
    /**
     * Car age plus extension from carAgeLimit; only set for used cars, otherwise it stays 0.
     */
    private var maxYear = 0
    /**
     * Purchase tax cap, recomputed from the sale price on every edit of that field.
     */
    private var maxTax = 0
    /**
     * Upper bound for the total loan; testAllLoan and testHit may lower it further by the pledge
     * rate.
     */
    private var maxLoan = 0
    private var orderId: String? = null
    private var rebateProfit: String? = null
    /**
     * Stored as a fraction; loadData divides the server's percent by 100, so 30 becomes 0.3.
     */
    private var downpayRatio = 0.0
    private var balanceRate = 0.0
    /**
     * Added into every total loan by calculate and subtracted again from the payout shown.
     */
    private var platformServiceCharge = 0
    private var guidePrice = 0.0
    private var costInterestRate = 0.0
    /**
     * Cap on the sum of both service fees, taken from totalServiceCharge.
     */
    private var maxService = 0
    private var platformRate = 0.0
    private var carType = 0
    private var minLoan = 0
    /**
     * Fraction of the loan deducted up front; preDeductionType 2 applies it to the car loan only,
     * any other type applies it to the whole total loan.
     */
    private var preDeduction = 0.0
    private var preDeductionType = 0

    /**汽车抵押比例*/
    private var pledgeRate = 0.0
    /**
     * Sale price times (1 - downpayRatio), truncated to an int.
     */
    private var maxCarLoan = 0
    private var productId: String? = null
    private var carModelId: String? = null
    private var carModelName: String? = null
    private var interestRate: String? = null
    private var gpsQuotaList: List<String?>? = null
    private var gpsReturnList: List<String?>? = null
    private var gpsQuota: String? = null
    private var gpsReturn: String? = null
    /**
     * Only the value 1 lets the user change the car model and the sale price.
     */
    private var displayCarModel = 0

    /**车商服务费上限，经纪人服务费上限*/
    private var maxService1 = 0
    private var maxService2 = 0
    private var pickerPeriod: PickerDialog? = null
    private var periodList: List<String?>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtil.topBarAlpha(activity)
        setContentView(R.layout.product_complete_activity)
        // Kept in the companion object so close() can finish this screen from another screen.
        instance = this
        // A missing extra counts as a new car.
        carType = intent.getIntExtra("carType", 1)
        orderId = intent.getStringExtra("orderId")
        productId = intent.getStringExtra("productId")
        init()
        initClick()
        initData()
        // Runs before any price is typed, so the first request carries whatever the empty price
        // field converts to.
        loadServiceCharge()
        // loadData is started through Async.delay after 100 ms instead of directly inside
        // onCreate.
        Async.delay(100, object : CallBack {
            public override fun logic() {
                loadData()
            }
        })
    }

    /**
     * Sets the title by car type, hides the licence-time row for new cars, attaches the watchers
     * and builds the period picker with a default list that resetPeriod replaces later.
     */
    private fun init() {
        (findViewById<View>(R.id.titleView) as TitleView).setTitle(if (carType == 1) "新车" else "二手车")
        val v = findViewById<View>(R.id.buttonLicenseTime) as LinearLayout
        v.visibility = if (carType == 1) View.GONE else View.VISIBLE
        (findViewById<View>(R.id.editSalePrice) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // salePrice and s both come from the same field, so maxCarLoan and maxTax are
                // based on the same price.
                val salePrice = StringUtil.getInt(findViewById<View>(R.id.editSalePrice) as EditText?)
                // Example: price 100000 with downpayRatio 0.3 gives maxCarLoan 70000.
                maxCarLoan = (StringUtil.toInt(s.toString()) * (1 - downpayRatio)).toInt()
                StringUtil.setText(findViewById<View>(R.id.textCarLoanHint) as TextView?, "不高于%d元", maxCarLoan)
                // Each keystroke starts a new request; answers for an older price are dropped
                // inside loadServiceCharge's callback.
                loadServiceCharge()
                // A zero balanceRate is replaced by 1 before the division, which makes maxTax
                // equal the sale price; the field keeps the value 1 afterwards.
                if (balanceRate == 0.0) {
                    balanceRate = 1.0
                }
                // Example: price 117000 with balanceRate 11.7 gives maxTax 10000.
                maxTax = (salePrice / balanceRate).toInt()
                (findViewById<View>(R.id.textTaxHint) as TextView).text = "购置税不高于" + StringUtil.formatMoneyAuto(maxTax.toDouble())
                calculate()
            }
        })
        // Default months, replaced by the product's comma list once loadData runs resetPeriod.
        periodList = listOf("12", "24", "36", "48", "60")
        pickerPeriod = PickerDialog(activity, periodList, object : PickerDialog.PickerCallback {
            override fun ok(value: Int, text: String) {
                WindowUtil.hideSoft(activity)
                (findViewById<View>(R.id.textPeriod) as TextView).text = text
                // Rate labels depend on the period, so the list is rebuilt and its first entry
                // reselected before the totals are recomputed.
                resetRate()
                calculate()
            }

            override fun cancel() {}
        })
        (findViewById<View>(R.id.titleView) as TitleView).setRightImageListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                PubLogic.callKefu(activity)
            }
        })
        (findViewById<View>(R.id.editCarLoan) as EditText).addTextChangedListener(textWatcher)
        (findViewById<View>(R.id.editInsurance) as EditText).addTextChangedListener(textWatcher)
        (findViewById<View>(R.id.editTax) as EditText).addTextChangedListener(textWatcher)
        (findViewById<View>(R.id.editServiceMoney1) as EditText).addTextChangedListener(textWatcher)
        (findViewById<View>(R.id.editServiceMoney2) as EditText).addTextChangedListener(textWatcher)
    }

    private fun initData() {
        (findViewById<View>(R.id.textCity) as TextView).text = UserModel.city
    }

    /**
     * Posts productId and the current sale price as an int; on success stores the fee cap and the
     * platform charge, then refreshes the fee hints and totals. A failed request only shows a
     * toast and keeps the previous values.
     */
    private fun loadServiceCharge() {
        val map = MapBuilder()
                .add("productId", productId)
                .add("salesPrice", StringUtil.toInt((findViewById<View>(R.id.editSalePrice) as EditText).text.toString()))
        Urls.postMap("product/serviceCharge", map,
                { data ->
                    // Only the answer for the price now typed counts.
                    if (map["salesPrice"] != StringUtil.toInt((findViewById<View>(R.id.editSalePrice) as EditText).text.toString())) return@postMap
                    maxService = data!!.getInt("totalServiceCharge")
                    platformServiceCharge = data.getInt("platformServiceCharge")
                    resetMaxService()
                    calculate()
                }, { toast.show("网络请求异常！") })
    }

    /**
     * Shows progress, posts productId and orderId, and on a flagged answer copies the product
     * limits into fields and builds the pickers; an unflagged answer shows the server message.
     */
    private fun loadData() {
        progress.show()
        Urls.postMap("product", MapBuilder("productId", productId).add("orderId", orderId), { data ->
            progress!!.cancel()
            if (data!!.flag) {
                // The order object is read from the answer before setDataKey("product") is called;
                // every later read in this callback follows that call.
                val orderData = if (data.has("order")) data.getJson("order") else null
                data.setDataKey("product")
                bean = data
                displayCarModel = data.getInt("displayCarModel")
                // Any value other than 1 locks the sale price and greys the price and car texts.
                if (displayCarModel != 1) {
                    (findViewById<View>(R.id.editSalePrice) as EditText).setEnabled(false)
                    (findViewById<View>(R.id.editSalePrice) as EditText).setTextColor(ColorUtil.getColor(R.color.grayColor))
                    (findViewById<View>(R.id.textCar) as TextView).setTextColor(ColorUtil.getColor(R.color.grayColor))
                }
                minLoan = data.getInt("loanLower")
                maxLoan = data.getInt("loanUpper")
                // Down payment, pledge rate and pre-deduction arrive as percents and are kept as
                // fractions; balanceRate and platformRate are kept as given.
                downpayRatio = data.getDouble("downpayRatio") / 100
                pledgeRate = data.getDouble("pledgeRate") / 100
                balanceRate = data.getDouble("balanceRate")
                platformRate = data.getDouble("platformRate")
                preDeduction = data.getDouble("preDeduction") / 100
                preDeductionType = data.getInt("preDeductionType")
                // The pickers are built only after the rates above are stored, because initRate
                // uses platformRate and preDeduction in its labels.
                initYear(data)
                initGps(data)
                initRate(data)
                StringUtil.setVisible(findViewById<View>(R.id.layoutInsurance), data.getInt("insuranceType") == 1)
                if (data.getInt("serviceChargeType") != 1) {
                    findViewById<View>(R.id.layoutServiceMoney1).visibility = View.GONE
                    findViewById<View>(R.id.layoutServiceMoney2).visibility = View.GONE
                }
                StringUtil.setVisible(findViewById<View>(R.id.layoutTax), data.getInt("purchaseTaxType") == 1)
                // The product's own period list replaces the default one and its first entry is
                // selected.
                resetPeriod(data.getString("period"))
                // Runs last so an earlier order's values override the picker defaults just set up.
                performData(orderData)
            } else {
                toast.show(data.msg)
            }
        }, {
            progress.cancel()
            toast.show("网络请求异常！")
        })
    }

    /**
     * 如果有订单数据，则显示。可以修改重新报价
     */
    private fun performData(orderData: Json?) {
        // No order means a fresh quote, so the defaults stay.
        if (orderData == null) return
        if (orderData.has("carModelId")) {
            carModelId = orderData.optString("carModelId")
            carModelName = orderData.optString("carModelName")
            guidePrice = orderData.optDouble("carModelPrice")
            (findViewById<View>(R.id.textCar) as TextView).text = carModelName
            (findViewById<View>(R.id.textGuidePrice) as TextView).text = StringUtil.formatDouble(guidePrice)
            (findViewById<View>(R.id.editSalePrice) as EditText).setText(orderData.optInt("salesPrice").toString())
        }
        if (orderData.has("loan")) {
            (findViewById<View>(R.id.textLicenseTime) as TextView).text = orderData.optString("cardTime")
            (findViewById<View>(R.id.editCarLoan) as EditText).setText(orderData.optInt("loan").toString())
            (findViewById<View>(R.id.textPeriod) as TextView).text = orderData.optString("period")
            // The picker indexes are restored from the order, while the rate and GPS values used
            // in calculation are taken straight from the order fields below.
            pickerRate!!.select(orderData.optInt("interestIndex"))
            pickerGps!!.select(orderData.optInt("gpsIndex"))
            costInterestRate = orderData.optDouble("costInterestRate")
            interestRate = StringUtil.formatDouble(orderData.optDouble("interestRate"))
            rebateProfit = StringUtil.formatDouble(orderData.optDouble("rebateProfit"))
            gpsQuota = orderData.optInt("gpsQuota").toString()
            gpsReturn = orderData.optInt("gpsReturn").toString()
            (findViewById<View>(R.id.textRate) as TextView).text = interestRate + "%（返" + rebateProfit + "%）"
            (findViewById<View>(R.id.textGPS) as TextView).text = gpsQuota + "（返" + gpsReturn + "）"
            (findViewById<View>(R.id.editInsurance) as EditText).setText(orderData.optInt("insurance").toString())
            (findViewById<View>(R.id.editTax) as EditText).setText(orderData.optInt("purchaseTax").toString())
            (findViewById<View>(R.id.editServiceMoney1) as EditText).setText(orderData.optInt("carServiceCharge").toString())
            (findViewById<View>(R.id.editServiceMoney2) as EditText).setText(orderData.optInt("agentServiceCharge").toString())
            (findViewById<View>(R.id.textAllLoan) as TextView).text = orderData.optInt("totalLoan").toString()
            (findViewById<View>(R.id.textRealLoan) as TextView).text = orderData.optInt("discharge").toString()
            (findViewById<View>(R.id.textMonthly) as TextView).text = orderData.optInt("expectMonthlyPay").toString()
        }
    }

    /**
     * Used cars only: carAgeLimit "8+2" gives carAge 8, extend 2 and maxYear 10, and the list
     * holds 9 years from NOW_YEAR back to NOW_YEAR - 8. The picker index therefore equals the
     * car's age in years, which testPeriod relies on.
     */
    private fun initYear(bean: NetBean) {
        if (carType == 2) {
            val year = bean.getString("carAgeLimit").split("+").toTypedArray()
            val carAge = StringUtil.toInt(year[0])
            val extend = StringUtil.toInt(year[1])
            maxYear = carAge + extend
            yearList = ArrayList()
            var i = 0
            while (i <= carAge) {
                yearList!!.add((NOW_YEAR - i).toString() + "年")
                i++
            }
            pickerYear = PickerDialog(activity, yearList, object : PickerDialog.PickerCallback {
                override fun ok(value: Int, text: String) {
                    (findViewById<View>(R.id.textLicenseTime) as TextView).text = text
                    calculate()
                }

                override fun cancel() {}
            })
            // The current year is preselected.
            pickerYear!!.select(0)
        }
    }

    /**
     * interestRate and internalRatio are parallel comma lists. Each label shows platformRate +
     * preDeduction*100 + entry/36*period, passed through limitDouble; for example platformRate 1,
     * preDeduction 0.02, entry 12 and period 24 give 1 + 2 + 8 = 11.
     */
    private fun initRate(bean: NetBean) {
        interestList = bean.getString("interestRate").split(",")
        internalList = bean.getString("internalRatio").split(",")
        rateList = ArrayList()
        var i = 0
        while (i < interestList!!.size) {
            var period = StringUtil.getInt(findViewById<View>(R.id.textPeriod) as TextView?)
            // A period of 0 is treated as 1 month so the label still has a value.
            if (period == 0) {
                period = 1
            }
            val rate = StringUtil.limitDouble(platformRate + preDeduction * 100 + interestList!![i]!!.toDouble() / 36 * period, 100L)
            val internal = StringUtil.limitDouble(internalList!![i]!!.toDouble() / 36 * period, 100L)
            rateList!!.add(rate.toString() + "%（返" + internal.toString() + "%）")
            i++
        }
        pickerRate = PickerDialog(activity, rateList, object : PickerDialog.PickerCallback {
            override fun ok(value: Int, text: String) {
                var period = StringUtil.getInt(findViewById<View>(R.id.textPeriod) as TextView?)
                if (period == 0) {
                    period = 1
                }
                // costInterestRate keeps the raw list entry, while interestRate and rebateProfit
                // are scaled by period/36 without the platform and pre-deduction parts of the
                // label; entry 12 with period 36 gives interestRate "12.0".
                costInterestRate = interestList!![pickerRate!!.index]!!.toDouble()
                interestRate = (interestList!![pickerRate!!.index]!!.toDouble() / 36 * period).toString()
                rebateProfit = (internalList!![pickerRate!!.index]!!.toDouble() / 36 * period).toString()
                // Totals are recomputed before the label text is updated.
                calculate()
                (findViewById<View>(R.id.textRate) as TextView).text = text
            }

            override fun cancel() {}
        })
        // The first rate is preselected.
        pickerRate!!.select(0)
    }

    /**
     * The GPS row is shown only when gpsType is 1; gpsQuota and gpsReturn are parallel comma
     * lists.
     */
    private fun initGps(bean: NetBean) {
        (findViewById<View>(R.id.buttonGPS) as LinearLayout).visibility = if (bean.getInt("gpsType") == 1) View.VISIBLE else View.GONE
        gpsQuotaList = bean.getString("gpsQuota").split(",")
        gpsReturnList = bean.getString("gpsReturn").split(",")
        gpsList = java.util.ArrayList<String>()
        var i = 0
        while (i < gpsQuotaList!!.size) {
            // Only the first return entry decides whether returns are shown at all. When it is
            // non-empty, gpsReturn must have at least as many entries as gpsQuota; when it is
            // empty, every quota returns "".
            if (gpsReturnList!![0]!!.isEmpty()) {
                gpsList!!.add(gpsQuotaList!![i]!!)
            } else {
                gpsList!!.add(gpsQuotaList!![i].toString() + "（返" + gpsReturnList!![i] + "）")
            }
            i++
        }
        pickerGps = PickerDialog(activity, gpsList, object : PickerDialog.PickerCallback {
            override fun ok(value: Int, text: String) {
                gpsQuota = gpsQuotaList!![pickerGps!!.index]
                // A return list shorter than the quota list yields "" for the missing entry.
                gpsReturn = gpsReturnList!!.getOrElse(pickerGps!!.index) { "" }
                (findViewById<View>(R.id.textGPS) as TextView).text = text
                calculate()
            }

            override fun cancel() {}
        })
        pickerGps!!.select(0)
    }

    /**
     * Only a RESULT_OK answer to REQUEST_CAR is used; it sets the model id, name and guide price,
     * while the sale price field is left unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAR) {
                carModelId = data?.getStringExtra("id")
                carModelName = data?.getStringExtra("name")
                guidePrice = StringUtil.toDouble(data?.getStringExtra("price"))
                (findViewById<View>(R.id.textCar) as TextView).text = carModelName
                (findViewById<View>(R.id.textGuidePrice) as TextView).text = StringUtil.formatDouble(guidePrice)
            }
        }
    }

    /**
     * Rebuilds the rate labels with the same formula as initRate for the period now shown, swaps
     * them into the existing picker and selects the first entry again.
     */
    private fun resetRate() {
        rateList = ArrayList()
        var i = 0
        while (i < interestList!!.size) {
            var period = StringUtil.getInt(findViewById<View>(R.id.textPeriod) as TextView?)
            if (period == 0) {
                period = 1
            }
            val rate = StringUtil.limitDouble(platformRate + preDeduction * 100 + interestList!![i]!!.toDouble() / 36 * period, 100L)
            val internal = StringUtil.limitDouble(internalList!![i]!!.toDouble() / 36 * period, 100L)
            rateList!!.add(rate.toString() + "%（返" + internal.toString() + "%）")
            i++
        }
        pickerRate?.setList(rateList)
        pickerRate?.select(0)
    }

    /**
     * The server's comma list becomes the period choices, first entry selected.
     */
    private fun resetPeriod(period: String) {
        periodList = period.split(",")
        pickerPeriod?.setList(periodList)
        pickerPeriod?.select(0)
    }

    /**
     * Each fee's cap is maxService minus the other fee, floored at 0; maxService 5000 with
     * service2 1500 gives maxService1 3500.
     */
    private fun resetMaxService() {
        val service1 = StringUtil.getInt(findViewById<View>(R.id.editServiceMoney1) as EditText?)
        val service2 = StringUtil.getInt(findViewById<View>(R.id.editServiceMoney2) as EditText?)
        maxService1 = maxService - service2
        if (maxService1 < 0) maxService1 = 0
        maxService2 = maxService - service1
        if (maxService2 < 0) maxService2 = 0
        StringUtil.setText(findViewById<View>(R.id.textServiceMoney1) as TextView?, "车商服务费不高于%d元", maxService1)
        StringUtil.setText(findViewById<View>(R.id.textServiceMoney2) as TextView?, "经纪人服务费不高于%d元", maxService2)
    }

    /**
     * The upper bound is maxLoan, lowered to pledgeRate times the sale price when that is smaller
     * and the rate is non-zero; maxLoan 200000, pledgeRate 0.8 and price 150000 allow 120000. The
     * first broken bound shows a toast and returns false.
     */
    private fun testAllLoan(allLoan: Int): Boolean {
        var allowLoan = maxLoan
        val saleMoney = StringUtil.getInt(findViewById<View>(R.id.editSalePrice) as EditText?)
        if (pledgeRate != 0.0 && pledgeRate * saleMoney < maxLoan) {
            allowLoan = (pledgeRate * saleMoney).toInt()
        }
        if (allLoan < minLoan) {
            toast.show("总贷款额不能小于" + StringUtil.formatMoneyAuto(minLoan.toDouble()))
            return false
        } else if (allLoan > allowLoan) {
            toast.show("总贷款额不能大于" + StringUtil.formatMoneyAuto(allowLoan.toDouble()))
            return false
        }
        return true
    }

    /**
     * Loan years use integer division, so 18 months count as 1. With maxYear 10 and picker index
     * 8, a 36-month period gives 8 + 3 = 11 and is rejected, with the message showing (10 - 8) *
     * 12 = 24.
     */
    private fun testPeriod(period: String): Boolean {
        val loanYears = StringUtil.toInt(period) / 12
        if (maxYear < pickerYear!!.index + loanYears) {
            toast.show("当前贷款期数不能大于" + (maxYear - pickerYear!!.index) * 12)
            return false
        }
        return true
    }

    /**
     * Uses the same bounds as testAllLoan but recolours fields instead of showing toasts, then
     * checks the car loan, tax and service-fee inputs against their caps.
     */
    private fun testHit() {
        val warnColor = ColorUtil.getColor(R.color.warnColor)
        val textColor = ColorUtil.getColor(R.color.textColor)

        //总贷款额
        val allLoan = StringUtil.getInt(findViewById<View>(R.id.textAllLoan) as TextView?)

        //贷款允许贷款金额
        var allowLoan = maxLoan

        //销售价
        val price = StringUtil.getInt(findViewById<View>(R.id.editSalePrice) as EditText?)
        if (pledgeRate != 0.0 && pledgeRate * price < maxLoan) {
            allowLoan = (pledgeRate * price).toInt()
        }
        if (allLoan < minLoan || allLoan > allowLoan) {
            //红色提示总贷款金额不符合
            (findViewById<View>(R.id.textAllLoan) as TextView).setTextColor(warnColor)
        } else {
            (findViewById<View>(R.id.textAllLoan) as TextView).setTextColor(ColorUtil.getColor(R.color.white))
        }
        // Any amount above the allowed loan is shown by testRealLoanHit.
        testRealLoanHit(allLoan, allowLoan)
        val carMoney = StringUtil.getInt(findViewById<View>(R.id.editCarLoan) as EditText?)
        (findViewById<View>(R.id.editCarLoan) as EditText).setTextColor(if (carMoney > maxCarLoan) warnColor else textColor)
        val tax = StringUtil.getInt(findViewById<View>(R.id.editTax) as EditText?)
        (findViewById<View>(R.id.editTax) as EditText).setTextColor(if (tax > maxTax) warnColor else textColor)
        val service1 = StringUtil.getInt(findViewById<View>(R.id.editServiceMoney1) as EditText?)
        val service2 = StringUtil.getInt(findViewById<View>(R.id.editServiceMoney2) as EditText?)
        // The cap applies to the sum, so both fee fields turn to the warning colour together.
        val allService = service1 + service2
        (findViewById<View>(R.id.editServiceMoney1) as EditText).setTextColor(if (allService > maxService) warnColor else textColor)
        (findViewById<View>(R.id.editServiceMoney2) as EditText).setTextColor(if (allService > maxService) warnColor else textColor)
    }

    /**
     * A property initializer, so it exists before onCreate runs init and attaches it to the
     * fields.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            resetMaxService()
            calculate()
        }
    }

    /**
     * The excess is allLoan minus allowLoan; unless preDeductionType is 2 it is shown after the
     * deduction, so an excess of 10000 with preDeduction 0.02 reads 9800.
     */
    private fun testRealLoanHit(allLoan: Int, allowLoan: Int) {
        var realLoan = allLoan - allowLoan
        if (realLoan > 0) {
            (findViewById<View>(R.id.textRealLoanHint) as TextView).visibility = View.VISIBLE
            (findViewById<View>(R.id.textRealLoan) as TextView).setTextColor(ColorUtil.getColor(R.color.yellowColor))
            if (preDeductionType != 2) {
                realLoan = (realLoan * (1 - preDeduction)).toInt()
            }
            (findViewById<View>(R.id.textRealLoanHint) as TextView).text = "超" + realLoan + "元"
        } else {
            (findViewById<View>(R.id.textRealLoanHint) as TextView).visibility = View.INVISIBLE
            (findViewById<View>(R.id.textRealLoan) as TextView).setTextColor(ColorUtil.getColor(R.color.white))
        }
    }

    /**
     * With no price or car loan typed it zeroes the outputs and returns. Example: car loan 70000,
     * quota 1000, insurance 3000, tax 5000, fees 2000 + 1000 and platform charge 500 give allLoan
     * 82500; with preDeduction 0.02, type not 2 and return 200, realLoan is 82500 - (1650 + 1000)
     * + 200 = 80050, shown as 79550.
     */
    private fun calculate() {
        if ((findViewById<View>(R.id.editSalePrice) as EditText).text.length == 0 || (findViewById<View>(R.id.editCarLoan) as EditText).text.length == 0) {
            (findViewById<View>(R.id.textRealLoan) as TextView).text = "0"
            (findViewById<View>(R.id.textMonthly) as TextView).text = "0"
            (findViewById<View>(R.id.textRealLoanHint) as TextView).visibility = View.INVISIBLE
            (findViewById<View>(R.id.textRealLoan) as TextView).setTextColor(ColorUtil.getColor(R.color.white))
            return
        }
        // A failure during the calculation is only logged; testHit still runs afterwards.
        try {
            var quota = 0
            var rebate = 0
            // Without a GPS choice, or with the GPS row hidden (as the submit leaves it out), both
            // quota and return count as 0.
            if (gpsQuota != null && StringUtil.isVisible(findViewById<View>(R.id.buttonGPS))) {
                quota = StringUtil.toInt(gpsQuota)
                rebate = StringUtil.toInt(gpsReturn)
            }
            val carMoney = StringUtil.getInt(findViewById<View>(R.id.editCarLoan) as EditText?)
            val insurance = StringUtil.getInt(findViewById<View>(R.id.editInsurance) as EditText?)
            val tax = StringUtil.getInt(findViewById<View>(R.id.editTax) as EditText?)
            val service1 = StringUtil.getInt(findViewById<View>(R.id.editServiceMoney1) as EditText?)
            val service2 = StringUtil.getInt(findViewById<View>(R.id.editServiceMoney2) as EditText?)
            val rate = costInterestRate / 100
            var period = StringUtil.getInt(findViewById<View>(R.id.textPeriod) as TextView?)
            if (period == 0) {
                period = 1
            }
            val allLoan = carMoney + quota + insurance + tax + service1 + service2 + platformServiceCharge
            (findViewById<View>(R.id.textAllLoan) as TextView).setText(if (allLoan >= 0) allLoan.toString() + "" else "0")
            // Type 2 deducts from the car loan only; other types deduct from the whole total loan.
            // Both subtract the GPS quota and add back its return.
            val realLoan = if (preDeductionType == 2) {
                (allLoan.toDouble() - (carMoney * preDeduction + quota) + rebate).toInt()
            } else {
                (allLoan.toDouble() - (preDeduction * allLoan + quota) + rebate).toInt()
            }
            // The platform charge was added into allLoan, so it is taken back out of the payout
            // shown.
            val realLoanHandling = realLoan - platformServiceCharge
            (findViewById<View>(R.id.textRealLoan) as TextView).setText(if (realLoanHandling >= 0) realLoanHandling.toString() + "" else "0")
            // With costInterestRate 12 and period 36, rate/36*period is 0.12; adding preDeduction
            // 0.02 gives 82500 * 1.14 / 36 = 2612 after truncation.
            val monthly = (allLoan * (1 + (rate / 36 * period + preDeduction)) / period).toInt()
            (findViewById<View>(R.id.textMonthly) as TextView).setText(if (monthly >= 0) monthly.toString() + "" else "0")
        } catch (e: Exception) {
            LogUtil.e(e)
        }
        // testHit reads the total-loan text just written above.
        testHit()
    }

    /**
     * The pickers are built only after loadData, so a tap before then shows nothing.
     */
    private fun initClick() {
        (findViewById<View>(R.id.buttonLicenseTime) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                WindowUtil.hideSoft(activity)
                pickerYear?.show()
            }
        })
        (findViewById<View>(R.id.buttonCar) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Car selection opens CarActivity only when the product allows it; its answer
                // arrives in onActivityResult.
                if (displayCarModel == 1) {
                    startActivityForResult(Intent(activity, CarActivity::class.java), REQUEST_CAR)
                } else {
                    toast.show("该产品不可更改车型与销售价！")
                }
            }
        })
        (findViewById<View>(R.id.buttonPeriod) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                WindowUtil.hideSoft(activity)
                pickerPeriod?.show()
            }
        })
        (findViewById<View>(R.id.buttonRate) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                WindowUtil.hideSoft(activity)
                if (pickerRate != null) pickerRate!!.show()
            }
        })
        (findViewById<View>(R.id.buttonGPS) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                WindowUtil.hideSoft(activity)
                if (pickerGps != null) pickerGps!!.show()
            }
        })
        (findViewById<View>(R.id.buttonOk) as Button).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                onButtonOk()
            }
        })
    }

    /**
     * 数据检查
     */
    private fun onButtonOk() {
        // The checks run in order and stop at the first failure with a toast.
        if (carModelId == null) {
            toast.show("请选择车型！")
            return
        }
        if (carType == 2) {
            if ((findViewById<View>(R.id.textLicenseTime) as TextView).text.toString().isEmpty()) {
                toast.show("请选择首次上牌时间！")
                return
            }
        }
        val price = (findViewById<View>(R.id.editSalePrice) as EditText).text.toString()
        if (price.isEmpty()) {
            toast.show("请输入销售价！")
            return
        }
        val carMoney = (findViewById<View>(R.id.editCarLoan) as EditText).text.toString()
        if (carMoney.isEmpty()) {
            toast.show("请输入贷款额！")
            return
        } else if (carMoney.toInt() > maxCarLoan) {
            toast.show("当前车辆贷款不能高于" + maxCarLoan + "元")
            return
        }
        val loanPeriod = (findViewById<View>(R.id.textPeriod) as TextView).text.toString()
        if (loanPeriod.isEmpty()) {
            toast.show("请选择期数！")
            return
        }
        // The car-age rule applies only to used cars, whose licence-year picker exists.
        if (carType == 2) {
            if (!testPeriod(loanPeriod)) return
        }
        if (interestRate == null) {
            toast.show("请先选择利率！")
            return
        }
        // The GPS choice is required only while its row is visible.
        if (StringUtil.isVisible(findViewById<View>(R.id.buttonGPS)) && gpsQuota == null) {
            toast.show("请先选择GPS！")
            return
        }
        val insurance = (findViewById<View>(R.id.editInsurance) as EditText).text.toString()
        if (StringUtil.isVisible(findViewById<View>(R.id.layoutInsurance)) && insurance.isEmpty()) {
            toast.show("请输入保险！")
            return
        }
        val tax = (findViewById<View>(R.id.editTax) as EditText).text.toString()
        if (StringUtil.isVisible(findViewById<View>(R.id.layoutTax))) {
            if (tax.isEmpty()) {
                toast.show("请输入购置税！")
                return
            } else if (tax.toInt() > maxTax) {
                toast.show("购置税不能高于" + StringUtil.formatMoneyAuto(maxTax.toDouble()))
                return
            }
        }
        val service1 = (findViewById<View>(R.id.editServiceMoney1) as EditText).text.toString()
        if (StringUtil.isVisible(findViewById<View>(R.id.layoutServiceMoney1)) && service1.isEmpty()) {
            toast.show("请输入车商服务费！")
            return
        }
        val service2 = (findViewById<View>(R.id.editServiceMoney2) as EditText).text.toString()
        if (StringUtil.isVisible(findViewById<View>(R.id.layoutServiceMoney2)) && service2.isEmpty()) {
            toast.show("请输入经纪人服务费！")
            return
        }
        val service = StringUtil.toInt(service1) + StringUtil.toInt(service2)
        // Both fee rows are shown or hidden together by loadData, so the first row's visibility
        // decides whether the sum is checked.
        if (StringUtil.isVisible(findViewById<View>(R.id.layoutServiceMoney1))) {
            if (service > maxService) {
                toast.show("车商服务费+经纪人服务费 需小于" + maxService + "元！")
                return
            }
        }
        // The total loan is read back from the label calculate wrote.
        val allLoan = StringUtil.getInt(findViewById<View>(R.id.textAllLoan) as TextView?)
        if (!testAllLoan(allLoan)) return

        // Without loaded product data the tap does nothing further.
        if (bean == null) {
            return
        }
        val json = Json()
        json.put("orderId", orderId)
        json.put("cityId", UserModel.cityId)
        json.put("productId", productId)
        json.put("carModelId", carModelId)
        json.put("carModelName", carModelName)
        json.put("guidePrice", guidePrice)
        // New cars send 0 as the card time.
        json.put("cardTime", if (carType == 2) (findViewById<View>(R.id.textLicenseTime) as TextView).text.toString() else 0)
        json.put("salesPrice", price)
        json.put("loan", carMoney)
        json.put("period", loanPeriod)
        json.put("costInterestRate", costInterestRate)
        json.put("interestRate", interestRate)
        json.put("rebateProfit", rebateProfit)
        // Optional parts are sent only when their row is visible, matching what calculate counted.
        if (StringUtil.isVisible(findViewById<View>(R.id.buttonGPS))) {
            json.put("gpsQuota", gpsQuota)
            json.put("gpsReturn", gpsReturn)
        }
        if (StringUtil.isVisible(findViewById<View>(R.id.layoutInsurance))) {
            json.put("insurance", insurance)
        }
        if (StringUtil.isVisible(findViewById<View>(R.id.layoutTax))) {
            json.put("purchaseTax", tax)
        }
        if (StringUtil.isVisible(findViewById<View>(R.id.layoutServiceMoney1))) {
            json.put("carServiceCharge", StringUtil.toInt(service1))
            json.put("agentServiceCharge", StringUtil.toInt(service2))
            json.put("totalServiceCharge", maxService)
        }
        // The totals are sent as the text shown on screen.
        json.put("totalLoan", (findViewById<View>(R.id.textAllLoan) as TextView).text.toString())
        json.put("discharge", (findViewById<View>(R.id.textRealLoan) as TextView).text.toString())
        json.put("expectMonthlyPay", (findViewById<View>(R.id.textMonthly) as TextView).text.toString())
        // The quote JSON travels as a string extra together with the product and order ids.
        startActivity(Intent(activity, ImproveVerifyActivity::class.java)
                .putExtra("productId", productId)
                .putExtra("orderId", orderId)
                .putExtra("json", json.toString())
                .putExtra("type", 2))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are forwarded to PermissionUtil.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * instance refers to the most recently created screen; close() finishes it if one was stored.
     * REQUEST_CAR tags the car-selection request.
     */
    companion object {
        private var instance: Activity? = null
        private var REQUEST_CAR = 11111
        fun close() {
            if (instance != null) instance!!.finish()
        }
    }
}

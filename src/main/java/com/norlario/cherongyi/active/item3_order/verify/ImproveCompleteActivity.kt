/*
 * A loan-payment trial form loads one product's lending limits and option lists from the server,
 * lets the user choose car, registration year, period, rate and GPS option and type amounts, and
 * recomputes the total loan, deduction and monthly payment after every change. onCreate wires the
 * views, sends a service-charge request and, 100 ms later, the product request; loadData stores
 * the limits in fields, builds the year, GPS and rate pickers, and only then performData refills
 * the form from the "json" extra and other intent extras. Text watchers and picker callbacks all
 * lead to calculate, which writes the derived totals into text views, after which testHit colours
 * values that break a limit. onButtonOk validates those views in order and returns the result as a
 * JSON string. Until the product loads, the limit and ratio fields keep their zero defaults.
 */
package com.norlario.cherongyi.active.item3_order.verify

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.BaseActivity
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
import com.norlario.cherongyi.util.ToastUtil
import com.norlario.cherongyi.util.WindowUtil
import com.norlario.cherongyi.view.dialog.PickerDialog
import com.fennetra.json.Json
import kotlinx.android.synthetic.main.product_complete_activity.*

class ImproveCompleteActivity : BaseActivity() {
    // Read from the intent with default 1; type 2 alone builds the year picker and runs the
    // car-age check on the period, and the registration-date row is hidden only for type 1.
    private var carType = 0
    private var productId: String? = null
    private var bean: NetBean? = null
    private var jsonString: String? = null
    // Sale price times (1 − downpayRatio), truncated. For example, 100000 with a ratio of 0.3
    // gives 70000. It is recomputed only when the sale price text changes.
    private var maxCarLoan = 0 //最大车辆贷款
    // Cap on the sum of the two service fees, taken from the service-charge response.
    private var maxService = 0 //最大服务费
    // Sale price divided by the raw balanceRate. For example, 113000 / 11.3 gives 10000.
    private var maxTax = 0 //最大购置税
    private var maxService1 = 0 //最大车商服务费，仅显示用
    private var maxService2 = 0 //最大经纪人服务费，仅显示用
    private var carModelId: String? = null
    private var carModelName: String? = null
    private var guidePrice = 0.0

    /* 年份选择 */
    private val NOW_YEAR = TimeUtil.getNowYear()
    private var yearList: MutableList<String>? = null //年份数据集合(年)
    // Sum of both parts of carAgeLimit; testPeriod compares it with the loan years plus the picked
    // year index.
    private var maxYear = 0 //车龄上限
    private var pickerYear: PickerDialog? = null

    /* 贷款期限 */
    private var periodList: List<String>? = null
    private var pickerPeriod: PickerDialog? = null

    /* GPS */
    private var pickerGps: PickerDialog? = null
    private var gpsList: MutableList<String>? = null //GPS显示列表
    // gpsQuotaList and gpsReturnList are read by the same picker index.
    private var gpsQuotaList: List<String>? = null //GPS分期
    private var gpsReturnList: List<String>? = null //GPS返点

    /* 利率 */
    private var pickerRate: PickerDialog? = null
    private var rateList: MutableList<String>? = null
    // interestList and internalList share pickerRate's index, so internalList needs at least as
    // many entries as interestList.
    private var interestList: List<String>? = null
    private var internalList: List<String>? = null

    /* 其他 */
    private var minLoan = 0 //最小总贷款额
    // Upper bound for the total loan; testHit and testAllLoan lower it to pledgeRate × sale price
    // when that is non-zero and smaller.
    private var maxLoan = 0 //最大总贷款额
    // The server sends a percentage, and loadData divides it by 100, so 30 becomes 0.3.
    private var downpayRatio = 0.0 //首付比例
    private var pledgeRate = 0.0 //抵押贷款额度
    // Kept as sent, not divided by 100, because it is used as a divisor for maxTax.
    private var balanceRate = 0.0 //购置税比例
    // Only added into the rate labels; calculate does not use it.
    private var platformRate = 0.0 //平台利率
    // Fraction of the loan; it is added to the monthly factor and drives the deduction.
    private var preDeduction = 0.0 //前置扣款比例
    // Value 2 bases the deduction on the car loan alone; any other value bases it on the whole
    // total.
    private var preDeductionType = 0 //前置扣款方式
    // Added into the total loan and taken back out of the deduction amount.
    private var platformServiceCharge = 0 //平台服务费
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtil.topBarAlpha(activity)
        setContentView(R.layout.product_complete_activity)
        carType = intent.getIntExtra("carType", 1)
        productId = intent.getStringExtra("productId")
        jsonString = intent.getStringExtra("json")
        init()
        initClick()
        initData()

        // Sent while the sale price is still empty; the product request follows 100 ms later
        // through Async.delay.
        loadServiceCharge()
        Async.delay(100, object : CallBack {
            override fun logic() {
                loadData()
            }
        })
    }

    private fun init() {
        titleView.setTitle("月供试算")
        buttonOk.text = "保存数据"
        // Only the new-car type (1) hides the registration date row.
        buttonLicenseTime.visibility = if (carType == 1) View.GONE else View.VISIBLE

        //---------- 总贷款 ----------
        editSalePrice.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                // Reads the same text as editable; maxCarLoan uses the second read, maxTax the
                // first.
                val salePrice = StringUtil.getInt(editSalePrice)
                maxCarLoan = (StringUtil.toInt(editable.toString()) * (1 - downpayRatio)).toInt()
                StringUtil.setText(textCarLoanHint, "不高于%d元", maxCarLoan)
                // Every edit sends a request; only the answer for the price now typed sets
                // maxService.
                loadServiceCharge() //服务费发生变化

                //购置税
                if (balanceRate == 0.0) {
                    balanceRate = 1.0
                }
                maxTax = (salePrice / balanceRate).toInt()
                textTaxHint.text = "购置税不高于" + StringUtil.formatMoneyAuto(maxTax.toDouble())

                //计算月供
                calculate()
            }
        })
        // Placeholder periods; resetPeriod replaces them with the product's list once it loads.
        periodList = listOf("12", "24", "36", "48", "60")
        // A new period changes every rate label, so the rate list is rebuilt and its choice
        // returns to the first entry before recalculating.
        pickerPeriod = PickerDialog(activity, periodList, object : PickerDialog.PickerCallback {
            override fun ok(index: Int, text: String) {
                WindowUtil.hideSoft(activity)
                textPeriod.text = text
                resetRate()
                calculate()
            }

            override fun cancel() {}
        })

        titleView.setRightImageListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                PubLogic.callKefu(activity)
            }
        })

        //输入变化时重新计算
        editCarLoan.addTextChangedListener(textWatcher)
        editInsurance.addTextChangedListener(textWatcher)
        editTax.addTextChangedListener(textWatcher)
        editServiceMoney1.addTextChangedListener(textWatcher)
        editServiceMoney2.addTextChangedListener(textWatcher)
    }

    private fun initData() {
        textCity.text = UserModel.city
    }

    // The request carries the sales price as it is when the request is sent; map keeps that value
    // for the check in the response.
    private fun loadServiceCharge() {
        val map = MapBuilder()
            .add("productId", productId)
            .add("salesPrice", StringUtil.toInt(editSalePrice.text.toString()))
        Urls.postMap("product/serviceCharge", map, { bean ->
            if (map["salesPrice"] != StringUtil.toInt(editSalePrice.text.toString())) return@postMap
            maxService = bean.getInt("totalServiceCharge")
            platformServiceCharge = bean.getInt("platformServiceCharge")
            resetMaxService()
            calculate()
        }, {})
    }

    // Each fee's cap is the total minus the other fee, floored at 0. For example, with maxService
    // 5000 and a broker fee of 1200, the dealer fee cap is 3800.
    private fun resetMaxService() {
        val serviceMoney1 = StringUtil.getInt(editServiceMoney1)
        val serviceMoney2 = StringUtil.getInt(editServiceMoney2)
        maxService1 = maxService - serviceMoney2
        if (maxService1 < 0) {
            maxService1 = 0
        }
        maxService2 = maxService - serviceMoney1
        if (maxService2 < 0) {
            maxService2 = 0
        }
        StringUtil.setText(textServiceMoney1, "车商服务费不高于%d元", maxService1)
        StringUtil.setText(textServiceMoney2, "经纪人服务费不高于%d元", maxService2)
    }

    // The product request shows a progress dialog and closes it on both success and failure; a
    // false flag shows the server's message and leaves all limits unchanged.
    private fun loadData() {
        progress.show()
        Urls.postMap("product", MapBuilder("productId", productId), { bean ->
            progress.cancel()
            if (bean.flag) {
                bean.setDataKey("product")
                this.bean = bean
                minLoan = bean.getInt("loanLower")
                maxLoan = bean.getInt("loanUpper")
                // Ratios are stored before initRate, because the rate labels read platformRate and
                // preDeduction.
                downpayRatio = bean.getDouble("downpayRatio") / 100.0
                pledgeRate = bean.getDouble("pledgeRate") / 100.0
                balanceRate = bean.getDouble("balanceRate")
                platformRate = bean.getDouble("platformRate")
                preDeduction = bean.getDouble("preDeduction") / 100.0
                preDeductionType = bean.getInt("preDeductionType")
                initYear(bean)
                initGps(bean)
                initRate(bean)

                //保险
                StringUtil.setVisible(layoutInsurance, bean.getInt("insuranceType") == 1)

                //经纪人服务费、车商服务费
                if (bean.getInt("serviceChargeType") != 1) {
                    layoutServiceMoney1.visibility = View.GONE
                    layoutServiceMoney2.visibility = View.GONE
                }

                //购置税
                StringUtil.setVisible(layoutTax, bean.getInt("purchaseTaxType") == 1)

                //贷款期限
                resetPeriod(bean.getString("period"))

                //处理数据
                performData()
            } else {
                toast.show(bean.msg)
            }
        }, {
            progress.cancel()
            toast.show("网络请求异常！")
        })
    }

    //接收页面传值
    private fun performData() {
        // Each setText on an edit field fires its watcher and runs calculate. The saved totals
        // written last restore the stored results until the next change or service-charge answer
        // recomputes them.
        if (jsonString != null && jsonString!!.length != 0) {
            val json = Json(jsonString)
            carModelId = json.optString("carModelId")
            carModelName = json.optString("carModelName")
            guidePrice = json.optDouble("guidePrice")
            textCar.text = carModelName
            textGuidePrice.text = StringUtil.formatDouble(guidePrice)
            textLicenseTime.text = json.optString("cardTime")
            // The year picker follows the saved year, so the period check sees the car's age.
            yearList?.indexOf(textLicenseTime.text.toString())?.takeIf { it >= 0 }?.let { pickerYear?.select(it) }
            editSalePrice.setText(json.optString("salesPrice"))
            editCarLoan.setText(json.optString("loan"))
            // The period text is set directly, without resetRate, so the rate labels keep the
            // period that was showing when initRate ran.
            textPeriod.text = json.optString("period")
            pickerRate?.select(json.optInt("interestIndex"))
            pickerGps?.select(json.optInt("gpsIndex"))
            editInsurance.setText(json.optString("insurance"))
            editTax.setText(json.optString("purchaseTax"))
            editServiceMoney1.setText(json.optString("carServiceCharge"))
            editServiceMoney2.setText(json.optString("agentServiceCharge"))
            textAllLoan.text = json.optString("totalLoan")
            textRealLoan.text = json.optString("discharge")
            textMonthly.text = json.optString("expectMonthlyPay")
        }
        // Car and sale price from plain intent extras are applied after the JSON, so they override
        // the saved ones.
        val carModelId = intent.getStringExtra("carModelId")
        if (carModelId != null) {
            this.carModelId = carModelId
            carModelName = intent.getStringExtra("carModelName")
            guidePrice = StringUtil.toDouble(intent.getStringExtra("guidePrice"))
            textCar.text = carModelName
            textGuidePrice.text = StringUtil.formatDouble(guidePrice)
        }
        val salesPrice = intent.getStringExtra("salesPrice")
        if (salesPrice != null) {
            editSalePrice.setText(salesPrice)
        }
    }

    // The limit has the form "a+b": "5+3" builds six labels, from NOW_YEAR down to NOW_YEAR−5, and
    // sets maxYear to 8. The picked index is the car's age in years.
    private fun initYear(bean: NetBean) {
        if (carType != 2) {
            return
        }
        val arr = bean.getString("carAgeLimit").split("+")
        val carAge = StringUtil.toInt(arr[0])
        maxYear = carAge + StringUtil.toInt(arr[1])
        yearList = ArrayList()
        var i = 0
        while (i <= carAge) {
            yearList?.add((NOW_YEAR - i).toString() + "年")
            i++
        }
        pickerYear = PickerDialog(activity, yearList, object : PickerDialog.PickerCallback {
            override fun ok(index: Int, text: String) {
                textLicenseTime.text = text
                calculate()
            }

            override fun cancel() {}
        })
        // The newest year, age 0, is preselected.
        pickerYear?.select(0)
    }

    private fun initGps(bean: NetBean) {
        //GPS分期
        buttonGPS.visibility = if (bean.getInt("gpsType") == 1) View.VISIBLE else View.GONE
        gpsQuotaList = bean.getString("gpsQuota").split(",")
        gpsReturnList = bean.getString("gpsReturn").split(",")
        gpsList = ArrayList()
        for (i in gpsQuotaList!!.indices) {
            // An empty first return entry hides returns from every label, and every quota then
            // returns "". Otherwise gpsReturn needs at least as many entries as gpsQuota.
            if (gpsReturnList!![0].length == 0) {
                gpsList?.add(gpsQuotaList!![i])
            } else {
                gpsList?.add(gpsQuotaList!![i] + "（返" + gpsReturnList!![i] + "）")
            }
        }
        pickerGps = PickerDialog(activity, gpsList, object : PickerDialog.PickerCallback {
            override fun ok(index: Int, text: String) {
                textGPS.text = text
                calculate()
            }

            override fun cancel() {}
        })
        // The first GPS option is preselected, so calculate counts its quota unless the picker
        // reports no selection.
        pickerGps?.select(0)
    }

    // Each label is platformRate + preDeduction×100 + interest/36×period, with the internal
    // ratio/36×period in brackets. For example, rate 0, deduction 0.02, interest "9" and period 36
    // give 0 + 2 + 9 = 11 before limitDouble. A period text that is empty or zero counts as 1.
    private fun initRate(bean: NetBean) {
        //利率
        interestList = bean.getString("interestRate").split(",")
        internalList = bean.getString("internalRatio").split(",")
        rateList = ArrayList()
        for (i in interestList!!.indices) {
            var period = StringUtil.getInt(textPeriod)
            if (period == 0) {
                period = 1
            }
            val rate1 =
                StringUtil.limitDouble(platformRate + preDeduction * 100 + interestList!![i].toDouble() / 36 * period,
                        100)
            val rate2 = StringUtil.limitDouble(internalList!![i].toDouble() / 36 * period,
                    100)
            rateList?.add("$rate1%（返$rate2%）")
        }
        pickerRate = PickerDialog(activity, rateList, object : PickerDialog.PickerCallback {
            override fun ok(index: Int, text: String) {
                textRate.text = text
                calculate()
            }

            override fun cancel() {}
        })
        pickerRate?.select(0)
    }

    // The car picker returns id, name and price extras; any other result code leaves the current
    // car unchanged.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAR) {
                carModelId = data?.getStringExtra("id")
                carModelName = data?.getStringExtra("name")
                guidePrice = StringUtil.toDouble(data?.getStringExtra("price"))
                textCar.text = carModelName
                textGuidePrice.text = StringUtil.formatDouble(guidePrice)
            }
        }
    }

    // This rebuilds the same labels as initRate, so both formulas must stay identical. Reselecting
    // index 0 drops the previous rate choice whenever the period changes. Before the product has
    // loaded there are no rates.
    private fun resetRate() {
        rateList = ArrayList()
        for (i in interestList.orEmpty().indices) {
            var period = StringUtil.getInt(textPeriod)
            if (period == 0) {
                period = 1
            }
            val rate1 =
                StringUtil.limitDouble(platformRate + preDeduction * 100 + interestList!![i].toDouble() / 36 * period,
                        100)
            val rate2 = StringUtil.limitDouble(internalList!![i].toDouble() / 36 * period,
                    100)
            rateList?.add("$rate1%（返$rate2%）")
        }
        // The picker gets the new labels and resets to index 0, which calculate then uses.
        pickerRate?.setList(rateList)
        pickerRate?.select(0)
    }

    // The server sends periods as a comma list, for example "12,24,36".
    private fun resetPeriod(period: String) {
        periodList = period.split(",")
        pickerPeriod?.setList(periodList)
        pickerPeriod?.select(0)
    }

    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun afterTextChanged(editable: Editable) {
            resetMaxService()
            calculate()
        }
    }

    // Colours only: the total loan turns to the warning colour outside [minLoan, max], where max
    // is maxLoan unless pledgeRate × sale price is non-zero and smaller. For example, maxLoan
    // 200000, pledgeRate 0.8 and a sale price of 150000 give 120000. testAllLoan uses the same
    // bound, so the two must stay identical.
    private fun testHit() {
        val warnColor = ColorUtil.getColor(R.color.warnColor)
        val textColor = ColorUtil.getColor(R.color.textColor)

        //总贷款
        val allLoan = StringUtil.getInt(this.textAllLoan)
        var max = maxLoan
        val money = StringUtil.getInt(editSalePrice)
        if (pledgeRate != 0.0 && pledgeRate * money < maxLoan) {
            max = (pledgeRate * money).toInt()
        }
        if (allLoan < minLoan || allLoan > max) {
            textAllLoan.setTextColor(warnColor)
        } else {
            textAllLoan.setTextColor(ColorUtil.getColor(R.color.white))
        }

        //扣款金额
        testRealLoanHit(allLoan, max)

        //车辆贷款
        editCarLoan.setTextColor(if (StringUtil.getInt(editCarLoan) > maxCarLoan) warnColor else textColor)

        //购置税
        editTax.setTextColor(if (StringUtil.getInt(editTax) > maxTax) warnColor else textColor)

        //服务费
        val service = StringUtil.getInt(editServiceMoney1) + StringUtil.getInt(
                editServiceMoney2)
        // Both fee fields share one colour, judged on their sum against maxService.
        editServiceMoney1.setTextColor(
                if (service > maxService) warnColor else textColor)
        editServiceMoney2.setTextColor(
                if (service > maxService)  warnColor else textColor )
    }

    // Shows how far the total loan exceeds max. Except for deduction type 2, the excess is scaled
    // by (1 − preDeduction): 10000 over with 0.02 shows 9800.
    private fun testRealLoanHit(loan: Int, max: Int) {
        var difference = loan - max
        if (difference > 0) {
            textRealLoanHint.visibility = View.VISIBLE
            textRealLoan.setTextColor(ColorUtil.getColor(R.color.yellowColor))
            if (preDeductionType != 2) {
                difference = (difference * (1 - preDeduction)).toInt()
            }
            textRealLoanHint.text = "超$difference" + "元"
        } else {
            textRealLoanHint.visibility = View.INVISIBLE
            textRealLoan.setTextColor(ColorUtil.getColor(R.color.white))
        }
    }

    // Total = car loan + GPS quota + insurance + tax + both fees + platformServiceCharge. Monthly
    // = total × (1 + rate/36×period + preDeduction) / period, truncated. For example, 100000 at
    // rate 9% over 36 months with deduction 0.02 gives 111000 / 36 = 3083.
    private fun calculate() {
        // With either input empty, the results read 0 and testHit is skipped, so the earlier
        // colours stay.
        if (editSalePrice.text.length == 0 || editCarLoan.text.length == 0) {
            textRealLoan.text = "0"
            textMonthly.text = "0"
            textRealLoanHint.visibility = View.INVISIBLE
            textRealLoan.setTextColor(ColorUtil.getColor(R.color.white))
            return
        }
        // An exception is logged, and results already written stay; testHit still runs afterwards.
        try {
            var gpsQuota = 0
            var gpsReturn = 0
            // When the GPS or rate picker reports no selection, its quota, return or rate counts
            // as zero.
            if (pickerGps!!.isSelect) {
                gpsQuota = StringUtil.toInt(gpsQuotaList!![pickerGps!!.index]) //GPS分期
                // A missing return entry reads as "", which StringUtil.toInt turns into the return
                // value.
                gpsReturn = StringUtil.toInt(gpsReturnList!!.getOrElse(pickerGps!!.index) { "" }) //GPS返点
            }
            val money = StringUtil.getInt(editCarLoan)
            val insurance = StringUtil.getInt(editInsurance)
            val purchaseTax = StringUtil.getInt(editTax)
            val serviceMoney1 = StringUtil.getInt(editServiceMoney1)
            val serviceMoney2 = StringUtil.getInt(editServiceMoney2)
            var rate = 0.0
            if (pickerRate!!.isSelect) {
                // Here the entry is divided by 100, so "9" becomes 0.09, while the labels use it
                // raw.
                rate = StringUtil.toDouble(interestList!![pickerRate!!.index]) / 100 //利率
            }
            var period = StringUtil.getInt(textPeriod)
            if (period == 0) {
                period = 1
            }
            val allLoan =
                money + gpsQuota + insurance + purchaseTax + serviceMoney1 + serviceMoney2 + platformServiceCharge //总贷款
            // Negative results are shown as "0", and the same clamp applies to the deduction and
            // the monthly payment.
            textAllLoan.text = if (allLoan >= 0) allLoan.toString() else "0" //总贷款
            //实际扣款
            if (preDeductionType == 2) {
                // Type 2 deducts preDeduction from the car loan only: for example, 100000 total,
                // 80000 car loan, 0.02 and no GPS give 100000 − 1600 − platformServiceCharge.
                val deduction =
                    (allLoan - (money * preDeduction + gpsQuota) + gpsReturn).toInt() - platformServiceCharge //实际扣款
                textRealLoan.text = if (deduction >= 0) deduction.toString() else "0"
            } else {
                val deduction =
                    (allLoan - (allLoan * preDeduction + gpsQuota) + gpsReturn).toInt() - platformServiceCharge //实际扣款
                textRealLoan.text = if (deduction >= 0) deduction.toString() else "0"
            }
            //月供
            val monthly =
                (allLoan * (1 + (rate / 36 * period + preDeduction)) / period).toInt()
            textMonthly.text = if (monthly >= 0) monthly.toString() else "0"
        } catch (e: Exception) {
            LogUtil.e(e)
        }
        testHit()
    }

    // Until the product loads the pickers are null, so these buttons do nothing. Each hides the
    // keyboard before its dialog opens.
    private fun initClick() {
        buttonLicenseTime.setOnClickListener {
            WindowUtil.hideSoft(activity)
            pickerYear?.show()
        }
        buttonCar.setOnClickListener { startActivityForResult(Intent(activity, CarActivity::class.java), REQUEST_CAR) }
        buttonPeriod.setOnClickListener {
            WindowUtil.hideSoft(activity)
            pickerPeriod?.show()
        }
        buttonRate.setOnClickListener {
            WindowUtil.hideSoft(activity)
            pickerRate?.show()
        }
        buttonGPS.setOnClickListener {
            WindowUtil.hideSoft(activity)
            pickerGps?.show()
        }
        buttonOk.setOnClickListener { onButtonOk() }
    }

    //期数测试
    private fun testPeriod(pStr: String): Boolean {
        val year = StringUtil.toInt(pStr) / 12
        if (maxYear < year + pickerYear!!.index) {
            toast.show("当前贷款期数不能大于" + (maxYear - pickerYear!!.index) * 12)
            return false
        }
        return true
    }

    //总贷款测试，并返回给用户提示
    private fun testAllLoan(allLoan: Int): Boolean {
        var max = maxLoan
        val money = StringUtil.getInt(editSalePrice)
        if (pledgeRate != 0.0 && pledgeRate * money < maxLoan) {
            max = (pledgeRate * money).toInt()
        }
        if (allLoan < minLoan) {
            toast.show("总贷款额不能小于" + StringUtil.formatMoneyAuto(minLoan.toDouble()))
            return false
        }
        if (allLoan > max) {
            toast.show("总贷款额不能大于" + StringUtil.formatMoneyAuto(max.toDouble()))
            return false
        }
        return true
    }

    // The checks run in order, and the first failure shows a toast and stops. The saved totals are
    // read from the views calculate last wrote, not recomputed.
    private fun onButtonOk() {
        /* 保存数据 */
        if (carModelId == null) {
            toast.show("请选择车型！")
            return
        }
        if (carType == 2 && textLicenseTime.text.toString().isEmpty()) {
            toast.show("请选择首次上牌时间！")
            return
        }
        val salesPrice = editSalePrice.text.toString()
        if (salesPrice.isEmpty()) {
            toast.show("请输入销售价！")
            return
        }
        val loan = editCarLoan.text.toString()
        if (loan.isEmpty()) {
            toast.show("请输入贷款额！")
            return
        }
        // Compared against maxCarLoan from the last sale-price edit.
        if (loan.toInt() > maxCarLoan) {
            toast.show("当前车辆贷款不能高于" + maxCarLoan + "元")
            return
        }
        val period = textPeriod.text.toString()
        if (period.isEmpty()) {
            toast.show("请选择期数！")
            return
        }
        if (carType == 2) {
            if (!testPeriod(period)) {
                return
            }
        }
        // No rate picker exists until the product has loaded.
        if (pickerRate?.isSelect != true) {
            toast.show("请先选择利率！")
            return
        }
        if (StringUtil.isVisible(buttonGPS) && !pickerGps!!.isSelect) {
            toast.show("请先选择GPS！")
            return
        }
        val insurance = editInsurance.text.toString()
        if (StringUtil.isVisible(layoutInsurance) && insurance.isEmpty()) {
            toast.show("请输入保险！")
            return
        }
        val purchaseTax = editTax.text.toString()
        if (StringUtil.isVisible(layoutTax)) {
            if (purchaseTax.isEmpty()) {
                toast.show("请输入购置税！")
                return
            }
            if (purchaseTax.toInt() > maxTax) {
                toast.show("购置税不能高于" + StringUtil.formatMoneyAuto(maxTax.toDouble()))
                return
            }
        }
        val serviceMoney1 = editServiceMoney1.text.toString()
        if (StringUtil.isVisible(layoutServiceMoney1) && serviceMoney1.isEmpty()) {
            toast.show("请输入车商服务费！")
            return
        }
        val serviceMoney2 = editServiceMoney2.text.toString()
        if (StringUtil.isVisible(layoutServiceMoney2) && serviceMoney2.isEmpty()) {
            toast.show("请输入经纪人服务费！")
            return
        }
        val serviceMoney11 = StringUtil.toInt(serviceMoney1)
        val serviceMoney22 = StringUtil.toInt(serviceMoney2)
        // The fee sum is checked only when the fee rows are shown.
        if (StringUtil.isVisible(layoutServiceMoney1) && serviceMoney11 + serviceMoney22 > maxService) {
            toast.show("车商服务费+经纪人服务费 需小于" + maxService + "元！")
            return
        }
        if (!testAllLoan(StringUtil.getInt(textAllLoan))) {
            return
        }
        // Returns without a message when the product never loaded.
        if (bean == null) {
            return
        }
        // Uses the keys performData reads, so passing this string back as the "json" extra refills
        // the form.
        val json = Json()
        json.put("carModelId", carModelId)
        json.put("carModelName", carModelName)
        json.put("guidePrice", guidePrice)
        if (carType == 2) {
            json.put("cardTime", textLicenseTime.text.toString()) //上牌时间
        }
        json.put("salesPrice", salesPrice) //销售价
        json.put("loan", loan) //贷款额

        //贷款期限
        json.put("period", period)

        //利率
        json.put("interestIndex", pickerRate!!.index)
        // costInterestRate keeps the raw entry, and interestRate scales it: "9" over 36 months
        // gives 9.0.
        json.put("costInterestRate", interestList!![pickerRate!!.index])
        json.put("interestRate",
                interestList!![pickerRate!!.index].toDouble() / 36 * period.toInt())

        //返点
        json.put("rebateProfit",
                internalList!![pickerRate!!.index].toDouble() / 36 * period.toInt())

        //GPS
        if (StringUtil.isVisible(buttonGPS) && pickerGps!!.isSelect) {
            json.put("gpsIndex", pickerGps!!.index) //GPS选项
            json.put("gpsQuota", gpsQuotaList!![pickerGps!!.index]) //GPS分期
            json.put("gpsReturn", gpsReturnList!!.getOrElse(pickerGps!!.index) { "" }) //GPS返点
        }
        if (StringUtil.isVisible(layoutInsurance)) {
            json.put("insurance", insurance) //保险
        }
        if (StringUtil.isVisible(layoutTax)) {
            json.put("purchaseTax", purchaseTax) //购置税
        }

        //服务费
        if (StringUtil.isVisible(layoutServiceMoney1)) {
            json.put("carServiceCharge", serviceMoney11) //车商服务费
            json.put("agentServiceCharge", serviceMoney22) //经纪人服务费
            json.put("totalServiceCharge", maxService) //总服务费
        }
        json.put("totalLoan", textAllLoan.text.toString()) //总贷款
        json.put("discharge", textRealLoan.text.toString()) //扣款金额
        json.put("expectMonthlyPay", textMonthly.text.toString()) //预计月供

        ToastUtil.show(activity, "保存成功！")
        // The caller receives the JSON string under the "json" extra.
        setResult(RESULT_OK, Intent().putExtra("json", json.toString()))
        finish()
    }

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results are also forwarded to PermissionUtil.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    companion object {
        /**
         * Request code sent when opening the car picker and matched in onActivityResult.
         */
        private var REQUEST_CAR = 11111
    }
}

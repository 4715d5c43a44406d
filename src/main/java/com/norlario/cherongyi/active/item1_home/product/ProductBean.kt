/*
 * Reads one product from Json into display strings at construction. It keeps the Json so that
 * showContent can fill the detail rows later, and every value is read through the opt readers of
 * that Json type.
 */
package com.norlario.cherongyi.active.item1_home.product

import android.view.ViewGroup

import com.norlario.cherongyi.active.item1_home.product.info.ProductInfoActivity
import com.norlario.cherongyi.util.StringUtil
import com.fennetra.json.Json

class ProductBean(val json: Json) {

    /**
     * Value of businessType, which decides what child 7 shows in showContent.
     */
    private val type: Int
    var productId: String
    val productName: String
    val loan: String
    val downpayRatio: String
    val interestRate: String
    val listTitle: ArrayList<String>
    val listSuper: ArrayList<String>
    val qualifications: String


    init {
        type = json.optInt("businessType")
        productId = json.optString("productId")
        productName = json.optString("productName")
        // Shown as the lower bound, a dash, then the upper bound.
        loan = StringUtil.formatMoneyAuto(json.optDouble("loanLower")) + "-" +
                StringUtil.formatMoneyAuto(json.optDouble("loanUpper"))
        downpayRatio = json.optString("downpayRatio") + "%"
        val platformRate = json.optDouble("platformRate")
        val interestRates = json.optString("interestRate")
        val preDeduction = json.optDouble("preDeduction")
        // Only the first comma-separated interestRate entry counts. For example, platformRate 0.5,
        // interestRate "1.2,1.5" and preDeduction 0.3 give formatDouble(2.0) followed by "%".
        interestRate = StringUtil.formatDouble(platformRate + StringUtil.toDouble(interestRates.split(",")[0]) + preDeduction) + "%"

        listTitle = ArrayList()
        listTitle.add("信用" + json.optString("grade"))

        listSuper = ArrayList()
        val advantage = json.optString("advantage")
        // The empty check matters because splitting an empty string yields one empty element,
        // which would add a blank tag.
        if (advantage.isNotEmpty()) listSuper.addAll(advantage.split(","))

        qualifications = json.optString("qualifications")
    }

    /**
     * Expects vg to have at least 12 children in a fixed order, and each index gets one labelled
     * field.
     */
    fun showContent(vg: ViewGroup) {
        StringUtil.setText(vg.getChildAt(0), "GPS: %s", if (json.optInt("gpsType") == 1) "可融" else (json.optString("gpsQuota") + "不可融"))
        StringUtil.setText(vg.getChildAt(1), "保险: %s", if (json.optInt("insuranceType") == 1) "可融" else "不可融")
        StringUtil.setText(vg.getChildAt(2), "分期: %s", json.optString("period"))
        StringUtil.setText(vg.getChildAt(3), "内返: %s", ProductInfoActivity.formatInternalRatio(json.optString("internalRatio")))
        StringUtil.setText(vg.getChildAt(4), "牌照: %s", json.optString("licenseTag"))
        StringUtil.setText(vg.getChildAt(5), "资质要求: %s", json.optString("qualify"))
        StringUtil.setText(vg.getChildAt(6), "提前还款: %s", json.optString("earlyRepayment"))
        // Child 7 shows the purchase tax option when businessType is 1 and the car age limit
        // otherwise.
        if (type == 1)
            StringUtil.setText(vg.getChildAt(7), "购置税: %s", if (json.optInt("purchaseTaxType") == 1) "可融" else "不可融")
        else
            StringUtil.setText(vg.getChildAt(7), "车辆年限: %s", json.optString("carAgeLimit"))
        StringUtil.setText(vg.getChildAt(8), "服务费: %s", if (json.optInt("serviceChargeType") == 1) "可融" else "不可融")
        StringUtil.setTextVisible(vg.getChildAt(9), "质押率: %s%%", json.optString("pledgeRate"))

        // Visibility depends only on whether the key exists. The text is set on both rows either
        // way, with signQuota as the amount.
        StringUtil.setVisible(vg.getChildAt(10), json.has("singleSign"))
        StringUtil.setVisible(vg.getChildAt(11), json.has("doubleSign"))
        StringUtil.setText(vg.getChildAt(10), "单签: ≤%sW %s", StringUtil.formatDoubleW(json.optDouble("signQuota")), json.optString("singleSign"))
        StringUtil.setText(vg.getChildAt(11), "双签: ≥%sW %s", StringUtil.formatDoubleW(json.optDouble("signQuota")),json.optString("doubleSign"))

    }
}

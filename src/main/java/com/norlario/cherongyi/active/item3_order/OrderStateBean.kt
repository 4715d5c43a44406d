/*
 * Builds a serializable order record from one Json object, reading every field once at
 * construction. The Json is a constructor parameter and not a property, so only the parsed values
 * are kept and serialized. orderStatusName and isLoaned are computed from orderStatus on each
 * read. Because orderStatus is mutable, they follow any later change to it.
 */
package com.norlario.cherongyi.active.item3_order

import com.fennetra.json.Json
import java.io.Serializable

class OrderStateBean(json:Json):Serializable{
    val orderId: String = json.optString("orderId")
    val cityId: String=json.optString("cityId")
    val city: String=json.optString("cityname")
    val customerId: String=json.optString("customerId")
    val customerName: String=json.optString("customerName")
    val phone: String =json.optString("phone")
    var orderStatus = json.optInt("orderStatus")
    /**
     * Keeps the text before the first space, so "A B" becomes "A"; a value with no space is kept
     * whole.
     */
    val time: String=json.optString("displayDate").split(" ")[0]
    val modelName: String=json.optString("modelName")
    val period=json.optInt("period")
    val productId: String=json.optString("productId")
    val productName: String=json.optString("productName")
    val businessType=json.optInt("businessType")
    val businessName: String=json.optString("businessName")
    val managerName: String=json.optString("productManager")
    val managerPhone: String=json.optString("loanPhone")
    val unpassType=json.optInt("unpassType")
    /**
     * True only when the flag is exactly 1; any other value gives false, and isOpen below follows
     * the same rule.
     */
    val canOpen = json.optInt("displayAccountInfo") == 1

    val isOpen = json.optInt("openAccount") == 1

    /**
     * Unlisted codes yield an empty string, and OrderStateAdapter colours those with grayColor.
     */
    val orderStatusName: String
        get() {
            return when (orderStatus) {
                10 -> "预审中"
                20 -> "待提报"
                30 -> "预审失败"
                40 -> "终审中"
                50 -> "放款资料补充"
                60 -> "终审失败"
                70 -> "已完成"
                80 -> "产品下架"
                90 -> "放款审核中"
                100 -> "放款失败"
                110 -> "抵押资料补充"
                120 -> "抵押审核中"
                130 -> "抵押放款资料补充"
                140 -> "抵押审核失败"
                150 -> "待提交评估"
                160 -> "车辆评估中"
                170 -> "评估失败"
                else -> ""
            }
        }
    val isLoaned: Boolean
        get() { //70：已完成 110：抵押资料补充 120：抵押审核中
            return arrayOf(70, 110, 120).contains(orderStatus)
        }
}

/*
 * Builds one customer from a JSON object. Order details come from the nested historyOrderVO object
 * when it is present, and hasOrder() and desc derive display values from them.
 */
package com.norlario.cherongyi.active.item2_customer

import com.fennetra.json.Json
import java.io.Serializable

class CustomerBean(json: Json) : Serializable {
    
    val id: String
    
    val name: String
    
    val phone: String
    
    val time: String
    
    /**
     * An empty value marks a customer with no order. The else branch sets it, so hasOrder() can
     * rely on it being assigned.
     */
    private var orderId: String?
    
    private var carBrand: String? = null
    
    private var carModel: String? = null
    
    var period = 0
        private set
    
    var businessName: String? = null
        private set

    init {
        id = json.optString("customerId")
        name = json.optString("customerName")
        phone = json.optString("phone")
        time = json.optString("createdTime")
        if (json.has("historyOrderVO")) {
            val order = json.optJson("historyOrderVO")
            orderId = order.optString("orderId")
            carBrand = order.optString("carBrand")
            carModel = order.optString("carModel")
            period = order.optInt("loanOrderPeriod")
            businessName = order.optString("productTypeName")
        } else {
            orderId = ""
        }
    }
    
    fun hasOrder(): Boolean {
        return orderId!!.isNotEmpty()
    }
    
    /**
     * Read only when hasOrder() is true, because carBrand and carModel are assigned only along
     * with an order. A brand of "A" and a model of "B" give "A B".
     */
    val desc: String
        get() = if (carBrand!!
                    .isEmpty() && carModel!!.isEmpty()) {
            "暂无产品信息"
        } else carBrand + " " + carModel
}

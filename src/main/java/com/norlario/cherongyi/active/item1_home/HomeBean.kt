/*
 * Reads one home-list product from a Json object into read-only fields that HomeAdapter displays.
 * Amounts arrive as doubles and are truncated to Int, so 1999.9 becomes 1999. The image URL comes
 * from the "minImgs" field of the nested "img" object.
 */
package com.norlario.cherongyi.active.item1_home

import com.fennetra.json.Json

import java.io.Serializable

class HomeBean(json: Json) : Serializable {

    val productId: String       = json.optString("productId")
    val carModelName: String    = json.optString("modelName")
    val credit: String          = json.optString("grade")
    val profit            = json.optDouble("profit").toInt()
    val downpayAmount     = json.optDouble("downpayAmount").toInt()
    val monthlyPay        = json.optDouble("monthlyPay").toInt()
    val supplierName: String    = json.optString("supplierName")
    val periodMultiple    = json.optInt("periodMultiple")
    val carType: String         = json.optString("carType")
    val imageUrl: String        = json.optJson("img").optString("minImgs")

}

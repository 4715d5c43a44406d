/*
 * Copies one product's fields out of a Json object into a serializable bean; the image URL comes
 * from the minImgs key nested inside productImg.
 */
package com.norlario.cherongyi.active.item1_home.present

import com.fennetra.json.Json

import java.io.Serializable

class PresentBean(json: Json) : Serializable {
	val productId: String = json.optString("productId")
	val carModelName: String = json.optString("carModelName")
	/**
	 * Filled from the grade key, not from a credit key.
	 */
	val credit: String = json.optString("grade")
	val profit = json.optInt("profit")
	val downpayAmount = json.optInt("downpayAmount")
	val monthlyPay = json.optInt("monthlyPay")
	val supplierName: String = json.optString("supplierName")
	val periodMultiple = json.optInt("periodMultiple")
	val carType: String = json.optString("carType")
	val imageUrl: String = json.optJson("productImg").optString("minImgs")
	
}

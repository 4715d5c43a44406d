/*
 * Exercises the car-loan quote screen end to end. Each test signs in and opens
 * ProductCompleteActivity for a product id and car type. It then answers the car picker by hand,
 * types amounts, and reads either the figures the screen derives or the toast its OK button
 * raises. The screen fills some fields only after it has reacted, so the dependent steps poll with
 * waitUntil instead of reading at once. A quote that passes every check starts
 * ImproveVerifyActivity, and the tests read that intent's extras and JSON payload to see what the
 * quote hands on.
 */
package com.norlario.cherongyi.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fennetra.json.Json
import com.norlario.cherongyi.R
import com.norlario.cherongyi.ServerTest
import com.norlario.cherongyi.active.item1_home.product.complete.ProductCompleteActivity
import com.norlario.cherongyi.active.item3_order.verify.ImproveVerifyActivity
import com.norlario.cherongyi.active.pub.selectcar.CarActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/**
 * H9 the quote for a car product (新车融 · 快审版: down payment 15%, fees 3% of the sale price, platform fee 1%,
 * pre-deduction 2% of the car loan), against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class QuoteTest : ServerTest() {

    /**
     * Signs in before the screen is built, so its first requests carry a session. setup() runs the
     * screen through create, start and resume. The period field showing "12" is the cue used here
     * that the product has loaded, and every later step relies on it.
     */
    private fun quote(productId: String, carType: Int): ProductCompleteActivity {
        signIn()
        val screen = Robolectric.buildActivity(ProductCompleteActivity::class.java,
                Intent().putExtra("productId", productId).putExtra("carType", carType)).setup().get()
        waitUntil { text(screen, R.id.textPeriod) == "12" }
        return screen
    }

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    private fun type(screen: Activity, id: Int, value: String) = screen.findViewById<EditText>(id).setText(value)

    /**
     * Taps the car button and checks that CarActivity was the target. It then answers that request
     * with RESULT_OK plus id, name and price extras; the id "111" is what the forwarded JSON later
     * carries as carModelId.
     */
    private fun pickCar(screen: ProductCompleteActivity) {
        screen.findViewById<View>(R.id.buttonCar).performClick()
        val car = started()
        assertEquals(CarActivity::class.java.name, car.component!!.className)
        shadowOf(screen).receiveResult(car, Activity.RESULT_OK,
                Intent().putExtra("id", "111").putExtra("name", "奥迪A4L 2019款 40 TFSI 时尚型 白色").putExtra("price", "321800"))
    }

    /**
     * Clears earlier toasts first, so a message left from a previous step cannot be read as this
     * press's answer. An empty string means no toast at all, which the tests take as every check
     * having passed.
     */
    private fun ok(screen: Activity): String {
        ShadowToast.reset()
        screen.findViewById<View>(R.id.buttonOk).performClick()
        return ShadowToast.getTextOfLatestToast() ?: ""
    }

    @Test
    fun h9_quoteTotalsFollowInputsThenFinalForm() {
        val screen = quote("102", 1)
        pickCar(screen)
        type(screen, R.id.editSalePrice, "100000")
        // With a sale price of 100000 the dealer fee cap reads 3000 (3%) and the loan hint 85000
        // (100000 less the 15% down payment). The cap text appears only after the screen reacts to
        // the price, hence the poll.
        waitUntil { text(screen, R.id.textServiceMoney1) == "车商服务费不高于3000元" }
        assertEquals("不高于85000元", text(screen, R.id.textCarLoanHint))

        screen.findViewById<View>(R.id.buttonPeriod).performClick()
        // Item 1 of the period dialog is 24 periods.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals("24", text(screen, R.id.textPeriod))
        type(screen, R.id.editCarLoan, "80000")
        type(screen, R.id.editInsurance, "3000")
        type(screen, R.id.editTax, "8000")
        type(screen, R.id.editServiceMoney1, "1000")
        // The broker fee hint is what the dealer fee leaves of the shared cap: 3000 − 1000 = 2000.
        assertEquals("经纪人服务费不高于2000元", text(screen, R.id.textServiceMoney2))
        // After this entry the real loan is 94500 less 1600 (2% of the 80000 car loan) and the
        // 1000 platform fee, giving the 91900 asserted next.
        type(screen, R.id.editServiceMoney2, "1500")
        // 80000 + 3000 + 8000 + 1000 + 1500 + platform 1000 (the hidden GPS row's 1500 stays out); less 2% of the car loan and the platform fee.
        assertEquals(listOf("94500", "91900", "4436"), listOf(text(screen, R.id.textAllLoan), text(screen, R.id.textRealLoan), text(screen, R.id.textMonthly)))

        // An empty answer means the form was started, so started() yields its intent: type 2, no
        // orderId for a fresh quote, and the prices, period and totals copied as text into the
        // JSON.
        assertEquals("", ok(screen))
        val form = started()
        assertEquals(ImproveVerifyActivity::class.java.name, form.component!!.className)
        assertEquals("102", form.getStringExtra("productId"))
        assertEquals(2, form.getIntExtra("type", 0))
        assertNull(form.getStringExtra("orderId"))
        val json = Json(form.getStringExtra("json"))
        assertEquals("111", json.optString("carModelId"))
        assertEquals(listOf("100000", "80000", "24", "94500", "91900", "4436"),
                listOf("salesPrice", "loan", "period", "totalLoan", "discharge", "expectMonthlyPay").map { json.optString(it) })
        // totalServiceCharge is asserted as 3000, the cap for this price, not the 2500 typed into
        // the two fee fields. gpsQuota is absent because this product hides the GPS row.
        assertEquals(3000, json.optInt("totalServiceCharge"))
        assertFalse(json.has("gpsQuota"))
    }

    @Test
    fun h9_gpsCountsWhenItsRowShows() {
        // 新车融 · 标准版 finances GPS: the chosen 1500 counts, less 2% of the total, and its 300 comes back.
        val screen = quote("101", 1)
        pickCar(screen)
        type(screen, R.id.editSalePrice, "100000")
        waitUntil { text(screen, R.id.textServiceMoney1) == "车商服务费不高于3000元" }
        type(screen, R.id.editCarLoan, "80000")
        screen.findViewById<View>(R.id.buttonGPS).performClick()
        // Item 1 of this product's GPS dialog is the 1500 quota.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        // The 82500 total is 80000 + 1500 GPS + 1000 platform fee. The asserted 78650 equals that
        // total less 1650 (2% of 82500), the 1000 platform fee and the 1500 GPS, plus the 300
        // returned.
        assertEquals(listOf("82500", "78650"), listOf(text(screen, R.id.textAllLoan), text(screen, R.id.textRealLoan)))
    }

    @Test
    fun h9_checksInFormOrder() {
        // Each press of OK reports only the first check that fails, so these asserts pin the
        // order: car, sale price, loan, loan cap, insurance, tax, tax cap, both fees, their sum,
        // then the total's floor and ceiling.
        val screen = quote("102", 1)
        assertEquals("请选择车型！", ok(screen))
        pickCar(screen)
        assertEquals("请输入销售价！", ok(screen))
        type(screen, R.id.editSalePrice, "100000")
        waitUntil { text(screen, R.id.textServiceMoney1) == "车商服务费不高于3000元" }
        assertEquals("请输入贷款额！", ok(screen))
        type(screen, R.id.editCarLoan, "90000")
        // 90000 is over the 85000 cap for a 100000 price; 10000 passes it.
        assertEquals("当前车辆贷款不能高于85000元", ok(screen))
        type(screen, R.id.editCarLoan, "10000")
        assertEquals("请输入保险！", ok(screen))
        type(screen, R.id.editInsurance, "3000")
        assertEquals("请输入购置税！", ok(screen))
        type(screen, R.id.editTax, "9000")
        assertEquals("购置税不能高于8547元", ok(screen))
        type(screen, R.id.editTax, "8000")
        assertEquals("请输入车商服务费！", ok(screen))
        type(screen, R.id.editServiceMoney1, "2000")
        assertEquals("请输入经纪人服务费！", ok(screen))
        type(screen, R.id.editServiceMoney2, "1500")
        // 2000 + 1500 = 3500 is refused because the sum must stay under 3000, so 2000 + 500 = 2500
        // goes through.
        assertEquals("车商服务费+经纪人服务费 需小于3000元！", ok(screen))
        type(screen, R.id.editServiceMoney2, "500")
        // The total is now 10000 + 3000 + 8000 + 2000 + 500 + the 1000 platform fee = 24500, under
        // the 30000 floor.
        assertEquals("总贷款额不能小于3万", ok(screen))
        // Lowering the price changes the fee cap, so the test waits for the new cap text before
        // zeroing the fees.
        type(screen, R.id.editSalePrice, "20000")
        waitUntil { text(screen, R.id.textServiceMoney1) == "车商服务费不高于100元" }
        type(screen, R.id.editServiceMoney1, "0")
        type(screen, R.id.editServiceMoney2, "0")
        type(screen, R.id.editTax, "0")
        type(screen, R.id.editCarLoan, "17000")
        // The total becomes 17000 + 20000 + a 200 platform fee (1% of 20000) = 37200. That is past
        // the 30000 floor but over the 24000 ceiling.
        type(screen, R.id.editInsurance, "20000")
        // The pledge rate caps the total at 1.2 × 20000 = 24000, below the product's 300000.
        assertEquals("总贷款额不能大于2.4万", ok(screen))
    }

    @Test
    fun h9_usedCarAgePlusPeriodWithinLimit() {
        // 二手车融 · 速贷: cars up to 8 years plus 2, so an 8-year-old car allows 24 periods.
        val screen = quote("202", 2)
        // For car type 2 the insurance row is hidden.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.layoutInsurance).visibility)
        pickCar(screen)
        screen.findViewById<View>(R.id.buttonLicenseTime).performClick()
        // Item 8 of the licence dialog gives the eight-year-old car, which leaves room for 24
        // periods. Item 2 of the period dialog asks for more than that and is refused.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(8)
        type(screen, R.id.editSalePrice, "100000")
        type(screen, R.id.editCarLoan, "60000")
        screen.findViewById<View>(R.id.buttonPeriod).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        assertEquals("当前贷款期数不能大于24", ok(screen))
        // 速贷 finances GPS with no returns: any quota can be picked.
        screen.findViewById<View>(R.id.buttonGPS).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        assertEquals("2000", text(screen, R.id.textGPS))
        screen.findViewById<View>(R.id.buttonPeriod).performClick()
        // Item 1 of the period dialog is 24 periods, which the car's age allows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals("", ok(screen))
        val json = Json(started().getStringExtra("json"))
        // cardTime is forwarded exactly as the licence text the screen shows.
        assertEquals(text(screen, R.id.textLicenseTime), json.optString("cardTime"))
        assertEquals("2000", json.optString("gpsQuota"))
    }
}

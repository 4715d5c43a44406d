/*
 * Robolectric tests drive the order screens against a server: each test runs signIn first, builds
 * a screen through start with an "orderId" extra, waits for the answer to reach the views, then
 * taps controls and checks the text shown, the latest toast and the intents the screen starts.
 * Some tests start the same screen twice for one order, and the second run sees what the first
 * left behind on the server. The text and toast helpers only read the current views and the latest
 * toast. Anything loaded asynchronously must therefore be awaited before it is asserted.
 */
package com.norlario.cherongyi.order

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.norlario.cherongyi.R
import com.norlario.cherongyi.ServerTest
import com.norlario.cherongyi.active.item3_order.confirm.OrderConfirmActivity
import com.norlario.cherongyi.active.item3_order.info.OrderCustomerInfoActivity
import com.norlario.cherongyi.active.item3_order.info.OrderInfoActivity
import com.norlario.cherongyi.active.item3_order.open.OpenAccountActivity
import com.norlario.cherongyi.active.item3_order.verify.ImproveVerifyActivity
import com.norlario.cherongyi.active.item3_order.verifying.VerifyingActivity
import com.norlario.cherongyi.active.pub.SimpleWebActivity
import com.norlario.cherongyi.active.pub.photoview.PhotoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** O4–O8: order detail, submitted materials, the confirm screen, open-account steps, under review. */
@RunWith(RobolectricTestRunner::class)
class OrderScreensTest : ServerTest() {
    /**
     * Runs before every test, so each screen below is built only after signIn has completed.
     */
    @Before
    fun agent() = signIn()

    /**
     * Builds the intent with "orderId" first and the extras after it, then calls setup(), which
     * takes the activity through create, start and resume. The screen has therefore already sent
     * its first request when it is returned.
     */
    private fun <T : Activity> start(type: Class<T>, orderId: String, vararg extras: Pair<String, Any>): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), type).putExtra("orderId", orderId)
        // Int values go in as Int extras and every other value is cast to String, so a value of
        // any other type throws ClassCastException. For example, "type" to 1 is read by
        // getIntExtra("type", 0) as 1, while "productId" to "201" is read as the string "201".
        for ((k, v) in extras) if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v as String)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Reads a TextView's current text as a String; the id must belong to a TextView or the cast
     * fails.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Waits until the latest toast equals the given text exactly. Toasts are not reset here, so a
     * matching toast left by an earlier step in the same test also satisfies the wait.
     */
    private fun toast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun o4_orderDetail_feesCallsAndMore() {
        // Granted before the screen is built; the call check below expects the started intent to
        // carry a tel: URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        val a = start(OrderInfoActivity::class.java, "1009")
        // The detail arrives after setup, so the other fields are only asserted once the phone
        // field is filled.
        waitUntil { a.text(R.id.textCustomerPhone).isNotEmpty() }
        assertEquals("13912340009", a.text(R.id.textCustomerPhone))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.viewMoneyContent).visibility)
        assertTrue(a.text(R.id.textPeriod).endsWith("期"))
        // The total rate must look like "1.5%（返0.5%）": digits or dots, a percent sign, then a
        // second rate inside full-width parentheses.
        assertTrue(a.text(R.id.textAllRate).matches(Regex("[\\d.]+%（返[\\d.]+%）")))
        tap(a.findViewById(R.id.buttonManagerPhone))
        confirm("是否拨打电话？")
        // started(a)!! makes the test fail at once when the tap started nothing.
        assertEquals("tel:13911110000", started(a)!!.data.toString())
        tap(a.findViewById(R.id.buttonLookMore))
        // The "more" button opens the materials screen for the same order, passing "orderId"
        // through unchanged.
        started(a)!!.let { assertEquals(OrderCustomerInfoActivity::class.java.name, it.component!!.className); assertEquals("1009", it.getStringExtra("orderId")) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w200dp")
    fun o4_citiesWrapThenExpandAndCollapse() {
        // 新车融 · 快审版: 北京,上海,广州 wraps on a narrow screen, so the list is collapsed to one line.
        val a = start(OrderInfoActivity::class.java, "1012")
        // This text view toggles the city list between one line and the expanded form on each tap.
        val more = a.findViewById<TextView>(R.id.buttonCitysMore)
        val cities = a.findViewById<TextView>(R.id.textEnableCitys)
        // The toggle only becomes visible once the loaded cities are measured as wrapping, which
        // needs the native graphics mode and the 200dp width set on this test.
        waitUntil { more.visibility == View.VISIBLE }
        // Each pair compares maxLines and the arrow together: collapsed is 1 line with "∨",
        // expanded is 100 lines with "∧".
        assertEquals(1 to "∨", cities.maxLines to more.text.toString())
        tap(more)
        assertEquals(100 to "∧", cities.maxLines to more.text.toString())
        tap(more)
        assertEquals(1 to "∨", cities.maxLines to more.text.toString())
    }

    @Test
    fun o4_unknownOrderClosesWithTheServersWord() {
        // No order has this id, so the screen shows the server's message as a toast and closes
        // itself.
        val a = start(OrderInfoActivity::class.java, "999999")
        toast("订单不存在")
        assertTrue(a.isFinishing)
    }

    @Test
    fun o5_materialsReadOnly_imagesOpenTheViewer() {
        // Same order as the detail test, here showing the submitted materials.
        val a = start(OrderCustomerInfoActivity::class.java, "1009")
        val content = a.findViewById<LinearLayout>(R.id.layoutContent)
        // Rows are added only after the server answers; an empty layout means nothing has loaded
        // yet.
        waitUntil { content.childCount > 0 }
        val all = ArrayList<View>()
        // Collects the view and all of its descendants depth-first, so fields nested inside row
        // layouts can be found by type.
        fun walk(v: View) { all.add(v); if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
        walk(content)
        val address = all.filterIsInstance<EditText>().first { it.text.toString() == "北京市朝阳区建国路88号" }
        // The saved address is shown in a disabled field, so the materials cannot be edited on
        // this screen.
        assertFalse(address.isEnabled)
        val title = all.filterIsInstance<TextView>().first { it.id == R.id.textTitle && it.text == "驾驶证" }
        // The title's grandparent is the row that holds the image buttons; its first button opens
        // the viewer. The double parent step relies on that nesting.
        tap((title.parent.parent as ViewGroup).findViewById<ViewGroup>(R.id.buttonLayout).getChildAt(0))
        // The viewer receives the document's image URL in the "url" extra.
        assertTrue(started(a)!!.let { it.component!!.className == PhotoActivity::class.java.name && it.getStringExtra("url")!!.endsWith("/img/doc.png") })
        val grid = all.filterIsInstance<RecyclerView>().first()
        // The grid must have laid out a first cell with a real width before a tap can land on it.
        waitUntil { grid.getChildAt(0) != null && grid.getChildAt(0).width > 0 }
        tap(grid.getChildAt(0))
        assertEquals(PhotoActivity::class.java.name, started(a)!!.component!!.className)
    }

    @Test
    fun o6_confirmScreen_threeKinds() {
        // change car: nothing is assessed, the form of type 4 opens
        var a = start(OrderConfirmActivity::class.java, "1020", "type" to 1, "productId" to "201")
        // Type 1 (change car) shows that no price is assessed.
        waitUntil { a.text(R.id.textAssessSalesPrice) == "不予评估" }
        tap(a.findViewById(R.id.buttonRePost))
        // Re-posting opens the improvement form with "type" set to 4.
        started(a)!!.let { assertEquals(ImproveVerifyActivity::class.java.name, it.component!!.className); assertEquals(4, it.getIntExtra("type", 0)) }
        // Checked without waiting, so the screen finishes straight after starting the form, before
        // any server answer.
        assertTrue(a.isFinishing)
        // assessed price accepted
        a = start(OrderConfirmActivity::class.java, "1021", "type" to 2)
        waitUntil { a.text(R.id.textAssessSalesPrice).isNotEmpty() }
        tap(a.findViewById(R.id.buttonRePost))
        toast("提交成功！")
        waitUntil { a.isFinishing }
        // lowered loan: the loan breakdown shows, then the confirm goes through
        a = start(OrderConfirmActivity::class.java, "1007", "type" to 3)
        waitUntil { a.text(R.id.textAllLoan).endsWith("元") }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.layoutLoan).visibility)
        tap(a.findViewById(R.id.buttonRePost))
        toast("提交成功！")
        waitUntil { a.isFinishing }
    }

    @Test
    fun o6_refusedConfirmStaysOpen_unknownOrderCloses() {
        // Order 1020 is not awaiting a price confirmation, so type 2 is refused; the screen shows
        // the server's message and stays open.
        var a = start(OrderConfirmActivity::class.java, "1020", "type" to 2)
        waitUntil { a.text(R.id.textCarModelName).isNotEmpty() }
        tap(a.findViewById(R.id.buttonRePost))
        toast("该订单不在评估价确认状态")
        assertFalse(a.isFinishing)
        // An unknown order closes the confirm screen just as it closes the detail screen.
        a = start(OrderConfirmActivity::class.java, "999999", "type" to 3)
        toast("订单不存在")
        assertTrue(a.isFinishing)
    }

    @Test
    fun o7_openAccountSteps_thenConfirm() {
        // Order 1005 lists three account-opening steps.
        val a = start(OpenAccountActivity::class.java, "1005")
        val rows = a.findViewById<LinearLayout>(R.id.layoutContent)
        // Height above zero means the rows have been laid out, so the tap below hits a real view.
        waitUntil { rows.childCount == 3 && rows.getChildAt(0).height > 0 }
        // Step numbering starts at "1" in the first child of each row.
        assertEquals("1", ((rows.getChildAt(0) as ViewGroup).getChildAt(0) as TextView).text)
        // Tapping a step opens its page in the web screen, with the step name as the title.
        tap(rows.getChildAt(1))
        started(a)!!.let {
            assertEquals(SimpleWebActivity::class.java.name, it.component!!.className)
            assertEquals("实名开户", it.getStringExtra("name"))
            assertTrue(it.getStringExtra("url")!!.endsWith("/pages/open2.html"))
        }
        tap(a.findViewById(R.id.buttonSubmit))
        // Submitting asks for confirmation first; confirm answers that dialog.
        confirm("请确认完成了以上步骤，是否确认？")
        toast("提交成功！")
        waitUntil { a.isFinishing }
        // a second confirmation is refused and the screen stays
        val again = start(OpenAccountActivity::class.java, "1005")
        tap(again.findViewById(R.id.buttonSubmit))
        confirm("请确认完成了以上步骤，是否确认？")
        toast("该订单已确认开户")
        assertFalse(again.isFinishing)
    }

    @Test
    fun o8_underReview_materialsPageAndDetail() {
        // Type 1 is the review stage that lists the materials still to be provided and a materials
        // page for product 101.
        val a = start(VerifyingActivity::class.java, "1001", "type" to 1, "productId" to "101")
        waitUntil { a.text(R.id.textImprove).isNotEmpty() }
        assertEquals("身份证、银行流水、工作证明、居住证明、家庭住址、紧急联系人电话", a.text(R.id.textImprove))
        assertTrue(a.text(R.id.textOrderInfo).startsWith("车辆类型：新车\n产品方："))
        tap(a.findViewById(R.id.buttonMoreMaterial))
        // The materials page URL is built from the "productId" extra.
        started(a)!!.let { assertEquals("终审材料", it.getStringExtra("name")); assertTrue(it.getStringExtra("url")!!.endsWith("product/dataExample/productId/101/2")) }
        tap(a.findViewById(R.id.buttonOrderInfo))
        started(a)!!.let { assertEquals(OrderInfoActivity::class.java.name, it.component!!.className); assertEquals("1001", it.getStringExtra("orderId")) }
        // Built with type 2 for another order.
        val final = start(VerifyingActivity::class.java, "1004", "type" to 2, "productId" to "102")
        // Asserted straight after setup, so the final-review block is hidden for this type before
        // any data arrives.
        assertEquals(View.GONE, final.findViewById<View>(R.id.layoutFinal).visibility)
    }
}

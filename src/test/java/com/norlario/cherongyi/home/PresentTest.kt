/*
 * Drives PresentActivity's list and PresentInfoActivity's detail after signIn(), with the server
 * returning the two products named below. List checks read row texts through rowTexts and wait
 * until they equal the expected order, because each search, filter or sort reloads asynchronously.
 * The detail test follows each button to the intent it starts. The error tests point Urls.BASE at
 * an unreachable address and restore it in finally.
 */
package com.norlario.cherongyi.home

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import com.norlario.cherongyi.R
import com.norlario.cherongyi.ServerTest
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.item1_home.present.PresentActivity
import com.norlario.cherongyi.active.item1_home.present.info.PresentInfoActivity
import com.norlario.cherongyi.active.item1_home.present.info.SchemeBean
import com.norlario.cherongyi.active.item3_order.verify.ImproveVerifyActivity
import com.norlario.cherongyi.active.pub.SimpleWebActivity
import com.norlario.cherongyi.active.pub.photoview.PhotoActivity
import com.norlario.cherongyi.view.ClearEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** H5 present (rent-to-own) list and H6 its detail, against the stand-in server (city 北京). */
@RunWith(RobolectricTestRunner::class)
class PresentTest : ServerTest() {
    /**
     * Sorting by down payment ascending puts sylphy first, so sylphy has the lower down payment.
     */
    private val corolla = "丰田卡罗拉 2019款 1.2T S-CVT GL-i"
    private val sylphy = "日产轩逸 2019款 1.6XL CVT 豪华版"


    /**
     * Signs in, then opens the detail with only the productId extra set.
     */
    private fun detail(productId: String): PresentInfoActivity {
        signIn()
        return Robolectric.buildActivity(PresentInfoActivity::class.java, Intent().putExtra("productId", productId)).setup().get()
    }

    @Test
    fun h5_searchFiltersSortsThenOpensDetail() {
        signIn()
        val screen = Robolectric.buildActivity(PresentActivity::class.java).setup().get()
        val rv = screen.findViewById<RecyclerView>(R.id.recyclerView)
        val titles = { rowTexts(rv, R.id.textTitle) }
        // Unfiltered, the list holds both titles in the order the server sends them.
        waitUntil { titles() == listOf(corolla, sylphy) }

        val search = screen.findViewById<ClearEditText>(R.id.editSearch)
        search.setText("轩逸")
        // The search runs on the IME search action; clearing the text afterwards brings both rows
        // back without another action.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { titles() == listOf(sylphy) }
        search.setText("")
        waitUntil { titles() == listOf(corolla, sylphy) }

        // Opening layoutMenu0 and choosing credit C leaves only corolla, and the menu's first
        // TextView then shows the chosen label; buttonCreditNone lifts that filter.
        screen.findViewById<View>(R.id.layoutMenu0).performClick()
        screen.findViewById<View>(R.id.buttonCreditC).performClick()
        waitUntil { titles() == listOf(corolla) }
        assertEquals("C级以下", (screen.findViewById<LinearLayout>(R.id.layoutMenu0).getChildAt(0) as TextView).text.toString())
        screen.findViewById<View>(R.id.buttonCreditNone).performClick()
        waitUntil { titles() == listOf(corolla, sylphy) }
        // Quality 2 keeps only sylphy, and buttonQualityAll brings both back.
        screen.findViewById<View>(R.id.buttonQuality2).performClick()
        waitUntil { titles() == listOf(sylphy) }
        screen.findViewById<View>(R.id.buttonQualityAll).performClick()
        waitUntil { titles() == listOf(corolla, sylphy) }

        // Down payment ascending (0 before 3000), a second tap descending; monthly ascending.
        screen.findViewById<View>(R.id.layoutMenu2).performClick()
        // The first tap on layoutMenu2 sorts ascending and puts sylphy first; the second tap
        // reverses the order.
        waitUntil { titles() == listOf(sylphy, corolla) }
        screen.findViewById<View>(R.id.layoutMenu2).performClick()
        waitUntil { titles() == listOf(corolla, sylphy) }
        screen.findViewById<View>(R.id.layoutMenu3).performClick()
        // layoutMenu3 sorts by monthly payment ascending, giving 3680 for corolla before 3790 for
        // sylphy.
        waitUntil { titles() == listOf(corolla, sylphy) && rowTexts(rv, R.id.textMonthBill) == listOf("月供3680元", "月供3790元") }

        // tapRow needs a bound view holder at position 1; that row is sylphy, which opens the
        // detail with productId 302.
        waitUntil { rv.findViewHolderForAdapterPosition(1) != null }
        tapRow(rv, 1)
        val info = started()
        assertEquals(PresentInfoActivity::class.java.name, info.component!!.className)
        assertEquals("302", info.getStringExtra("productId"))
    }

    @Test
    fun h5_networkErrorTells() {
        signIn()
        val base = Urls.BASE
        try {
            // With an unreachable base, the first load fails while the screen starts: the error
            // toast appears and the refresh spinner has stopped.
            Urls.BASE = "http://127.0.0.1:1/app/"
            val screen = Robolectric.buildActivity(PresentActivity::class.java).setup().get()
            waitUntil { ShadowToast.getTextOfLatestToast() == "网络请求异常！" }
            assertTrue(!screen.findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing)
        } finally {
            Urls.BASE = base
        }
    }

    @Test
    fun h6_detailImageExampleCallAndSchemeToForm() {
        val screen = detail("301")
        val schemes = screen.findViewById<LinearLayout>(R.id.layoutScheme)
        // Product 301 fills layoutScheme with three children, whose second shows a 5000元 down
        // payment.
        waitUntil { schemes.childCount == 3 }
        assertEquals(corolla, screen.findViewById<TextView>(R.id.textModelName).text.toString())
        assertEquals("5000元", (schemes.getChildAt(1).findViewById<TextView>(R.id.textDownPayment)).text.toString())

        // imageHead opens PhotoActivity with the car image url on the server's port.
        screen.findViewById<View>(R.id.imageHead).performClick()
        val photo = started()
        assertEquals(PhotoActivity::class.java.name, photo.component!!.className)
        assertEquals("http://127.0.0.1:${server.port()}/files/img/car.png", photo.getStringExtra("url"))

        screen.findViewById<View>(R.id.buttonMoreMaterial).performClick()
        val web = started()
        assertEquals(SimpleWebActivity::class.java.name, web.component!!.className)
        // buttonMoreMaterial opens the example page at Urls.BASE plus
        // product/dataExample/productId/301/1.
        assertEquals(Urls.BASE + "product/dataExample/productId/301/1", web.getStringExtra("url"))

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        screen.findViewById<View>(R.id.buttonPhone).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming the call dialog dials the product's number 13911110000.
        assertEquals("tel:13911110000", started().dataString)

        screen.findViewById<View>(R.id.buttonScheme).performClick()
        // The scheme list lives in the latest AlertDialog's window; tapping row 1 opens
        // ImproveVerifyActivity with productId 301, type 2 and that row's SchemeBean, whose
        // downpay, monthly and period are 5000, 3590 and 36.
        val rv = ShadowAlertDialog.getLatestAlertDialog().window!!.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { rv.findViewHolderForAdapterPosition(1) != null }
        tapRow(rv, 1)
        val form = started()
        assertEquals(ImproveVerifyActivity::class.java.name, form.component!!.className)
        assertEquals("301", form.getStringExtra("productId"))
        assertEquals(2, form.getIntExtra("type", 0))
        val bean = form.getSerializableExtra("bean") as SchemeBean
        assertEquals(listOf("5000", "3590", "36"), listOf(bean.downpay, bean.monthly, bean.period))
    }

    @Test
    fun h6_unknownProductToldAndNetworkErrorCloses() {
        // Product 999 is unknown to the server, which answers with the 产品不存在 toast.
        val unknown = detail("999")
        waitUntil { ShadowToast.getTextOfLatestToast() == "产品不存在" }
        unknown.findViewById<View>(R.id.buttonScheme).performClick() // no schemes: nothing opens
        assertNull(shadowOf(app).nextStartedActivity)
        val base = Urls.BASE
        try {
            Urls.BASE = "http://127.0.0.1:1/app/"
            // With Urls.BASE unreachable the detail load fails, and the screen finishes itself
            // after showing the network error toast.
            val screen = detail("301")
            waitUntil { screen.isFinishing }
            assertEquals("网络请求异常！", ShadowToast.getTextOfLatestToast())
        } finally {
            Urls.BASE = base
        }
    }
}

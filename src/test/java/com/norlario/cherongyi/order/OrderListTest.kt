/*
 * Tests the orders tab. showOrders signs in as an agent and hosts OrderFragment in a bare
 * FragmentActivity, whose pager holds four RecyclerListFragment lists. select() taps a menu tab
 * and steps the pager's scroll until the chosen list shows rows. row() walks that list position by
 * position until a row matches, and open() taps that row or one of its buttons and returns the
 * intent it started. Every helper reads activity, so showOrders must run first in each test.
 */
package com.norlario.cherongyi.order

import android.Manifest
import android.content.Intent
import android.provider.MediaStore
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.norlario.cherongyi.LegacyMediaStore
import com.norlario.cherongyi.R
import com.norlario.cherongyi.ServerTest
import com.norlario.cherongyi.active.MainActivity
import com.norlario.cherongyi.active.item1_home.product.complete.ProductCompleteActivity
import com.norlario.cherongyi.active.item3_order.OrderFragment
import com.norlario.cherongyi.active.item3_order.confirm.OrderConfirmActivity
import com.norlario.cherongyi.active.item3_order.info.OrderInfoActivity
import com.norlario.cherongyi.active.item3_order.open.OpenAccountActivity
import com.norlario.cherongyi.active.item3_order.state0.OrderState0Fragment
import com.norlario.cherongyi.active.item3_order.state1.OrderState1Fragment
import com.norlario.cherongyi.active.item3_order.state2.OrderState2Fragment
import com.norlario.cherongyi.active.item3_order.state2.OrderState3Fragment
import com.norlario.cherongyi.active.item3_order.verify.ImproveErrorVerifyActivity
import com.norlario.cherongyi.active.item3_order.verify.ImproveVerifyActivity
import com.norlario.cherongyi.active.item3_order.verifying.VerifyingActivity
import com.norlario.cherongyi.view.RecyclerListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowToast

/** O1–O3: the orders tab, its four lists, row taps and row buttons. */
@RunWith(RobolectricTestRunner::class)
class OrderListTest : ServerTest() {
    private lateinit var activity: FragmentActivity

    /** The orders tab in a host activity, the refresh flag already cleared (as the home tab does after its banners). */
    private fun showOrders(phone: String = "13800000000") {
        // The phone chooses which agent signs in; one with no orders is used for the placeholder
        // test.
        signIn(phone)
        MainActivity.refreshFlag = false
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment before this returns, so its views exist for the first
        // wait.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, OrderFragment()).commitNow()
    }

    /**
     * Tests read page(i).view, so getItem must hand back the fragment the pager actually holds.
     */
    private fun page(i: Int) = (OrderFragment.viewPager!!.adapter as FragmentPagerAdapter).getItem(i) as RecyclerListFragment
    private fun list(i: Int) = page(i).view!!.findViewById<RecyclerView>(R.id.recyclerView)
    /**
     * Returns -1 while the page has no view, list or adapter. Waits for > 0 or == 0 therefore keep
     * polling until a first answer has built the adapter.
     */
    private fun rows(i: Int) = page(i).view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: -1
    /**
     * A hidden label reads as "", so matchers treat it as absent.
     */
    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).let { if (it.isShown) it.text.toString() else "" }

    private fun select(i: Int) {
        val tab = activity.findViewById<View>(intArrayOf(R.id.layoutMenu0, R.id.layoutMenu1, R.id.layoutMenu2, R.id.layoutMenu3)[i])
        // The tap aims at the tab's middle, so the tab must be measured first.
        waitUntil { tab.width > 0 }
        tap(tab)
        // The pager counts as settled only when scrollX sits exactly at i × width, the rows are
        // loaded and the first row is laid out.
        val pager = OrderFragment.viewPager!!
        // nothing draws under Robolectric, so the pager's smooth scroll is stepped here as a frame would
        waitUntil { pager.computeScroll(); pager.currentItem == i && pager.scrollX == i * pager.width && rows(i) > 0 && list(i).getChildAt(0) != null }
    }

    /** The first row of the selected list [i] that [match]es, scrolled into view. */
    private fun row(i: Int, match: (View) -> Boolean): View {
        // Each position is scrolled to the top and waited on until layout is done and the row lies
        // fully inside the list, since tap() aims at its middle. The first match wins; if none
        // matches, an AssertionError is thrown.
        select(i)
        val rv = list(i)
        for (p in 0 until rows(i)) {
            (rv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(p, 0)
            waitUntil { !rv.isLayoutRequested && rv.findViewHolderForAdapterPosition(p)?.itemView?.let { it.top >= 0 && it.bottom <= rv.height } == true }
            val v = rv.findViewHolderForAdapterPosition(p)!!.itemView
            if (match(v)) return v
        }
        throw AssertionError("no such row in list $i")
    }

    private fun open(i: Int, status: String?, id: Int = 0, button: String? = null): Intent {
        // A null status or button matches any row. With id 0 the row's textModel is tapped;
        // otherwise the view with that id is tapped, and it must also carry the button text.
        val row = row(i) { (status == null || text(it, R.id.textStatus) == status) && (button == null || text(it, id) == button) }
        tap(if (id == 0) row.findViewById(R.id.textModel) else row.findViewById(id))
        // No started intent means the tap opened nothing, which fails the test.
        return started(activity) ?: throw AssertionError("nothing opened for $status $button")
    }

    @Test
    fun o1_eachGroupLoadsWhenFirstShown_andTabsSwitch() {
        showOrders()
        // Refreshing page 1 before any answer, while it has no adapter, must not throw.
        page(1).onRefresh() // a pull before the first answer, while no adapter exists
        waitUntil { (0..3).all { rows(it) > 0 } }
        // A list that has rows hides its placeholder.
        assertEquals(View.GONE, page(0).view!!.findViewById<View>(R.id.layoutDefault).visibility)
        val first = row(2) { true }
        assertTrue(text(first, R.id.textName).isNotEmpty())
        // The failed list's rows carry one of these failure statuses.
        assertTrue(text(first, R.id.textStatus) in listOf("预审失败", "终审失败", "放款失败", "抵押审核失败", "评估失败"))
        row(3) { text(it, R.id.textStatus) == "已完成" && text(it, R.id.textLoaned) == "已放款" && text(it, R.id.textOpen) == "已开户" }
    }

    @Test
    fun o1_answersAfterTheTabIsGoneAreDropped() {
        showOrders()
        waitUntil { (0..3).all { rows(it) > 0 } }
        // a push's refresh, then the orders tab goes before the answers come: they are dropped, not taken for errors
        ShadowToast.reset()
        // The four refreshes go out, then the only fragment is removed at once; settle() lets
        // their answers arrive afterwards.
        OrderState0Fragment.refresh()
        OrderState1Fragment.refresh()
        OrderState2Fragment.refresh()
        OrderState3Fragment.refresh()
        activity.supportFragmentManager.beginTransaction().remove(activity.supportFragmentManager.fragments.single()).commitNow()
        settle()
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun o1_anAgentWithoutOrdersSeesThePlaceholder() {
        showOrders("13800000002")
        // This agent's four lists all come back empty, and each shows its placeholder.
        waitUntil { (0..3).all { rows(it) == 0 } }
        for (i in 0..3) assertEquals(View.VISIBLE, page(i).view!!.findViewById<View>(R.id.layoutDefault).visibility)
    }

    @Test
    fun o2_aRowOpensTheScreenOfItsStatus() {
        showOrders()
        // Orders under review open VerifyingActivity with type 1 (pre-review) or 2 (final review).
        // An order still to be reported opens the quote screen with a car type. Supplement and
        // assessment open the document form with types 3 and 4, and a completed order opens its
        // details.
        open(0, "预审中").let { assertEquals(VerifyingActivity::class.java.name, it.component!!.className); assertEquals(1, it.getIntExtra("type", 0)) }
        open(0, "终审中").let { assertEquals(VerifyingActivity::class.java.name, it.component!!.className); assertEquals(2, it.getIntExtra("type", 0)) }
        open(1, "待提报").let { assertEquals(ProductCompleteActivity::class.java.name, it.component!!.className); assertTrue(it.getIntExtra("carType", 0) > 0) }
        open(1, "放款资料补充").let { assertEquals(ImproveVerifyActivity::class.java.name, it.component!!.className); assertEquals(3, it.getIntExtra("type", 0)) }
        open(1, "待提交评估").let { assertEquals(ImproveVerifyActivity::class.java.name, it.component!!.className); assertEquals(4, it.getIntExtra("type", 0)) }
        open(3, "已完成").let { assertEquals(OrderInfoActivity::class.java.name, it.component!!.className); assertTrue(it.getStringExtra("orderId")!!.isNotEmpty()) }
    }

    @Test
    fun o3_rowButtons() {
        showOrders()
        // Granting these lets the call and the download get past their permission checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The same buttonError opens different screens depending on its text. Two open the
        // document screen with unpassType 1 and 4, one opens the loan-reduction confirmation with
        // type 3, and the change-car button passes type 1 and a product id.
        open(2, null, R.id.buttonError, "添加/修改资料").let { assertEquals(ImproveErrorVerifyActivity::class.java.name, it.component!!.className); assertEquals(1, it.getIntExtra("unpassType", 0)) }
        open(2, null, R.id.buttonError, "重新上传").let { assertEquals(ImproveErrorVerifyActivity::class.java.name, it.component!!.className); assertEquals(4, it.getIntExtra("unpassType", 0)) }
        open(2, null, R.id.buttonError, "降贷确认").let { assertEquals(OrderConfirmActivity::class.java.name, it.component!!.className); assertEquals(3, it.getIntExtra("type", 0)) }
        open(2, null, R.id.buttonAssessConfirm, "更换车辆").let { assertEquals(1, it.getIntExtra("type", 0)); assertNotNull(it.getStringExtra("productId")) }
        open(1, null, R.id.buttonOpenAccount, "开户").let { assertEquals(OpenAccountActivity::class.java.name, it.component!!.className) }

        // contact: the product manager's phone, after the confirm dialog
        tap(row(2) { text(it, R.id.textStatus) == "评估失败" }.findViewById(R.id.textContact))
        // The call starts only after the dialog's OK, as ACTION_CALL with a tel: URI.
        confirm("是否拨打电话？")
        val call = started(activity)!!
        assertEquals(Intent.ACTION_CALL, call.action)
        assertTrue(call.data.toString().matches(Regex("tel:1391111000\\d")))

        // the forms pack: downloaded, then offered to share
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, LegacyMediaStore())
        // The pack is saved through the MediaStore provider registered just before. Success shows
        // a toast, then a chooser is started to share the pack.
        tap(row(1) { text(it, R.id.textStatus) == "待提报" }.findViewById(R.id.buttonDataDown))
        waitUntil { ShadowToast.getTextOfLatestToast() == "下载完成！" }
        assertEquals(Intent.ACTION_CHOOSER, started(activity)!!.action)
    }

    @Test
    fun o3_deleteRemovesTheRow_unlessTheServerRefuses() {
        showOrders()
        // The server refuses to delete a completed order. The count is read after that refusal, so
        // it still includes every row.
        tap(row(3) { text(it, R.id.textStatus) == "已完成" }.findViewById(R.id.buttonDelete))
        confirm("是否删除该订单？")
        waitUntil { ShadowToast.getTextOfLatestToast() == "审核中或已放款的订单不能删除" }
        val before = rows(3)
        tap(row(3) { text(it, R.id.textStatus) == "产品下架" }.findViewById(R.id.buttonDelete))
        confirm("是否删除该订单？")
        // Deleting a removed-product order shrinks its list by exactly one.
        waitUntil { rows(3) == before - 1 }
    }
}

/*
 * Covers the customer list, adding a customer, and the "mine" tab with its settings, car dealer,
 * bank card, child account and about screens. tab signs in, opens MainActivity on the given pager
 * index and returns the root view of the one fragment of type T, so tests act on that fragment's
 * views directly. rowAt scrolls a RecyclerView and waits until the row is bound, because rows
 * exist only after layout on the main looper. Results that depend on the server are awaited with
 * waitUntil or settle; local field checks are read right after the click.
 */
package com.norlario.cherongyi.enter

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.norlario.cherongyi.R
import com.norlario.cherongyi.active.MainActivity
import com.norlario.cherongyi.active.enter.LoginActivity
import com.norlario.cherongyi.active.enter.ModifyPassActivity
import com.norlario.cherongyi.active.item2_customer.CustomerFragment
import com.norlario.cherongyi.active.item2_customer.add.AddCustomerActivity
import com.norlario.cherongyi.active.item4_mine.MineFragment
import com.norlario.cherongyi.active.item4_mine.about.AboutActivity
import com.norlario.cherongyi.active.item4_mine.bankcard.AddBankcardActivity
import com.norlario.cherongyi.active.item4_mine.bankcard.BankcardActivity
import com.norlario.cherongyi.active.item4_mine.cardealer.CarDealerActivity
import com.norlario.cherongyi.active.item4_mine.child.ChildActivity
import com.norlario.cherongyi.active.item4_mine.setting.SettingActivity
import com.norlario.cherongyi.active.pub.photoview.PhotoActivity
import com.norlario.cherongyi.model.UserModel
import com.norlario.cherongyi.view.SlideBarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.StubServer

/** C1, C2 and N1–N6: customers and the "mine" tab. */
@RunWith(RobolectricTestRunner::class)
class CustomerMineTest : ScreenTest() {

    /**
     * The reified T lets filterIsInstance pick the fragment by type; single() fails if that
     * fragment is missing or present twice.
     */
    private inline fun <reified T : Fragment> tab(index: Int, phone: String = StubServer.AGENT_PHONE): Pair<MainActivity, View> {
        signIn(phone)
        val a = start(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("index", index))
        return a to a.supportFragmentManager.fragments.filterIsInstance<T>().single().view!!
    }

    /**
     * Returning -1 when there is no adapter keeps a wait for count() == 0 from passing before the
     * list is set up.
     */
    private fun RecyclerView.count() = adapter?.itemCount ?: -1

    /**
     * findViewHolderForAdapterPosition stays null until the scrolled row has been laid out on the
     * main looper, hence the polling.
     */
    private fun RecyclerView.rowAt(position: Int): View {
        scrollToPosition(position)
        var row: View? = null
        waitUntil { row = findViewHolderForAdapterPosition(position)?.itemView; row != null }
        return row!!
    }

    @Test
    fun c1_customersPageSearchRefreshAndEmpty() {
        val (_, root) = tab<CustomerFragment>(1)
        val list = root.findViewById<RecyclerView>(R.id.recyclerView)
        // The first load shows 20 rows; scrolling to row 19, the last one, is expected to fetch
        // the next page, so the count grows past 20.
        waitUntil { list.count() == 20 }
        list.rowAt(19)
        waitUntil { list.count() > 20 }
        // Row 20 is the first row after the first 20; its name is kept to compare after the
        // searches.
        val page1 = list.rowAt(20).findViewById<TextView>(R.id.textName).text.toString()
        val search = root.findViewById<EditText>(R.id.editSearch)
        search.setText("张伟")
        waitUntil { list.count() == 1 }
        assertEquals("张伟", list.rowAt(0).findViewById<TextView>(R.id.textName).text.toString())
        // A search with no match empties the list and shows layoutDefault; clearing the search
        // restores 20 rows and hides it again.
        search.setText("没有这个客户")
        waitUntil { list.count() == 0 }
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.layoutDefault).visibility)
        search.setText("")
        waitUntil { list.count() == 20 }
        assertEquals(View.GONE, root.findViewById<View>(R.id.layoutDefault).visibility)

        // Two quick edits, both answered: the next page is still page 1.
        search.setText("1")
        search.setText("13")
        // Waits 500 ms so that the answers to both edits have arrived before paging.
        settle()
        list.rowAt(19)
        waitUntil { list.count() > 20 }
        // The row after the first 20 must carry the same name that was recorded before the
        // searches.
        assertEquals(page1, list.rowAt(20).findViewById<TextView>(R.id.textName).text.toString())
    }

    @Test
    fun c2_addCustomerReloadsList() {
        val phone = "13766000010"
        // The new account has no customers, so the empty layout shows first.
        newAccount(phone)
        val (main, root) = tab<CustomerFragment>(1, phone)
        val list = root.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { root.findViewById<View>(R.id.layoutDefault).visibility == View.VISIBLE }
        root.findViewById<View>(R.id.textRight).performClick()
        // The add screen is requested for a result; the test starts it from that intent and later
        // feeds its result back to MainActivity.
        val request = shadowOf(main).nextStartedActivityForResult
        val add = start(AddCustomerActivity::class.java, request.intent)
        add.type(R.id.editName, "钱七")
        add.type(R.id.editPhone, "13766009999")
        add.click(R.id.buttonMarry)
        // Item 1 of the marriage dialog sets the label to 已婚.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals("已婚", add.findViewById<TextView>(R.id.textMarry).text.toString())
        add.click(R.id.buttonAdd)
        waitUntil { add.isFinishing }
        assertEquals("新增成功！", toast())
        // Hands the add screen's result code and intent back to MainActivity, which must reload
        // the list to the one new customer.
        shadowOf(main).receiveResult(request.intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        waitUntil { list.count() == 1 }
        assertEquals("钱七", list.rowAt(0).findViewById<TextView>(R.id.textName).text.toString())
    }

    @Test
    fun c2_nameMarriageAndPhoneAreChecked() {
        signIn()
        val a = start(AddCustomerActivity::class.java)
        // The checks come in order (name, phone format, marriage), each stopping the submit with
        // its own toast; the screen never finishes.
        a.click(R.id.buttonAdd)
        assertEquals("姓名不能为空！", toast())
        a.type(R.id.editName, "钱七")
        a.type(R.id.editPhone, "1234")
        a.click(R.id.buttonAdd)
        assertEquals("手机号格式有误！", toast())
        a.type(R.id.editPhone, "13766009998")
        a.click(R.id.buttonAdd)
        assertEquals("请选择婚姻状态！", toast())
        assertFalse(a.isFinishing)
    }

    @Test
    fun n1_mineShowsProfileAndChildEntryForMainRoleOnly() {
        val (main, root) = tab<MineFragment>(3)
        assertEquals(UserModel.name, root.findViewById<TextView>(R.id.textName).text.toString())
        // The description joins the company and the role label with two spaces on each side of the
        // bar.
        assertEquals("${UserModel.company}  |  主账号", root.findViewById<TextView>(R.id.textDesc).text.toString())
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.buttonOpenChild).visibility)
        // Each entry button starts its own screen; nextStartedActivity pops them in click order.
        val entries = mapOf(R.id.buttonSetting to SettingActivity::class.java, R.id.buttonBankcard to BankcardActivity::class.java,
            R.id.buttonCarDealer to CarDealerActivity::class.java, R.id.buttonOpenChild to ChildActivity::class.java, R.id.buttonAbout to AboutActivity::class.java)
        for ((id, type) in entries) {
            root.findViewById<View>(id).performClick()
            assertEquals(type.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        // Signing in again as 13800000001 replaces UserModel; for that account the child entry
        // must be hidden.
        val (_, child) = tab<MineFragment>(3, "13800000001")
        assertEquals(View.GONE, child.findViewById<View>(R.id.buttonOpenChild).visibility)
    }

    @Test
    fun n2_settingsVersionPasswordAndLogout() {
        signIn()
        val a = start(SettingActivity::class.java)
        // The current version shows at once, while 最新 appears only after the version check
        // answers.
        assertEquals("V1.0.0", a.findViewById<TextView>(R.id.textNowVersion).text.toString())
        waitUntil { a.findViewById<TextView>(R.id.textVersionDes).text == "最新" }
        a.click(R.id.buttonModifyPass)
        assertEquals(ModifyPassActivity::class.java.name, started().component!!.className)
        a.click(R.id.buttonLogout)
        // Confirming the logout dialog must clear the token and start LoginActivity with
        // FLAG_ACTIVITY_CLEAR_TASK, so no earlier screen stays beneath it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val login = started()
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        assertEquals("", UserModel.token)
    }

    @Test
    fun n3_carDealersWithLetterHeadersAndBar() {
        signIn()
        val a = start(CarDealerActivity::class.java)
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        val bar = a.findViewById<SlideBarView>(R.id.slideBarView)
        // B gets a title index only after the dealer list has loaded.
        waitUntil { bar.getTitleIndex("B") != null }
        assertEquals(0, bar.getTitleIndex("A"))
        val b = bar.getTitleIndex("B")!!
        assertEquals("B", list.rowAt(b).findViewById<TextView>(R.id.textChar).text.toString())
        list.rowAt(0)
        // Aims at the middle of the second of 21 equal slots: for a content height of 420 px, y is
        // paddingTop plus 420 × 1.5 / 21 = 30.
        val y = bar.paddingTop + (bar.height - bar.paddingTop - bar.paddingBottom) * 1.5f / 21
        val now = SystemClock.uptimeMillis()
        // A single ACTION_DOWN is expected to toast the letter and scroll the list so that B's
        // header is first.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, y, 0))
        assertEquals("B", toast())
        waitUntil { (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == b }
    }

    @Test
    fun n4_bankcardsAddRowOpensAddScreen() {
        signIn()
        val a = start(BankcardActivity::class.java)
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        // The bank card list is read without waiting: 10 rows, the last of which holds the add
        // layout.
        assertEquals(10, list.count())
        assertEquals("招商银行", list.rowAt(0).findViewById<TextView>(R.id.textName).text.toString())
        list.rowAt(9).findViewById<View>(R.id.layoutAdd).performClick()
        val add = started()
        assertEquals(AddBankcardActivity::class.java.name, add.component!!.className)
        // Starting the add screen from that intent checks that it can set itself up.
        start(AddBankcardActivity::class.java, add)
    }

    @Test
    fun n5_openChildAccountThatLogsIn() {
        val phone = "13766000011"
        signIn()
        val a = start(ChildActivity::class.java)
        a.type(R.id.editName, "孙七")
        a.type(R.id.editPhone, phone)
        a.type(R.id.editValidate, a.code(phone))
        a.click(R.id.buttonOpen)
        waitUntil { a.isFinishing }
        assertEquals("开通成功！", toast())
        // The child account logs in with the phone from index 5 on: for 13766000011 that is
        // 000011.
        val token = server.login(phone, phone.substring(5))
        assertNotNull(token)
        assertEquals("子账号", server.currentUser(token).get("roleName").asString)
    }

    @Test
    fun n5_fieldsAreChecked() {
        signIn()
        val a = start(ChildActivity::class.java)
        // The checks come in order: name, phone format, then code.
        a.click(R.id.buttonOpen)
        assertEquals("姓名不能为空！", toast())
        a.type(R.id.editName, "孙七")
        a.type(R.id.editPhone, "1234")
        a.click(R.id.buttonOpen)
        assertEquals("子账号手机号格式有误！", toast())
        a.type(R.id.editPhone, "13766000012")
        a.click(R.id.buttonOpen)
        assertEquals("验证码不能为空！", toast())
        assertFalse(a.isFinishing)
    }

    @Test
    fun n6_aboutVersionQrAndWebsite() {
        val a = start(AboutActivity::class.java)
        assertTrue(a.findViewById<TextView>(R.id.textVersion).text.endsWith("V1.0.0"))
        a.click(R.id.imageQr)
        val photo = started()
        assertEquals(PhotoActivity::class.java.name, photo.component!!.className)
        // The QR click passes an asset URL, and that asset must exist in the APK.
        assertEquals("file:///android_asset/about_qr.png", photo.getStringExtra("url"))
        assertNotNull(app.assets.open("about_qr.png"))
        a.click(R.id.buttonNet)
        val site = started()
        // The website button hands off with ACTION_VIEW to whatever app handles the Uri.
        assertEquals(Intent.ACTION_VIEW, site.action)
        assertEquals(Uri.parse("http://www.vendor-site.example"), site.data)
    }
}

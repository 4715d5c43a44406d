/*
 * Covers MainActivity's tabs and back key, the scan flow into OCR, the borrower phone check and
 * the credit grade screen, the update check and download, the city table and push notifications.
 * main signs in and opens MainActivity on a pager index; inputPhone and credit start their screens
 * with the extras those screens read. m5 changes the server's published version and restores 1.0.0
 * in finally, so later tests see no update. Server answers are awaited with waitUntil or
 * started(); local checks are read at once.
 */
package com.norlario.cherongyi.enter

import android.app.AlertDialog
import android.app.Notification
import android.content.DialogInterface
import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.widget.TextView
import com.baidu.ocr.ui.camera.CameraActivity
import com.norlario.cherongyi.R
import com.norlario.cherongyi.active.MainActivity
import com.norlario.cherongyi.active.item1_home.product.ProductActivity
import com.norlario.cherongyi.active.item4_mine.setting.SettingActivity
import com.norlario.cherongyi.active.scan.CreditActivity
import com.norlario.cherongyi.active.scan.InputPhoneActivity
import com.norlario.cherongyi.model.CitysDb
import com.norlario.cherongyi.model.VersionModel
import com.norlario.cherongyi.util.PermissionUtil
import com.norlario.cherongyi.view.AlphaLinearLayout
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

/** M1–M7: the main screen, scan, borrower grade, credit screen, update check, cities, push. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest : ScreenTest() {

    private fun main(index: Int = 0): MainActivity {
        signIn()
        return start(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("index", index))
    }

    /**
     * Sends a back key-down straight to onKeyDown, as the hardware key would.
     */
    private fun back(a: MainActivity) = a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

    @Test
    fun m1_tabsIndexAndDoubleBack() {
        val a = main(3)
        val pager = a.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(3, pager.currentItem)
        a.click(R.id.menuCustomer)
        assertEquals(1, pager.currentItem)
        // The first back only toasts; the second moves the task to the back instead of finishing
        // it.
        back(a)
        assertEquals("再按一次退出", toast())
        assertFalse(shadowOf(a).isTaskMovedToBack)
        back(a)
        assertTrue(shadowOf(a).isTaskMovedToBack)
    }

    @Test
    fun m2_scanEndsInOcrLicenceError() {
        // Storage permissions are granted up front so the scan goes on to the camera request.
        shadowOf(app).grantPermissions(*PermissionUtil.STORAGE)
        val a = main()
        a.click(R.id.buttonScan)
        // The OCR licence token request fails in the test host; the toast shows while the camera
        // is still requested for a result.
        waitUntil { toast() == "licence方式获取token失败" }
        val camera = shadowOf(a).nextStartedActivityForResult
        assertEquals(CameraActivity::class.java.name, camera.intent.component!!.className)
        assertEquals("IDCardFront", camera.intent.getStringExtra("contentType"))
        // Building the camera activity and passing its result back lets MainActivity handle the
        // recognition outcome, which must end with another licence toast.
        val shot = Robolectric.buildActivity(CameraActivity::class.java, camera.intent).setup().get()
        shadowOf(a).receiveResult(camera.intent, shadowOf(shot).resultCode, shadowOf(shot).resultIntent)
        waitUntil { toast() != "licence方式获取token失败" }
        assertTrue(toast()!!.contains("licence"))
        // generateSequence pops started intents until null, and none of them may be
        // InputPhoneActivity.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == InputPhoneActivity::class.java.name })
    }

    private fun inputPhone(phone: String, idCard: String): InputPhoneActivity {
        signIn()
        // InputPhoneActivity reads the name and idCard extras; the button then sends the typed
        // phone.
        val a = start(InputPhoneActivity::class.java, Intent(app, InputPhoneActivity::class.java).putExtra("name", "张三").putExtra("idCard", idCard))
        a.type(R.id.editPhone, phone)
        a.click(R.id.buttonOk)
        return a
    }

    @Test
    fun m3_borrowerPhoneGivesGrade() {
        val a = inputPhone("13912345678", "110105198803073019")
        val credit = started()
        assertEquals(CreditActivity::class.java.name, credit.component!!.className)
        // The grade must be a single letter from A to E.
        assertTrue(credit.getStringExtra("credit")!!.matches(Regex("[A-E]")))
        assertTrue(a.isFinishing)
    }

    @Test
    fun m3_badPhoneAndBadIdAreRefused() {
        // This ID number ends in X and is expected to be refused by the server, but only after the
        // empty and malformed phone checks.
        val a = inputPhone("", "11010519880307301X")
        assertEquals("手机号不能为空！", toast())
        a.type(R.id.editPhone, "1234")
        a.click(R.id.buttonOk)
        assertEquals("手机号格式有误！", toast())
        a.type(R.id.editPhone, "13912345678")
        a.click(R.id.buttonOk)
        waitUntil { toast() == "身份证号码有误" }
        assertFalse(a.isFinishing)
    }

    /**
     * CreditActivity reads the grade from the credit extra.
     */
    private fun credit(grade: String) = start(CreditActivity::class.java, Intent(app, CreditActivity::class.java).putExtra("credit", grade))

    @Test
    fun m4_gradeOpensUsedCarProducts() {
        val a = credit("B")
        assertEquals("信用优秀", a.findViewById<TextView>(R.id.textDesc).text.toString())
        a.click(R.id.buttonErshouche)
        val products = started()
        assertEquals(ProductActivity::class.java.name, products.component!!.className)
        // The used-car button opens ProductActivity with type 2.
        assertEquals(2, products.getIntExtra("type", 0))
        assertTrue(a.isFinishing)
    }

    @Test
    fun m4_gradeEDisablesProducts() {
        val a = credit("E")
        // With grade E all three product buttons are disabled.
        for (id in intArrayOf(R.id.buttonXinche, R.id.buttonErshouche, R.id.buttonZuche)) assertFalse(a.findViewById<AlphaLinearLayout>(id).isEnabled)
    }

    @Test
    fun m5_newerVersionOffersUpdate() {
        // Publishing 9.9.9 makes the server report a newer version; finally puts 1.0.0 back so
        // other tests see no update.
        server.publishVersion("9.9.9")
        try {
            shadowOf(app).grantPermissions(*PermissionUtil.STORAGE)
            signIn()
            val a = start(SettingActivity::class.java)
            waitUntil { a.findViewById<TextView>(R.id.textVersionDes).text == "有新版本（点击更新）" }
            a.click(R.id.buttonVersion)
            var dialog: AlertDialog? = null
            waitUntil {
                // Several dialogs may be on record; the update dialog is the showing one whose
                // positive button reads 升级.
                dialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().firstOrNull { it.isShowing && it.getButton(DialogInterface.BUTTON_POSITIVE)?.text == "升级" }
                dialog != null
            }
            dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Clicking upgrade downloads the APK; the wait ends once the path ends in
            // cherongyi.apk and that file exists.
            waitUntil { VersionModel.getApkPath().endsWith("cherongyi.apk") && File(VersionModel.getApkPath()).exists() }
            // The negative button is then expected to close the settings screen.
            dialog!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            waitUntil { a.isFinishing }
        } finally {
            server.publishVersion("1.0.0")
        }
    }

    @Test
    fun m6_citiesStoredAfterStart() {
        main()
        // The city table is stored after main starts and must map 上海 to 53.
        waitUntil { CitysDb.getId("上海") == 53 }
    }

    @Test
    fun m7_pushBuildsNotificationAndOpensOrders() {
        signIn()
        // Each player reports an 850 ms duration with no preparation delay, so the notification
        // sound completes on the looper clock.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(850, 0) }
        var player: ShadowMediaPlayer? = null
        // Keeps the shadow of the player created for the notification sound.
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
        val agent = PushAgent.getInstance(app)
        val message = UMessage().apply { title = "订单状态更新"; text = "您的订单已放款" }
        val notification = agent.messageHandler.getNotification(app, message)
        // The notification uses the cherongyi channel, takes its title from the message and uses
        // the logo icon.
        assertEquals("cherongyi", notification.channelId)
        assertEquals("订单状态更新", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(R.mipmap.logo, notification.smallIcon.resId)
        // The sound's player is released once it has played.
        waitUntil { player!!.state == ShadowMediaPlayer.State.END }
        // Clicking the notification opens MainActivity, which, started with that intent, must show
        // tab 2.
        agent.notificationClickHandler.handleMessage(app, message)
        val open = started()
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        val a = start(MainActivity::class.java, open)
        assertEquals(2, a.findViewById<ViewPager>(R.id.viewPager).currentItem)
    }
}

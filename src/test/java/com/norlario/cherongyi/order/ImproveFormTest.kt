/*
 * Drives the document forms of an order. These cover ImproveVerifyActivity as pre-review (type 1)
 * and supplement (type 3), the monthly-payment trial ImproveCompleteActivity it opens and reads
 * back, ImproveErrorVerifyActivity for rejected documents, and the sample dialog behind a
 * document's question button. start() builds a screen and waits for its first load or, offline,
 * for its failure. item() finds a form row by title, and pick(), upload() and uploadAll() push a
 * generated JPEG through the album picker into a row's photo slots. Results of activities started
 * for a result are delivered by hand with receiveResult.
 */
package com.norlario.cherongyi.order

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.fennetra.json.Json
import com.norlario.cherongyi.R
import com.norlario.cherongyi.ServerTest
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.MainActivity
import com.norlario.cherongyi.active.item2_customer.CustomerBean
import com.norlario.cherongyi.active.item3_order.verify.ImproveCompleteActivity
import com.norlario.cherongyi.active.item3_order.verify.ImproveErrorVerifyActivity
import com.norlario.cherongyi.active.item3_order.verify.ImproveVerifyActivity
import com.norlario.cherongyi.active.item3_order.verifying.VerifyingActivity
import com.norlario.cherongyi.model.UserModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar

/** O9–O12: the document forms, the monthly-payment trial, rejected documents, the sample dialog. */
@RunWith(RobolectricTestRunner::class)
class ImproveFormTest : ServerTest() {

    /**
     * Runs before each test: signs in, and grants camera and storage permissions so the screens'
     * permission checks find them held.
     */
    @Before
    fun agent() {
        signIn()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** Starts [type]; [offline]: while the server can't be reached, so its first load fails. */
    private fun <T : Activity> start(type: Class<T>, vararg extras: Pair<String, Any>, offline: Boolean = false): T {
        val intent = Intent(app, type)
        // Extras may only be Int or String; any other value fails the cast.
        for ((k, v) in extras) if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v as String)
        // The base URL is swapped for a loopback port that refuses connections, so the screen's
        // first request fails. The finally block restores the saved base even when setup or a wait
        // throws; otherwise later tests would stay offline.
        val base = Urls.BASE
        if (offline) Urls.BASE = "http://127.0.0.1:1/app/"
        try {
            val a = Robolectric.buildActivity(type, intent).setup().get()
            // Offline, the network-error toast is the sign the load has finished. Online, the form
            // counts as loaded once layoutContent has children. That wait is skipped for
            // ImproveCompleteActivity, whose tests wait on their own fields.
            if (offline) toast("网络请求异常！")
            else if (type != ImproveCompleteActivity::class.java) waitUntil { a.findViewById<ViewGroup>(R.id.layoutContent).childCount > 0 }
            return a
        } finally {
            Urls.BASE = base
        }
    }

    /**
     * Lists root and all its descendants depth first, parent before children. item() searches this
     * list for a textTitle with the given text and returns its grandparent, skipping a title whose
     * grandparent is layoutContent itself.
     */
    private fun views(root: View): List<View> = listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /** The form item titled [title]. */
    private fun item(a: Activity, title: String) = views(a.findViewById(R.id.layoutContent))
            .first { it.id == R.id.textTitle && (it as TextView).text == title && it.parent.parent !== a.findViewById<View>(R.id.layoutContent) }
            .parent.parent as ViewGroup

    /**
     * Polls only the latest toast, so an earlier toast with the same text that is still the latest
     * passes at once. Tests reset ShadowToast wherever a repeat must be new.
     */
    private fun toast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    /** Taps [slot], picks a photo from the album (a small JPEG made here) and waits for its upload. */
    private fun upload(a: Activity, slot: View) {
        // Taking the count before the pick stops an earlier "图片上传成功！" toast from satisfying this
        // wait, so each upload must raise its own.
        val shown = ShadowToast.shownToastCount()
        pick(a, slot)
        waitUntil { ShadowToast.shownToastCount() > shown && ShadowToast.getTextOfLatestToast() == "图片上传成功！" }
    }

    private fun pick(a: Activity, slot: View) {
        // Each pick overwrites the same cache file with a 40×30 JPEG at quality 90.
        val photo = File(app.cacheDir, "photo.jpg")
        FileOutputStream(photo).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        tap(slot)
        // The slot tap must show an AlertDialog with an album choice. Clicking that choice must
        // start ACTION_PICK, which is answered here with the photo's file URI.
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        picker.window!!.findViewById<View>(R.id.viewAlbum).performClick()
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
    }

    /**
     * Handles three slot layouts per row. These are a grid whose first cell takes the photo once
     * laid out, a single buttonLayout, or a pair buttonLayout1 and buttonLayout2; each slot gets
     * one upload.
     */
    private fun uploadAll(a: Activity, vararg titles: String) {
        for (t in titles) {
            val it = item(a, t)
            it.findViewById<RecyclerView>(R.id.recyclerView)?.let { grid -> waitUntil { grid.getChildAt(0) != null }; upload(a, grid.getChildAt(0)) }
            it.findViewById<View>(R.id.buttonLayout)?.let { upload(a, it) }
            // Inside this lambda `it` is the first slot of the pair, so the second slot is looked
            // up again through item().
            it.findViewById<View>(R.id.buttonLayout1)?.let { upload(a, it); upload(a, item(a, t).findViewById(R.id.buttonLayout2)) }
        }
    }

    @Test
    fun o9_supplementForm_uploadsThenSubmitCloses() {
        // Cleared first so that only the submit can set it; the last assert checks that a
        // successful send does.
        MainActivity.refreshFlag = false
        val a = start(ImproveVerifyActivity::class.java, "productId" to "101", "orderId" to "1014", "type" to 3)
        assertEquals("资料补充", a.findViewById<TextView>(R.id.textTitle).text)
        // Supplement mode hides the trial button.
        assertEquals(View.GONE, a.findViewById<View>(R.id.buttonCalculate).visibility)
        uploadAll(a, "抵押登记回执", "GPS安装照片")
        val grid = item(a, "GPS安装照片").findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { grid.adapter!!.itemCount == 2 } // the photo, then the add cell
        // Once its upload is done, the single slot shows its fourth child.
        assertEquals(View.VISIBLE, (item(a, "抵押登记回执").findViewById<ViewGroup>(R.id.buttonLayout)).getChildAt(3).visibility)
        // Success shows as the toast, then the screen finishing.
        tap(a.findViewById(R.id.buttonSubmit))
        toast("提交成功！")
        waitUntil { a.isFinishing }
        assertTrue(MainActivity.refreshFlag)
    }

    @Test
    fun o9_incompleteFormsAreNotSent() {
        // Each form refuses to send until it is complete and names what is missing. The supplement
        // names its first document; the pre-review form names the customer first, then the car.
        val supplement = start(ImproveVerifyActivity::class.java, "productId" to "101", "orderId" to "1016", "type" to 3)
        tap(supplement.findViewById(R.id.buttonSubmit))
        toast("请完善购车合同")
        val pre = start(ImproveVerifyActivity::class.java, "productId" to "101", "type" to 1)
        tap(pre.findViewById(R.id.buttonSubmit))
        toast("请先选择客户！")
        tap(item(pre, "客户").findViewById(R.id.buttonCustomer))
        // The customer picker is answered with a CustomerBean built from JSON, and the row shows
        // the name once the form has taken it.
        shadowOf(pre).receiveResult(shadowOf(pre).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra("bean", CustomerBean(Json("{\"customerId\":\"203\",\"customerName\":\"李娜\",\"phone\":\"13912340003\"}"))))
        waitUntil { item(pre, "客户").findViewById<TextView>(R.id.textCustomer).text == "李娜" }
        tap(pre.findViewById(R.id.buttonSubmit))
        toast("请选择车型！")
        // a trial's result is refused while the form has no car
        ShadowToast.reset()
        tap(pre.findViewById(R.id.buttonCalculate))
        shadowOf(pre).receiveResult(shadowOf(pre).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra("json", "{\"carModelId\":\"411\",\"carModelName\":\"大众朗逸 2019款\",\"salesPrice\":\"150000\"}"))
        toast("请选择车型！")
        // The trial's car is not taken: the car row stays empty and neither form has finished.
        assertEquals("", item(pre, "车型").findViewById<TextView>(R.id.textCar).text)
        assertFalse(supplement.isFinishing || pre.isFinishing)
        // a form that could not be loaded sends nothing
        val unloaded = start(ImproveVerifyActivity::class.java, "productId" to "101", "orderId" to "1016", "type" to 3, offline = true)
        // With no loaded form, the submit sends nothing and the screen stays open.
        tap(unloaded.findViewById(R.id.buttonSubmit))
        assertFalse(unloaded.isFinishing)
    }

    @Test
    fun o9_o10_preReview_trialComesBack_thenUnderReview() {
        val a = start(ImproveVerifyActivity::class.java, "productId" to "101", "type" to 1)
        assertEquals("资质预审", a.findViewById<TextView>(R.id.textTitle).text)
        tap(item(a, "客户").findViewById(R.id.buttonCustomer))
        // The request and the car row are captured before the answer. The wait below can then tell
        // the rebuilt form apart, because its car row is a different view.
        val pickCustomer = shadowOf(a).nextStartedActivityForResult
        val carRow = item(a, "车型")
        shadowOf(a).receiveResult(pickCustomer.intent, Activity.RESULT_OK,
                Intent().putExtra("bean", CustomerBean(Json("{\"customerId\":\"201\",\"customerName\":\"张伟\",\"phone\":\"13912340001\"}"))))
        // the form is built again for the customer
        waitUntil { item(a, "客户").findViewById<TextView>(R.id.textPhone).text == "13912340001" && item(a, "车型") !== carRow }

        // a car picked on the form first, then the trial, with the car changed there
        tap(item(a, "车型").findViewById(R.id.buttonCar))
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra("id", "111").putExtra("name", "奥迪A4L 2019款").putExtra("price", "321800"))
        tap(a.findViewById(R.id.buttonCalculate))
        val trialStart = shadowOf(a).nextStartedActivityForResult
        // Robolectric only records started intents, so the trial is built by hand from the
        // captured intent. Its result is later handed back to the form with receiveResult.
        val trial = Robolectric.buildActivity(ImproveCompleteActivity::class.java, trialStart.intent).setup().get()
        // The trial is ready once both rate and period show.
        waitUntil { trial.findViewById<TextView>(R.id.textRate).text.isNotEmpty() && trial.findViewById<TextView>(R.id.textPeriod).text.isNotEmpty() }
        tap(trial.findViewById(R.id.buttonCar))
        shadowOf(trial).receiveResult(shadowOf(trial).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra("id", "411").putExtra("name", "大众朗逸 2019款").putExtra("price", "150000"))
        // The amounts are typed after the car was changed inside the trial, so the result carries
        // the trial's car, not the form's.
        for ((id, v) in listOf(R.id.editSalePrice to "150000", R.id.editCarLoan to "100000", R.id.editInsurance to "3000",
                R.id.editTax to "10000", R.id.editServiceMoney1 to "1000", R.id.editServiceMoney2 to "1000"))
            trial.findViewById<EditText>(id).setText(v)
        waitUntil { trial.findViewById<TextView>(R.id.textServiceMoney1).text.contains("3500") } // the fee cap for that price has come
        tap(trial.findViewById(R.id.buttonOk))
        // A passing OK finishes the trial at once.
        assertTrue(trial.isFinishing)
        shadowOf(a).receiveResult(trialStart.intent, shadowOf(trial).resultCode, shadowOf(trial).resultIntent)
        // The form takes its car and sale price from the trial's result.
        assertEquals("大众朗逸 2019款", item(a, "车型").findViewById<TextView>(R.id.textCar).text)
        assertEquals("150000", item(a, "销售价").findViewById<EditText>(R.id.editText).text.toString())

        // Pre-review needs these three documents. Once sent, the form finishes and opens
        // VerifyingActivity for type 1 with the new order's id.
        uploadAll(a, "身份证", "驾驶证", "征信授权书")
        tap(a.findViewById(R.id.buttonSubmit))
        waitUntil { a.isFinishing }
        val review = shadowOf(a).nextStartedActivity
        assertEquals(VerifyingActivity::class.java.name, review.component!!.className)
        assertEquals(1, review.getIntExtra("type", 0))
        assertTrue(review.getStringExtra("orderId")!!.isNotEmpty())
    }

    @Test
    fun o10_trialRefusesMissingOrOutOfRangeInput() {
        // With no car chosen, OK names the car first.
        var t = start(ImproveCompleteActivity::class.java, "productId" to "101")
        waitUntil { t.findViewById<TextView>(R.id.textRate).text.isNotEmpty() }
        tap(t.findViewById(R.id.buttonOk))
        toast("请选择车型！")
        // Car and prices arrive as extras; the wait covers both the rate load and the prefilled
        // sale price.
        t = start(ImproveCompleteActivity::class.java, "productId" to "101", "carModelId" to "411", "carModelName" to "大众朗逸 2019款",
                "guidePrice" to "150000", "salesPrice" to "150000")
        waitUntil { t.findViewById<TextView>(R.id.textRate).text.isNotEmpty() && t.findViewById<EditText>(R.id.editSalePrice).text.isNotEmpty() }
        for ((id, v) in listOf(R.id.editCarLoan to "130000", R.id.editInsurance to "0", R.id.editTax to "0", R.id.editServiceMoney1 to "0", R.id.editServiceMoney2 to "0"))
            t.findViewById<EditText>(id).setText(v)
        tap(t.findViewById(R.id.buttonOk))
        // 130000 is over the 120000 cap the screen sets for a 150000 price. 20000 passes that cap
        // but leaves the total under the floor, whose amount the prefix match leaves open.
        toast("当前车辆贷款不能高于120000元")
        t.findViewById<EditText>(R.id.editCarLoan).setText("20000")
        tap(t.findViewById(R.id.buttonOk))
        waitUntil { ShadowToast.getTextOfLatestToast().startsWith("总贷款额不能小于") }
        assertFalse(t.isFinishing)

        // Without the product (no network) a filled trial asks for the rate it couldn't offer.
        t = start(ImproveCompleteActivity::class.java, "productId" to "101", offline = true)
        // The product never loaded, so no rate is set. After the car, prices and first period are
        // chosen, OK asks for the rate.
        tap(t.findViewById(R.id.buttonCar))
        shadowOf(t).receiveResult(shadowOf(t).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra("id", "411").putExtra("name", "大众朗逸 2019款").putExtra("price", "150000"))
        t.findViewById<EditText>(R.id.editSalePrice).setText("150000")
        t.findViewById<EditText>(R.id.editCarLoan).setText("100000")
        tap(t.findViewById(R.id.buttonPeriod))
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        tap(t.findViewById(R.id.buttonOk))
        toast("请先选择利率！")

        // A saved used-car trial keeps its car's age: 8 years on 二手车融 · 速贷 (8+2) allow 24 periods, not 36.
        val year = Calendar.getInstance().get(Calendar.YEAR) - 8
        t = start(ImproveCompleteActivity::class.java, "productId" to "202", "carType" to 2, "json" to
                "{\"carModelId\":\"511\",\"carModelName\":\"丰田卡罗拉\",\"guidePrice\":129800,\"cardTime\":\"${year}年\",\"salesPrice\":\"100000\",\"loan\":\"60000\",\"period\":\"36\"}")
        waitUntil { t.findViewById<TextView>(R.id.textPeriod).text == "36" }
        tap(t.findViewById(R.id.buttonOk))
        toast("当前贷款期数不能大于24")
    }

    @Test
    fun o11_rejectedDocuments_reuploadedAndSent() {
        // A rejected order (unpassType 1) shows its title and the server's notice. Sending without
        // documents names the first one missing.
        val a = start(ImproveErrorVerifyActivity::class.java, "orderId" to "1006", "unpassType" to 1)
        assertEquals("添加/修改资料", a.findViewById<TextView>(R.id.textTitle).text)
        assertEquals("银行流水不完整，居住证明不清晰", a.findViewById<TextView>(R.id.textNotice).text)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.layoutNotice).visibility)
        tap(a.findViewById(R.id.buttonSubmit))
        toast("请完善银行流水")
        // Uploads the server refuses (the session ended meanwhile) leave no slot spinning.
        val token = UserModel.token
        // A token the server refuses makes both uploads fail with the sign-in toast. The saved
        // token is put back before the checks, so the uploads after them succeed.
        UserModel.token = "ended"
        val grid = item(a, "银行流水").findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { grid.getChildAt(0) != null }
        pick(a, grid.getChildAt(0))
        toast("登录已失效，请重新登录")
        val single = item(a, "居住证明").findViewById<ViewGroup>(R.id.buttonLayout)
        // Reset so the second identical toast must come from the second pick.
        ShadowToast.reset()
        pick(a, single)
        toast("登录已失效，请重新登录")
        UserModel.token = token
        // Neither failed slot may keep showing progress: the grid cell's viewProgress leaves
        // VISIBLE and the single slot's fifth child is gone.
        waitUntil { grid.getChildAt(0)?.findViewById<View>(R.id.viewProgress)?.visibility != View.VISIBLE }
        assertEquals(View.GONE, single.getChildAt(4).visibility)
        uploadAll(a, "银行流水", "居住证明")
        tap(a.findViewById(R.id.buttonSubmit))
        toast("提交成功！")
        waitUntil { a.isFinishing }
        // unpassType 4 gives the same screen another title.
        val again = start(ImproveErrorVerifyActivity::class.java, "orderId" to "1008", "unpassType" to 4)
        assertEquals("重新上传", again.findViewById<TextView>(R.id.textTitle).text)
    }

    @Test
    fun o12_sampleDialog_showsTheExamplesAndTip() {
        val a = start(ImproveVerifyActivity::class.java, "productId" to "101", "type" to 1)
        // The ID-card row's question button opens a dialog with the tip text and a two-column grid
        // of two examples.
        tap(item(a, "身份证").findViewById(R.id.buttonQuestion))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("请拍摄身份证原件，四角完整、文字清晰", dialog.window!!.findViewById<TextView>(R.id.textView).text)
        val grid = dialog.window!!.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, grid.adapter!!.itemCount)
        assertEquals(2, (grid.layoutManager as android.support.v7.widget.GridLayoutManager).spanCount)
    }
}

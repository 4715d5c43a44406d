/*
 * Drives ProductActivity's new- and used-car lists and ProductInfoActivity's detail after
 * signIn(). The list test filters and sorts through the menu buttons and the right-hand drawer,
 * and each time it waits for the product names to reach the expected order. The detail tests
 * follow each button to the intent it starts. A LegacyMediaStore provider is registered before the
 * forms download so the written zip's path can be read back. Urls.BASE is pointed at an
 * unreachable address only inside try and restored in finally.
 */
package com.norlario.cherongyi.home

import android.Manifest
import android.content.Intent
import android.provider.MediaStore
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.norlario.cherongyi.LegacyMediaStore
import com.norlario.cherongyi.R
import com.norlario.cherongyi.ServerTest
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.item1_home.product.ProductActivity
import com.norlario.cherongyi.active.item1_home.product.complete.ProductCompleteActivity
import com.norlario.cherongyi.active.item1_home.product.info.ProductInfoActivity
import com.norlario.cherongyi.active.item3_order.verify.ImproveVerifyActivity
import com.norlario.cherongyi.active.pub.SimpleWebActivity
import com.norlario.cherongyi.util.ColorUtil
import com.norlario.cherongyi.util.FileUtil
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowToast

/** H7 new/used car product lists and H8 a car product's detail, against the stand-in server (city 北京). */
@RunWith(RobolectricTestRunner::class)
class ProductTest : ServerTest() {
    /**
     * The two new-car products; the detail checks show standard is productId 101 and quick is 102.
     */
    private val standard = "新车融 · 标准版"
    private val quick = "新车融 · 快审版"


    /**
     * Signs in, then opens the detail with type 1 and the given productId.
     */
    private fun detail(productId: String): ProductInfoActivity {
        signIn()
        return Robolectric.buildActivity(ProductInfoActivity::class.java, Intent().putExtra("type", 1).putExtra("productId", productId)).setup().get()
    }

    /**
     * Reads the activity's title TextView, which the detail screen fills with the product name
     * once the product has loaded.
     */
    private fun title(activity: android.app.Activity) = activity.findViewById<TextView>(R.id.title).text.toString()

    @Test
    fun h7_creditRateSortFilterDrawerThenDetail() {
        signIn()
        // type 2 lists used-car products; built without that extra, the same screen shows the
        // new-car list.
        val used = Robolectric.buildActivity(ProductActivity::class.java, Intent().putExtra("type", 2)).setup().get()
        assertEquals("二手车产品", title(used))
        waitUntil { rowTexts(used.findViewById(R.id.recyclerView), R.id.textProductName) == listOf("二手车融 · 优选", "二手车融 · 速贷") }

        val screen = Robolectric.buildActivity(ProductActivity::class.java).setup().get()
        assertEquals("新车产品", title(screen))
        val rv = screen.findViewById<RecyclerView>(R.id.recyclerView)
        val names = { rowTexts(rv, R.id.textProductName) }
        waitUntil { names() == listOf(standard, quick) }
        // Rates are 14.5% for standard and 18.5% for quick.
        assertEquals(listOf("14.5%", "18.5%"), rowTexts(rv, R.id.textInterestRate))

        // Credit C keeps only quick, and buttonCreditNone restores both.
        screen.findViewById<View>(R.id.layoutMenu1).performClick()
        screen.findViewById<View>(R.id.buttonCreditC).performClick()
        waitUntil { names() == listOf(quick) }
        screen.findViewById<View>(R.id.buttonCreditNone).performClick()
        waitUntil { names() == listOf(standard, quick) }
        // The first tap on layoutMenu3 leaves the order standard, quick; a second tap reverses it
        // to quick, standard.
        screen.findViewById<View>(R.id.layoutMenu3).performClick()
        waitUntil { names() == listOf(standard, quick) }
        screen.findViewById<View>(R.id.layoutMenu3).performClick()
        waitUntil { names() == listOf(quick, standard) }

        // Drawer: 0首付 and OK keep the products offering it; Back first closes the drawer.
        val drawer = screen.findViewById<DrawerLayout>(R.id.drawerLayout)
        screen.findViewById<View>(R.id.layoutMenuFilter).performClick()
        val canvas = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888))
        // Each poll draws the decor view into the small bitmap before it checks isDrawerOpen, so
        // the drawer is drawn between checks.
        waitUntil { screen.window.decorView.draw(canvas); drawer.isDrawerOpen(Gravity.RIGHT) }
        // Back while the drawer is open closes the drawer and leaves the screen running.
        screen.onBackPressed()
        waitUntil { screen.window.decorView.draw(canvas); !drawer.isDrawerOpen(Gravity.RIGHT) }
        assertFalse(screen.isFinishing)
        // textSuper3 followed by OK keeps only quick, and the filter menu's label turns
        // colorPrimary.
        screen.findViewById<View>(R.id.textSuper3).performClick()
        screen.findViewById<View>(R.id.buttonFilterOk).performClick()
        waitUntil { names() == listOf(quick) }
        val filterText = screen.findViewById<LinearLayout>(R.id.layoutMenuFilter).getChildAt(0) as TextView
        assertEquals(ColorUtil.getColor(R.color.colorPrimary), filterText.currentTextColor)
        // buttonFilterClear lifts the drawer filter but keeps the reversed order from layoutMenu3,
        // so quick stays first.
        screen.findViewById<View>(R.id.buttonFilterClear).performClick()
        waitUntil { names() == listOf(quick, standard) }

        // Row 0 is quick, so the detail opens with productId 102 and type 1.
        waitUntil { rv.findViewHolderForAdapterPosition(0) != null }
        tapRow(rv, 0)
        val info = started()
        assertEquals(ProductInfoActivity::class.java.name, info.component!!.className)
        assertEquals("102", info.getStringExtra("productId"))
        assertEquals(1, info.getIntExtra("type", 0))
    }

    @Test
    fun h7_drawerAmountsAreInWan() {
        signIn()
        val screen = Robolectric.buildActivity(ProductActivity::class.java).setup().get()
        val rv = screen.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { rowTexts(rv, R.id.textProductName) == listOf(standard, quick) }
        val loan = screen.findViewById<EditText>(R.id.editFinanceMoney)
        val singleSign = screen.findViewById<EditText>(R.id.editSingleSignMoney)
        assertEquals(listOf("请输入融资金额（万元）", "请输入单签额度（万元）"), listOf(loan.hint.toString(), singleSign.hint.toString()))
        // The drawer amounts are entered in 万元: a loan of 20 with a single-sign limit of 15 keeps
        // only standard.
        loan.setText("20")
        singleSign.setText("15")
        screen.findViewById<View>(R.id.buttonFilterOk).performClick()
        waitUntil { rowTexts(rv, R.id.textProductName) == listOf(standard) }
    }

    @Test
    fun h8_termsExamplesFormsDownloadAndApply() {
        val screen = detail("101")
        waitUntil { title(screen) == standard }
        assertEquals("14.5%", screen.findViewById<TextView>(R.id.textInterestRate).text.toString())
        val grid = screen.findViewById<ViewGroup>(R.id.gridContent)
        // The grid's first twelve children are text cells, of which indexes 0, 8, 10 and 11 are
        // checked; layoutFlow must hold four children.
        val cells = (0 until 12).map { (grid.getChildAt(it) as TextView).text.toString() }
        assertEquals("保险: 可融", cells[0])
        assertEquals("GPS: 0元返0元，1500元返300元，2000元返500元", cells[8])
        assertEquals("单签: ≤15W 无需担保", cells[10])
        assertEquals("双签: ≥15W 需担保人", cells[11])
        assertEquals(4, screen.findViewById<ViewGroup>(R.id.layoutFlow).childCount)

        // buttonMortgageData opens SimpleWebActivity named 抵押材料, with example type 4 at the end of
        // its url.
        screen.findViewById<View>(R.id.buttonMortgageData).performClick()
        val web = started()
        assertEquals(SimpleWebActivity::class.java.name, web.component!!.className)
        assertEquals("抵押材料", web.getStringExtra("name"))
        assertEquals(Urls.BASE + "product/dataExample/productId/101/4", web.getStringExtra("url"))

        // Storage permissions and a LegacyMediaStore provider under MediaStore.AUTHORITY are set
        // up before the download, so the path of the written zip is recorded in media.paths.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val media = LegacyMediaStore()
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media)
        screen.findViewById<View>(R.id.buttonWriteDown).performClick()
        val share = started()
        // The download ends in a chooser intent for sharing the file.
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The zip is written at FileUtil.basePath plus 填写资料101.zip, is recorded once with the
        // media store, and begins with the zip signature PK.
        val zip = File(FileUtil.basePath + "填写资料101.zip")
        assertEquals(listOf(zip.absolutePath), media.paths)
        assertEquals("PK", String(zip.readBytes().copyOf(2)))

        // buttonOk opens ImproveVerifyActivity with productId 101, type 1 and carType 1.
        screen.findViewById<View>(R.id.buttonOk).performClick()
        val form = started()
        assertEquals(ImproveVerifyActivity::class.java.name, form.component!!.className)
        assertEquals(listOf("101", 1, 1), listOf(form.getStringExtra("productId"), form.getIntExtra("type", 0), form.getIntExtra("carType", 0)))

        // A product reviewed on a quote (examineType 1) goes to the quote first.
        val quoted = detail("102")
        waitUntil { title(quoted) == quick }
        // For product 102 the same button opens ProductCompleteActivity instead, with productId
        // 102 and carType 1.
        quoted.findViewById<View>(R.id.buttonOk).performClick()
        val quote = started()
        assertEquals(ProductCompleteActivity::class.java.name, quote.component!!.className)
        assertEquals(listOf("102", 1), listOf(quote.getStringExtra("productId"), quote.getIntExtra("carType", 0)))
    }

    @Test
    fun h8_unknownProductAndNetworkErrorTold() {
        // The unknown id 999 ends with the 产品不存在 toast.
        detail("999")
        waitUntil { ShadowToast.getTextOfLatestToast() == "产品不存在" }
        val base = Urls.BASE
        try {
            // With port 1 on localhost as the base, loading product 101 fails with the network
            // error toast; finally restores Urls.BASE for later tests.
            Urls.BASE = "http://127.0.0.1:1/app/"
            detail("101")
            waitUntil { ShadowToast.getTextOfLatestToast() == "网络请求异常！" }
        } finally {
            Urls.BASE = base
        }
    }
}

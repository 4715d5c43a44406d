/*
 * Drives the home tab inside MainActivity after signIn(), finding HomeFragment among the
 * activity's fragments and reading its views directly. Loads arrive asynchronously, so each test
 * waits on values the server sends, such as the list titles, before acting. Several tests change
 * shared state, namely UserModel.cityId, SysModel's location flag and Urls.BASE, and the
 * network-error test puts Urls.BASE back in finally so later tests reach the server again.
 * Activities the tab opens are checked through the intents started() returns rather than run.
 */
package com.norlario.cherongyi.home

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.support.v4.view.ViewPager
import android.widget.ListView
import android.widget.TextView
import com.norlario.cherongyi.R
import com.norlario.cherongyi.ServerTest
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.MainActivity
import com.norlario.cherongyi.active.item1_home.HomeFragment
import com.norlario.cherongyi.active.item1_home.present.PresentActivity
import com.norlario.cherongyi.active.item1_home.present.info.PresentInfoActivity
import com.norlario.cherongyi.active.item1_home.product.ProductActivity
import com.norlario.cherongyi.active.pub.SimpleWebActivity
import com.norlario.cherongyi.active.pub.selectcity.CityActivity
import com.norlario.cherongyi.model.CitysDb
import com.norlario.cherongyi.model.SysModel
import com.norlario.cherongyi.model.UserModel
import com.norlario.cherongyi.view.viewpager.GalleryBanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

/** H1–H4: the home tab inside the main screen, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class HomeTest : ServerTest() {

    /**
     * Signs in first so the main screen starts with a token the server accepts.
     */
    private fun startMain(): MainActivity {
        signIn()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Takes the first attached fragment that is a HomeFragment; first throws
     * NoSuchElementException if there is none.
     */
    private fun home(main: MainActivity) = main.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment

    /**
     * Searches only inside the fragment's view, so a view with the same id elsewhere in
     * MainActivity is not matched; the !! throws once the fragment's view is gone.
     */
    private fun <T : android.view.View> view(main: MainActivity, id: Int) = home(main).view!!.findViewById<T>(id)

    /**
     * Builds a fresh row view for every adapter position and reads its textTitle, so the result
     * reflects the adapter's contents, not just the rows laid out on screen.
     */
    private fun titles(main: MainActivity): List<String> {
        val list = view<ListView>(main, R.id.listView)
        return (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.textTitle).text.toString() }
    }


    @Test
    fun h1_bannerFromServerOpensItsPage() {
        val main = startMain()
        // The banner is tapped only after MainActivity.refreshFlag has gone false.
        waitUntil { !MainActivity.refreshFlag }
        // GalleryBanner's first child is cast to its ViewPager, and clicking that pager's first
        // page opens the banner's web page.
        val pager = view<GalleryBanner>(main, R.id.banner).getChildAt(0) as ViewPager
        pager.getChildAt(0).performClick()
        val web = started()
        assertEquals(SimpleWebActivity::class.java.name, web.component!!.className)
        // The expected url is built from the port the server bound in this run.
        assertEquals("http://127.0.0.1:${server.port()}/files/pages/banner1.html", web.getStringExtra("url"))
        assertEquals("新车融 · 低首付", web.getStringExtra("name"))
    }

    @Test
    fun h2_recommendedForCityRefreshAndOpenDetail() {
        val main = startMain()
        // The default city yields two recommended titles; after cityId is set to 101 and onRefresh
        // is called, the same list shows three.
        waitUntil { titles(main).size == 2 }
        assertEquals(listOf("丰田卡罗拉 2019款 1.2T S-CVT GL-i", "日产轩逸 2019款 1.6XL CVT 豪华版"), titles(main))
        // A pull-down reloads for the city now in UserModel (广州 also has the 思域 offer).
        UserModel.cityId = 101
        home(main).onRefresh()
        waitUntil { titles(main).size == 3 }
        val list = view<ListView>(main, R.id.listView)
        // Position 2 is the third row, the extra offer for city 101, and its detail opens with
        // productId 303.
        list.performItemClick(list.adapter.getView(2, null, list), 2, 2)
        val detail = started()
        assertEquals(PresentInfoActivity::class.java.name, detail.component!!.className)
        assertEquals("303", detail.getStringExtra("productId"))

        // A pull whose delay ends after the tab's view is gone does nothing.
        home(main).onRefresh()
        // The fragment is removed right after a refresh and the looper then settles for 1000 ms;
        // the test passes only if nothing throws while the pending reload runs.
        main.supportFragmentManager.beginTransaction().remove(home(main)).commitNow()
        settle(1000)
    }

    /** The device's geocoder: names 广州市 for any place. */
    @Implements(Geocoder::class)
    class GuangzhouGeocoder {
        /**
         * Robolectric calls this in place of Geocoder.getFromLocation; it returns one Address with
         * locality 广州市 whatever coordinates are passed.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = listOf(Address(Locale.CHINA).apply { locality = "广州市" })
    }

    @Test
    @Config(shadows = [GuangzhouGeocoder::class])
    fun h3_locatedCityOnceAfterLoginThenPickedCity() {
        // With the location flag set, the main screen asks for location; the assertions below show
        // the flag is cleared after one use.
        SysModel.setIsLocation(true)
        val main = startMain()
        // The location prompt is answered after the city table has arrived.
        waitUntil { CitysDb.getId("广州") == 101 }
        // A GPS fix stamped with the current time is fed to the shadow LocationManager before the
        // permissions are granted.
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 23.13; longitude = 113.26; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val asked = shadowOf(main).lastRequestedPermission
        // The activity's own permission request is answered by calling onRequestPermissionsResult
        // directly, with GRANTED for every permission it asked for, in the same order.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // 广州 maps to city id 101 through CitysDb, which gives the same three titles as in h2.
        waitUntil { titles(main).size == 3 }
        assertEquals("广州", view<TextView>(main, R.id.textCity).text.toString())
        assertEquals(101, UserModel.cityId)
        assertTrue(!SysModel.isLocation())

        view<android.view.View>(main, R.id.buttonCity).performClick()
        val pick = started()
        assertEquals(CityActivity::class.java.name, pick.component!!.className)
        val city = Robolectric.buildActivity(CityActivity::class.java, pick).setup().get()
        city.findViewById<android.view.View>(R.id.citySH).performClick()
        waitUntil { city.isFinishing }
        // CityActivity sets a result when 上海 is picked; receiveResult hands that code and intent
        // back to MainActivity under the intent that opened the picker, and the list reloads to
        // two titles.
        shadowOf(main).receiveResult(pick, shadowOf(city).resultCode, shadowOf(city).resultIntent)
        waitUntil { titles(main).size == 2 }
        assertEquals("上海", view<TextView>(main, R.id.textCity).text.toString())
        assertEquals(CitysDb.getId("上海"), UserModel.cityId)
    }

    @Test
    fun h4_callCustomerService() {
        val main = startMain()
        // With CALL_PHONE granted, the positive button of the confirm dialog starts ACTION_CALL to
        // tel: followed by UserModel.customPhone.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        view<android.view.View>(main, R.id.buttonPhone).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("是否拨打客服电话？", shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val call = started()
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:" + UserModel.customPhone, call.dataString)
    }

    @Test
    fun h2_networkErrorStopsSpinnerAndTells() {
        val main = startMain()
        waitUntil { titles(main).size == 2 }
        // Urls.BASE is pointed at port 1 on localhost so the refresh fails; finally restores the
        // old base even if the wait throws.
        val base = Urls.BASE
        try {
            Urls.BASE = "http://127.0.0.1:1/app/"
            home(main).onRefresh()
            waitUntil { ShadowToast.getTextOfLatestToast() == "网络请求异常！" }
        } finally {
            Urls.BASE = base
        }
        // After the failure toast, the pull-to-refresh spinner must have stopped.
        assertTrue(!view<android.support.v4.widget.SwipeRefreshLayout>(main, R.id.refreshLayout).isRefreshing)
    }

    @Test
    fun h5_h7_shortcutsOpenTheProductLists() {
        val main = startMain()
        // buttonXinche opens ProductActivity, buttonErshouche passes type extra 2, and buttonZuche
        // opens PresentActivity.
        view<android.view.View>(main, R.id.buttonXinche).performClick()
        assertEquals(ProductActivity::class.java.name, started().component!!.className)
        view<android.view.View>(main, R.id.buttonErshouche).performClick()
        assertEquals(2, started().getIntExtra("type", 0))
        view<android.view.View>(main, R.id.buttonZuche).performClick()
        assertEquals(PresentActivity::class.java.name, started().component!!.className)
    }
}

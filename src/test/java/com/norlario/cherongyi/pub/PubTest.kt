/*
 * Robolectric tests cover the shared screens: the photo viewer, the car, city, customer and image
 * pickers, the web page and the WeChat callback. Each test builds an activity with
 * Robolectric.buildActivity and drives it by clicks, synthetic touch events, editor actions or
 * direct calls to its callbacks. Outcomes are read from the result a picker sets as it finishes,
 * from started intents, toasts or the clipboard. Screens that talk to the server run signIn first.
 * Location and geocoding are faked through the shadow LocationManager and a Geocoder shadow.
 * Chained pickers are linked by hand: a started intent builds the next activity, and its result is
 * handed back with receiveResult.
 */
package com.norlario.cherongyi.pub

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.norlario.cherongyi.LegacyMediaStore
import com.norlario.cherongyi.R
import com.norlario.cherongyi.ServerTest
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.item2_customer.CustomerBean
import com.norlario.cherongyi.active.item2_customer.add.AddCustomerActivity
import com.norlario.cherongyi.active.pub.SimpleWebActivity
import com.norlario.cherongyi.active.pub.photoview.PhotoActivity
import com.norlario.cherongyi.active.pub.selectcar.CarActivity
import com.norlario.cherongyi.active.pub.selectcar.search.CarSearchActivity
import com.norlario.cherongyi.active.pub.selectcity.CityActivity
import com.norlario.cherongyi.active.pub.selectcity.CityActivity2
import com.norlario.cherongyi.active.pub.selectcustomer.SelectCustomerActivity
import com.norlario.cherongyi.active.pub.selectimage.ImageSelectActivity
import com.norlario.cherongyi.active.pub.share.WXEntryActivity
import com.norlario.cherongyi.model.CitysDb
import com.norlario.cherongyi.util.FileUtil
import com.norlario.cherongyi.view.SlideBarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.File
import java.util.Locale

/** P1–P7: the shared screens (photo viewer, car / city / customer / image pickers, web page, WeChat callback). */
@RunWith(RobolectricTestRunner::class)
class PubTest : ServerTest() {

    /** A finger tap in the middle of row [position], once the list has laid it out; [idle] runs what it posted. */
    private fun tap(list: RecyclerView, position: Int, idle: Boolean = true) {
        // The list lays its rows out on a later frame, so the row's view holder may not exist
        // right after data arrives.
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        // The row's left and top are relative to the list, and the events go to the list itself,
        // so the centre is in the list's coordinates.
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        // Down at time 0 and up 10 ms later, at the same point, is read as a short tap rather than
        // a long press or a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
        // Runs the click handler's posted work; with idle = false that work stays queued for the
        // caller to interleave other steps.
        if (idle) shadowOf(Looper.getMainLooper()).idle()
    }

    private fun search(edit: EditText, text: String) {
        edit.setText(text)
        // Fires the keyboard's search action, as pressing the search key would, so the screen's
        // editor listener starts the query.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    private fun result(activity: Activity): Intent {
        // Fails the test when the screen closes with any result code other than RESULT_OK;
        // otherwise returns the data intent it set.
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return shadowOf(activity).resultIntent
    }

    // ------------------------------------------------------------------ P1 photo viewer

    @Test
    fun p1_photoViewerTogglesBarAndSavesTheImage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val photo = Robolectric.buildActivity(PhotoActivity::class.java, Intent().putExtra("url", files("img/car.png"))).setup().get()
        val progress = photo.findViewById<View>(R.id.progress)
        // The progress view is hidden once the image has loaded, and only then is the save
        // checked.
        waitUntil { progress.visibility == View.GONE }
        val bar = photo.findViewById<View>(R.id.viewBottom)
        // The bottom bar starts hidden, and a click on the photo shows it.
        assertEquals(View.GONE, bar.visibility)
        photo.findViewById<View>(R.id.photoView).performClick()
        assertEquals(View.VISIBLE, bar.visibility)

        (bar as ViewGroup).getChildAt(0).performClick() // 保存图片
        waitUntil { ShadowToast.getTextOfLatestToast() == "图片保存成功！" }
        // Saved images go under FileUtil.basePath + "imageDownload/". listFiles()!! fails when the
        // folder was never created.
        val saved = File(FileUtil.basePath + "imageDownload/").listFiles()!!
        assertEquals(1, saved.size)
        // The saved file has the same length as the image resource in the stub server, so the
        // whole image was written.
        assertEquals(StubServer::class.java.getResourceAsStream("/stubserver/img/car.png")!!.readBytes().size.toLong(), saved[0].length())
    }

    @Test
    fun p1_saveOfAMissingOrCutImageSaysSo() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Two failing sources: an image that does not exist on the server, and a URL from cutUrl.
        for (url in listOf(files("img/none.png"), cutUrl("car.png"))) {
            // Reset on each pass, so the first pass's failure toast cannot satisfy the second
            // pass's wait.
            ShadowToast.reset()
            val photo = Robolectric.buildActivity(PhotoActivity::class.java, Intent().putExtra("url", url)).setup().get()
            // Save is clicked at once, without waiting for the image to load.
            photo.findViewById<ViewGroup>(R.id.viewBottom).getChildAt(0).performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() == "图片保存失败！" }
        }
    }

    // ------------------------------------------------------------------ P2 car picker

    /** The car picker, once its brands are listed. */
    private fun carPicker(): Pair<CarActivity, RecyclerView> {
        signIn()
        val car = Robolectric.buildActivity(CarActivity::class.java).setup().get()
        val brands = car.findViewById<RecyclerView>(R.id.recyclerBrand)
        // The brand list fills only after the server answers; a null adapter counts as empty.
        waitUntil { (brands.adapter?.itemCount ?: 0) > 0 }
        return car to brands
    }

    @Test
    fun p2_carPickerBrandSeriesModelColour() {
        val (car, brands) = carPicker()
        // Six brands under five letter headers: A 奥迪, B 宝马 本田, D 大众, F 丰田, R 日产.
        assertEquals(11, brands.adapter!!.itemCount)
        // Headers and brands share one list: A is 0, 奥迪 1, B 2, 宝马 3, 本田 4, and D 5.
        assertEquals(5, car.findViewById<SlideBarView>(R.id.slideBarView).getTitleIndex("D"))

        // Position 1 is 奥迪, the first brand after the A header.
        tap(brands, 1)
        val series = car.findViewById<RecyclerView>(R.id.recyclerSeries)
        waitUntil { series.adapter!!.itemCount == 2 }
        tap(series, 0)
        val models = car.findViewById<RecyclerView>(R.id.recyclerModel)
        waitUntil { models.adapter!!.itemCount == 2 }
        tap(models, 0)
        // Colours sit in a nested list inside the picked model's row.
        val colours = models.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.recycler)
        tap(colours, 1)

        // The picker finishes with the model's id and price, and a name that joins the model name
        // and the colour.
        val data = result(car)
        assertEquals("111", data.getStringExtra("id"))
        assertEquals("2019款 40 TFSI 时尚型 黑色", data.getStringExtra("name"))
        assertEquals("321800", data.getStringExtra("price"))
    }

    /**
     * Taps row [first], closes its [panel] (the slide-out ended) and taps row [second], all before the first tap's answer is
     * taken in: the list is laid out at once, as the next frame would, without running the looper.
     */
    private fun pickThenAnother(list: RecyclerView, first: Int, second: Int, close: () -> Unit, panel: View) {
        // The first tap's click work and its server answer are left pending here.
        tap(list, first, idle = false)
        close()
        panel.visibility = View.GONE
        // Measuring and laying out at the list's current size creates the view holder for the
        // second row without running the looper, which would deliver the first answer early.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
        tap(list, second)
        // settle is called once the second tap is sent, before the lists are checked.
        settle()
    }

    @Test
    fun p2_onlyTheLastPickedBrandAndSeriesAreListed() {
        val (car, brands) = carPicker()
        // 奥迪, then 宝马 before 奥迪's series have come: only 宝马's two are listed.
        pickThenAnother(brands, 1, 3, car::onButtonSeriesBack, car.findViewById(R.id.layoutSeries))
        val series = car.findViewById<RecyclerView>(R.id.recyclerSeries)
        assertEquals(listOf("宝马3系", "宝马X3"), (0..1).map { series.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.textName).text.toString() })
        // Exactly two rows means the late answer for 奥迪 added nothing.
        assertEquals(2, series.adapter!!.itemCount)
        // The same for 宝马3系, then 宝马X3: only X3's one model is listed.
        pickThenAnother(series, 0, 1, car::onButtonModelBack, car.findViewById(R.id.layoutModel))
        assertEquals(1, car.findViewById<RecyclerView>(R.id.recyclerModel).adapter!!.itemCount)
    }

    @Test
    fun p2_searchOpensTheFoundSeries() {
        signIn()
        val car = Robolectric.buildActivity(CarActivity::class.java).setup().get()
        car.findViewById<View>(R.id.imageRight).performClick()
        // The search screen is started for a result, which is later passed back to this picker.
        val started = shadowOf(car).nextStartedActivityForResult
        assertEquals(CarSearchActivity::class.java.name, started.intent.component!!.className)

        // Built from the very intent the picker started, so it runs as the picker launched it.
        val searchScreen = Robolectric.buildActivity(CarSearchActivity::class.java, started.intent).setup().get()
        search(searchScreen.findViewById(R.id.editSearch), "X3")
        val list = searchScreen.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter!!.itemCount == 1 }
        tap(list, 0)
        val data = result(searchScreen)
        // The search returns only the series id, not a finished pick.
        assertEquals("22", data.getStringExtra("seriesId"))

        // Handing the result back opens the series and model panels at once; the models then load
        // from the server.
        shadowOf(car).receiveResult(started.intent, Activity.RESULT_OK, data)
        assertEquals(View.VISIBLE, car.findViewById<View>(R.id.layoutSeries).visibility)
        assertEquals(View.VISIBLE, car.findViewById<View>(R.id.layoutModel).visibility)
        waitUntil { (car.findViewById<RecyclerView>(R.id.recyclerModel).adapter?.itemCount ?: 0) > 0 }
    }

    @Test
    fun p2_searchErrors() {
        signIn()
        val searchScreen = Robolectric.buildActivity(CarSearchActivity::class.java).setup().get()
        val refresh = searchScreen.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        // A pull with no query only asks for one and stops the spinner.
        refresh.isRefreshing = true
        searchScreen.onRefresh()
        waitUntil { !refresh.isRefreshing }
        // By the time the spinner stops, the toast asking for a query has already been shown.
        assertEquals("请输入搜索内容！", ShadowToast.getTextOfLatestToast())

        search(searchScreen.findViewById(R.id.editSearch), "没有这款车")
        waitUntil { ShadowToast.getTextOfLatestToast() == "无搜索结果！" }
        // A query with no match leaves the list empty and shows its own toast.
        assertEquals(0, searchScreen.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    // ------------------------------------------------------------------ P3 city picker

    @Implements(Geocoder::class)
    class ShenzhenGeocoder {
        /**
         * Replaces Geocoder.getFromLocation: whatever the coordinates, it returns one address
         * whose locality is 深圳市.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale.CHINA).apply { locality = "深圳市" })
    }

    @Test
    @Config(shadows = [ShenzhenGeocoder::class])
    fun p3_locatedCityIsReturned() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // A last known fix with a non-zero time, set on an enabled GPS provider, is what the city
        // screen gets for a location.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 22.5; longitude = 114.1; time = 1 })
        val city = Robolectric.buildActivity(CityActivity::class.java).setup().get()
        val text = city.findViewById<TextView>(R.id.textLocationCity)
        // The city is shown as 深圳, without the trailing 市 of the locality.
        waitUntil { text.text == "深圳" }
        city.findViewById<View>(R.id.buttonLocation).performClick()
        assertEquals("深圳", result(city).getStringExtra("city"))
    }

    @Test
    fun p3_noLocationSaysSo() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // No provider or fix is set, so locating fails and the screen says so in the same text
        // view.
        val city = Robolectric.buildActivity(CityActivity::class.java).setup().get()
        val text = city.findViewById<TextView>(R.id.textLocationCity)
        waitUntil { text.text == "定位失败，请检查位置服务！" }
    }

    @Test
    fun p3_fixedCityAndProvinceCity() {
        val fixed = Robolectric.buildActivity(CityActivity::class.java).setup().get()
        // The fixed city buttons return their city at once, without the province step.
        fixed.findViewById<View>(R.id.citySH).performClick()
        assertEquals("上海", result(fixed).getStringExtra("city"))

        // The city table is filled from the server as MainActivity does.
        Urls.get("info/allCitys", { CitysDb.push(it.array) }) {}
        // The province list needs the city table; an id above zero shows that 深圳 has been stored.
        waitUntil { CitysDb.getId("深圳") > 0 }
        val city = Robolectric.buildActivity(CityActivity::class.java).setup().get()
        val provinces = city.findViewById<ListView>(R.id.listView)
        // The click goes to the row index of 广东省 in the screen's provinces list.
        provinces.performItemClick(null, CityActivity.provinces.indexOf("广东省"), 0)
        val started = shadowOf(city).nextStartedActivityForResult
        val pick = Robolectric.buildActivity(CityActivity2::class.java, started.intent).setup().get()
        val cities = pick.findViewById<ListView>(R.id.listView)
        assertEquals("广州", cities.adapter.getItem(0))
        // Row 0 is 广州 and row 1 is 深圳.
        cities.performItemClick(null, 1, 1)
        val picked = result(pick)
        assertEquals("深圳", picked.getStringExtra("city"))

        // Passing the second picker's result back makes the first picker finish with the same
        // city.
        shadowOf(city).receiveResult(started.intent, Activity.RESULT_OK, picked)
        assertEquals("深圳", result(city).getStringExtra("city"))
    }

    // ------------------------------------------------------------------ P4 customer picker

    @Test
    fun p4_customerPickerSearchPickAndAdd() {
        signIn()
        val picker = Robolectric.buildActivity(SelectCustomerActivity::class.java).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.recyclerView)
        // The first page of customers has to arrive before searching starts.
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // Two quick edits, both answered: scrolling on still loads page 1 (26 customers, 20 a page).
        picker.findViewById<EditText>(R.id.editSearch).setText("1")
        picker.findViewById<EditText>(R.id.editSearch).setText("13")
        settle()
        // Row 19 is the last row of a 20-row page, and scrolling to it loads the next page, which
        // brings the count above 20.
        list.scrollToPosition(19)
        waitUntil { list.adapter!!.itemCount > 20 }

        // The right-hand text opens the add-customer screen for a result.
        picker.findViewById<View>(R.id.textRight).performClick()
        val add = shadowOf(picker).nextStartedActivityForResult
        assertEquals(AddCustomerActivity::class.java.name, add.intent.component!!.className)

        // Typing alone searches here, with no editor action needed.
        picker.findViewById<EditText>(R.id.editSearch).setText("王芳")
        waitUntil { list.adapter!!.itemCount == 1 }
        tap(list, 0)
        // The picked customer comes back as a Serializable CustomerBean under "bean".
        val bean = result(picker).getSerializableExtra("bean") as CustomerBean
        assertEquals("202", bean.id)
    }

    @Test
    fun p4_noMatchShowsTheEmptyView() {
        signIn()
        val picker = Robolectric.buildActivity(SelectCustomerActivity::class.java).setup().get()
        search(picker.findViewById(R.id.editSearch), "无此人")
        // A search with no match shows the empty view instead of the list.
        waitUntil { picker.findViewById<View>(R.id.layoutDefault).visibility == View.VISIBLE }
    }

    // ------------------------------------------------------------------ P5 image picker

    @Test
    fun p5_imagePickerReturnsAFileAndAKeptPhoto() {
        // External storage is reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // A one-byte file under DCIM gives the picker a single image to list.
        val image = File(FileUtil.getSdPath() + "DCIM/a.jpg").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1)) }

        val picker = Robolectric.buildActivity(ImageSelectActivity::class.java).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.recyclerView)
        // Two cells: the camera tile at 0 and the one image at 1.
        waitUntil { grid.adapter!!.itemCount == 2 }
        tap(grid, 1)
        assertEquals(image.absolutePath, result(picker).getStringExtra("path"))

        val media = LegacyMediaStore()
        // Registered before the camera screen is built, so the picker's insert of a new photo goes
        // to this provider, which records its path.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media)
        // The controller is kept so the activity can be destroyed at the end.
        val camera = Robolectric.buildActivity(ImageSelectActivity::class.java).setup()
        tap(camera.get().findViewById(R.id.recyclerView), 0)
        val started = shadowOf(camera.get()).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
        // The camera writes the photo where the picker asked.
        val path = media.paths.single()
        File(path).writeBytes(byteArrayOf(1))
        // The capture returns no data intent; the picker answers with the path it asked the camera
        // to write.
        shadowOf(camera.get()).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertEquals(path, result(camera.get()).getStringExtra("path"))
        camera.destroy()
        // Destroying the picker after a successful capture keeps the photo file.
        assertTrue(File(path).exists())
    }

    @Test
    fun p5_deniedPermissionClosesThePicker() {
        val picker = Robolectric.buildActivity(ImageSelectActivity::class.java).setup().get()
        val asked = shadowOf(picker).lastRequestedPermission
        // Every requested permission is answered with -1, which is PERMISSION_DENIED.
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { -1 })
        waitUntil { picker.isFinishing }
        // A denial closes the picker with RESULT_CANCELED, so callers get no path.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)
    }

    // ------------------------------------------------------------------ P6 web page, P7 WeChat callback

    @Test
    fun p6_webPageShareBoardCopiesTextAndLink() {
        val url = files("pages/banner1.html")
        val web = Robolectric.buildActivity(SimpleWebActivity::class.java,
            Intent().putExtra("name", "活动").putExtra("url", url).putExtra("share", "x")).setup().get()
        assertEquals("活动", web.findViewById<TextView>(R.id.title).text)
        // The page is loaded from the given URL unchanged.
        assertEquals(url, shadowOf(web.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl)

        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        web.findViewById<View>(R.id.textRight).performClick()
        val board = ShadowAlertDialog.getLatestAlertDialog()
        assertNotNull(board)
        shadowOf(board).clickOnItem(6) // 复制链接
        assertEquals(url, clipboard.text.toString())
        web.findViewById<View>(R.id.textRight).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5) // 复制文本
        // Copying the text gives the page name, a fixed line and the URL, separated by newlines.
        assertEquals("活动\n来自车容易的分享\n$url", clipboard.text.toString())

        // Without "share" there is no share control.
        val plain = Robolectric.buildActivity(SimpleWebActivity::class.java, Intent().putExtra("name", "协议").putExtra("url", url)).setup().get()
        // Without "share" the right-hand control has no text at all.
        assertEquals("", plain.findViewById<TextView>(R.id.textRight).text.toString())
    }

    @Test
    fun p7_weChatCallbackIsDeclaredAndStarts() {
        // Resolves by class name under the package's .wxapi path, which shows the manifest
        // declares an activity there.
        val alias = Intent().setClassName(app.packageName, app.packageName + ".wxapi.WXEntryActivity")
        assertNotNull(app.packageManager.resolveActivity(alias, 0))
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        // The callback screen finishes during setup itself.
        assertTrue(entry.isFinishing)
    }
}

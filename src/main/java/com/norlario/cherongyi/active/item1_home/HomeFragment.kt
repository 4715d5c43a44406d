/*
 * Shows a home screen with a banner carousel, a list of recommended products for the user's city,
 * and shortcut buttons to other screens. init builds the banner, the swipe-to-refresh control and
 * the list adapter. loadData then sends two network requests, refills the banner and the list in
 * place, and skips any answer that arrives after the view is gone. The first load runs from
 * onViewCreated, or from onResume when MainActivity.refreshFlag is set. The city comes from
 * UserModel and can be changed by automatic location or by the CityActivity result; both go
 * through initCity, which stores the city and reloads.
 */
package com.norlario.cherongyi.active.item1_home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView

import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.MainActivity
import com.norlario.cherongyi.active.item1_home.present.PresentActivity
import com.norlario.cherongyi.active.item1_home.present.info.PresentInfoActivity
import com.norlario.cherongyi.active.item1_home.product.ProductActivity
import com.norlario.cherongyi.active.pub.SimpleWebActivity
import com.norlario.cherongyi.active.pub.selectcity.CityActivity
import com.norlario.cherongyi.entity.Async
import com.norlario.cherongyi.entity.BannerList
import com.norlario.cherongyi.entity.CallBack
import com.norlario.cherongyi.entity.DelayTask
import com.norlario.cherongyi.entity.NetBean
import com.norlario.cherongyi.ext.requireView
import com.norlario.cherongyi.ext.glide.MyGlide
import com.norlario.cherongyi.ext.net.LocationCity
import com.norlario.cherongyi.logic.PubLogic
import com.norlario.cherongyi.model.CitysDb
import com.norlario.cherongyi.model.SysModel
import com.norlario.cherongyi.model.UserModel
import com.norlario.cherongyi.util.ColorUtil
import com.norlario.cherongyi.util.PermissionUtil
import com.norlario.cherongyi.view.AlphaImageView
import com.norlario.cherongyi.view.AlphaLinearLayout
import com.norlario.cherongyi.view.AppToast
import com.norlario.cherongyi.view.ListScrollView
import com.norlario.cherongyi.view.viewpager.GalleryBanner
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

class HomeFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener{
    /**
     * Host activity captured in onCreateView and used as the context for intents, toasts,
     * permissions and location.
     */
    private var activity:Activity?= null
    private var toast:AppToast?= null
    private var adapter:HomeAdapter?= null
    /**
     * The one list instance handed to HomeAdapter in init; loadData clears and refills it rather
     * than replacing it, and item clicks read it by position.
     */
    private var list:MutableList<HomeBean>?= null
    /**
     * Banner entries added per field, so position i in the click handler maps to the i-th image,
     * url, share and title added.
     */
    private var bannerList:BannerList? = null
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity = getActivity()
        // inflater!! throws if the framework passes null.
        return inflater!!.inflate(R.layout.home_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init must come first, since loadData writes into the bannerList, list and adapter that
        // init creates.
        init()
        // When refreshFlag is set, the load is left to onResume, which runs after this, so the
        // first display loads once rather than twice.
        if(!MainActivity.refreshFlag) loadData()
        autoLocation()
        initClick()
    }

    override fun onResume() {
        super.onResume()
        // Reapplies UserModel.city on every resume, so a city changed while this screen was hidden
        // still shows.
        initData()
        // While the flag stays set, every resume reloads; only a non-empty banner answer clears
        // it.
        if(MainActivity.refreshFlag) loadData()
    }

    private fun init(){
        toast = AppToast(activity)
        //轮播图
        bannerList = BannerList()
        // A single local entry so the carousel has something to show before the network answers.
        bannerList!!.add("file:///android_asset/default_banner.png", "file:///android_asset/web/active1.html", "", "示例应用")
        requireView().findViewById<GalleryBanner>(R.id.banner).setImageLoader(object : ImageLoader() {
            override fun displayImage(context: Context, url: Any?, imageView: ImageView) {
                // Every banner item is passed to MyGlide as its string form, whether it is an
                // asset path or a server value.
                MyGlide.display(imageView, url.toString())
            }
        })
        requireView().findViewById<GalleryBanner>(R.id.banner).setImages(bannerList!!.getImageList())
        requireView().findViewById<GalleryBanner>(R.id.banner).start()
        requireView().findViewById<GalleryBanner>(R.id.banner).setOnBannerListener(object : OnBannerListener {
            override fun OnBannerClick(i: Int) {
                startActivity(Intent(activity, SimpleWebActivity::class.java)
                        .putExtra("name", bannerList!!.getTitle(i))
                        .putExtra("url", bannerList!!.getUrl(i))
                        .putExtra("share", bannerList!!.getShare(i)))
            }
        })

        //刷新
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeColors(ColorUtil.getColor(activity, R.color.colorPrimary))
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)

        //列表
        list = ArrayList()
        adapter = HomeAdapter(activity, list)
        requireView().findViewById<ListScrollView>(R.id.listView).setAdapter(adapter)
        requireView().findViewById<ListScrollView>(R.id.listView).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                // The clicked position indexes the shared list directly to pick the product id.
                startActivity(Intent(activity, PresentInfoActivity::class.java).putExtra("productId", list!![i].productId))
            }
        })
    }

    private fun initData() {
        requireView().findViewById<TextView>(R.id.textCity)!!.setText(UserModel.city)
    }

    private fun loadData(){
        //加载轮播图
        Urls.get("img/broadcastImg") { net: NetBean ->
            // An answer that comes after the view is gone is dropped, as is an empty one.
            if(net.size()<1 || view == null) return@get
            // Clearing also removes the local default entry, so after a non-empty answer only
            // server entries remain.
            bannerList?.clear()
            for (i in 0 until net.size()) {
                val json = net.getJson(i)
                bannerList?.addImage(json.optJson("img").optString("minImgs"))
                bannerList?.addUrl(json.optString("click"))
                bannerList?.addShare(json.optJson("share").optString("minImgs"))
                bannerList?.addTitle(json.optString("title"))
            }
            requireView().findViewById<GalleryBanner>(R.id.banner).setImages(bannerList?.getImageList())
            requireView().findViewById<GalleryBanner>(R.id.banner).start()

            // Only a non-empty banner answer clears the flag; the product list request has no
            // effect on it.
            MainActivity.refreshFlag = false
        }

        //加载车辆列表/v1.1/recommend/cityId/{cityId}
        Urls.get("product/v1.1/recommend/cityId/" + UserModel.cityId,

            { net: NetBean ->
                if (view == null) return@get
                // The spinner is stopped in both the success and the failure callbacks, so a
                // refresh never stays spinning.
                requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)!!.setRefreshing(false)
                list!!.clear()
                for (i in 0 until net.size()) {
                    list!!.add(HomeBean(net.getJson(i)))
                }
                // An empty answer (size 0) empties the list and swaps the list view for the
                // default layout; any item swaps them back.
                if (list!!.isEmpty()){
                    requireView().findViewById<View>(R.id.listView).setVisibility(View.GONE)
                    requireView().findViewById<View>(R.id.layoutDefault).setVisibility(View.VISIBLE)
                }else{
                    requireView().findViewById<View>(R.id.listView).setVisibility(View.VISIBLE)
                    requireView().findViewById<View>(R.id.layoutDefault).setVisibility(View.GONE)
                }
                adapter!!.notifyDataSetChanged()
            },

            {
                if (view == null) return@get
                requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setRefreshing(false)
                // On failure the list keeps its previous content and only a toast is shown.
                toast?.show("网络请求异常！")
            })
    }

    override fun onRefresh() {
        // Waits 800 ms before reloading, then checks that the view still exists, since the
        // fragment may have been torn down meanwhile.
        object : DelayTask(800) {
            override fun run() {
                if (view?.findViewById<SwipeRefreshLayout>(R.id.refreshLayout) == null) return
                loadData()
            }
        }.start()
    }

    private fun autoLocation(){
        // Runs only while SysModel.isLocation() is true; a successful lookup sets it false, so
        // later views skip automatic location.
        if(!SysModel.isLocation()) return
        PermissionUtil.request(activity, PermissionUtil.LOCATION, object : PermissionUtil.PermissionCallback {
            override fun ok() {
                LocationCity.getCity(activity, object : LocationCity.OnCityResultListener {
                    override fun onCityResult(city: String) {
                        // The located city is applied after a further one-second delay; location
                        // and permission errors are ignored and the current city stays.
                        Async.delay(1000, object : CallBack {
                            override fun logic() {
                                SysModel.setIsLocation(false)
                                initCity(city)
                            }
                        })
                    }
                    override fun error() {
                    }
                })
            }
            override fun error() {
            }
        })
    }

    //选择城市
    companion object {
        /**
         * Request code that ties the CityActivity result back to onActivityResult.
         */
        private var CITY_CODE = 47
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CITY_CODE && resultCode == Activity.RESULT_OK) {
            val city = data!!.getStringExtra("city")
            initCity(city)
        }
    }

    internal fun initCity(cityName:String){
        var city = cityName
        var cityId = CitysDb.getId(city)
        // A name with no id (getId below zero) falls back to the pair 52 and "北京"; for example, a
        // located name missing from CitysDb ends up stored as that pair in UserModel.
        if (cityId < 0){
            cityId = 52
            city = "北京"
        }
        // UserModel is updated before loadData so the product request uses the new cityId.
        UserModel.cityId = cityId
        UserModel.city = city
        requireView().findViewById<TextView>(R.id.textCity).setText(city)
        loadData()
    }

    private fun initClick() {
        requireView().findViewById<AlphaLinearLayout>(R.id.buttonCity).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Started for a result so the chosen city comes back through onActivityResult with
                // CITY_CODE.
                startActivityForResult(Intent(activity, CityActivity::class.java), CITY_CODE)
            }
        })
        requireView().findViewById<AlphaImageView>(R.id.buttonPhone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                PubLogic.callKefu(activity!!)
            }
        })
        requireView().findViewById<AlphaLinearLayout>(R.id.buttonXinche).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startActivity(Intent(activity, ProductActivity::class.java))
            }
        })
        requireView().findViewById<AlphaLinearLayout>(R.id.buttonErshouche).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Same screen as the button above, but with a type extra of 2; the other button
                // passes no extra.
                startActivity(Intent(activity, ProductActivity::class.java).putExtra("type", 2))
            }
        })
        requireView().findViewById<AlphaLinearLayout>(R.id.buttonZuche).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startActivity(Intent(activity, PresentActivity::class.java))
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards results to PermissionUtil so the callback given in autoLocation can run.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}

/*
 * Runs a three-level car picker: a brand list grouped under letter headers, a series panel that
 * slides in over it, and a model panel that slides in over that. Each tap stores the chosen id in
 * the companion object and fetches the next level, with "/present" added to every list path when
 * the launching intent sets isPresent. Picking a model with no sub-items returns its id, name,
 * price and periods to the caller. Closing the series panel also closes the model panel.
 */
package com.norlario.cherongyi.active.pub.selectcar

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.pub.selectcar.search.CarSearchActivity
import com.norlario.cherongyi.util.WindowUtil
import com.norlario.cherongyi.view.AppToastCenter
import com.norlario.cherongyi.view.RefreshListActivity
import com.norlario.cherongyi.view.SlideBarView
import com.fennetra.json.Json
import kotlinx.android.synthetic.main.car_activity.*

class CarActivity : RefreshListActivity() {
    private lateinit var toastCenter: AppToastCenter
    private lateinit var seriesAdapter: CarSeriesAdapter
    private lateinit var modelAdapter: CarModelAdapter
    // Holds the brand beans plus the inserted letter-header beans, so its indices match the brand
    // rows and the positions passed to slideBarView.setTitle.
    private lateinit var listBrand: ArrayList<CarBrandBean>
    private lateinit var listSeries: ArrayList<CarSeriesBean>
    private lateinit var listModel: ArrayList<CarModelBean>
    private lateinit var enterAnimation: Animation //进入,返回动画
    private lateinit var backSeriesAnimation: Animation
    private lateinit var backModelAnimation: Animation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtil.topBarAlpha(activity)
        setContentView(R.layout.car_activity)
        instance = this

        // Falls back to "" if reading the extra throws. After this, carType is non-null, which
        // ok() relies on.
        carType = try {
            if (intent.getBooleanExtra("isPresent", false)) {
                "/present"
            } else {
                ""
            }
        } catch (e: Exception) {
            ""
        }

        listBrand = ArrayList()
        // listBrand must exist before init(), because the brand click listener indexes into it.
        initList(true, listBrand, recyclerBrand, refreshLayout)

        init()

        loadData()

        initClick()
    }

    private fun init() {
        // The companion values outlive any one activity, so a selection left by an earlier
        // instance is cleared here.
        selectBrandId = null
        selectSeriesId = null

        toastCenter = AppToastCenter(this)

        titleView.setRightImageListener {
            startActivityForResult(Intent(activity, CarSearchActivity::class.java), 0)
            WindowUtil.transQuick(activity)
        }

        recyclerBrand.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val bean = listBrand[position]
                // A tap opens the series panel only when it is closed and the row is not a letter
                // header. While the panel is still visible, including during its slide-out, any
                // brand tap closes it instead.
                if (layoutSeries.visibility == View.GONE && !bean.isChar) {
                    selectBrand(bean.id!!)
                } else if (layoutSeries.visibility != View.GONE) {
                    onButtonSeriesBack()
                }
            }
        })

        slideBarView.setOnLetterChangedListener(object : SlideBarView.OnLetterChangedListener {
            override fun onChanged(letter: String, position: Int) {
                toastCenter.show(letter)

                // Returns the position recorded by setTitle in loadData, or null when no brand
                // starts with that letter.
                val p = slideBarView.getTitleIndex(letter)
                if (p != null) {
                    recyclerBrand.scrollToPosition(p)
                    val mLayoutManager = recyclerBrand.getLayoutManager() as LinearLayoutManager
                    // scrollToPosition alone only makes the row visible. The offset of 0 pins the
                    // header row to the top of the list.
                    mLayoutManager.scrollToPositionWithOffset(p, 0)
                }
            }
        })

        recyclerSeries.layoutManager = LinearLayoutManager(activity)
        listSeries = ArrayList()
        seriesAdapter = CarSeriesAdapter(listSeries)
        recyclerSeries.adapter = seriesAdapter

        recyclerSeries.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val bean = listSeries[position]
                // With the model panel open, a series tap closes that panel instead of picking a
                // new series.
                if (layoutModel.visibility == View.GONE) {
                    selectSeries(bean.id!!)
                } else {
                    onButtonModelBack()
                }
            }
        })

        recyclerModel.layoutManager = LinearLayoutManager(activity)
        recyclerModel.itemAnimator = DefaultItemAnimator()
        listModel = ArrayList()
        modelAdapter = CarModelAdapter(this, listModel)
        recyclerModel.adapter = modelAdapter

        recyclerModel.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val bean = listModel[position]
                // A model with sub-items expands or collapses in place and redraws only its own
                // row. Only a model without sub-items finishes the pick.
                if (bean.list.size > 0) {
                    bean.changeOpen()
                    modelAdapter.notifyItemChanged(position)
                } else {
                    ok(bean)
                }
            }
        })

        // Slides the view in from one full width to the right (x from 100% to 0%) over 350 ms.
        // Both panels share this animation.
        enterAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f)
        enterAnimation.duration = 350

        // Slides the series panel out to the right. The panel stays VISIBLE until the animation
        // ends, and onAnimationEnd hides it.
        backSeriesAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f)
        backSeriesAnimation.duration = 400
        backSeriesAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                layoutSeries.visibility = View.GONE
            }
        })

        backModelAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f)
        backModelAnimation.duration = 400
        backModelAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                layoutModel.visibility = View.GONE
            }
        })
    }

    private fun selectBrand(brandId: String) {
        selectBrandId = brandId
        // Redraws the brand list so its adapter can read the new selectBrandId. seriesAdapter and
        // modelAdapter are notified the same way in selectSeries and onButtonModelBack.
        adapter.notifyDataSetChanged()

        layoutSeries.visibility = View.VISIBLE
        layoutSeries.startAnimation(enterAnimation)
        loadSeries()
    }

    private fun selectSeries(seriesId: String) {
        selectSeriesId = seriesId
        seriesAdapter.notifyDataSetChanged()

        layoutModel.visibility = View.VISIBLE
        layoutModel.startAnimation(enterAnimation)
        loadModel()
    }

    fun ok(modelBean: CarModelBean) {
        // In present mode, periods are fetched from the server before returning. Otherwise the
        // result is built at once from the bean's stored periods.
        if (carType!!.isNotEmpty()) {
            getCarPeriods(modelBean)
        } else {
            setResult(Activity.RESULT_OK, Intent()
                    .putExtra("id", modelBean.id)
                    .putExtra("name", modelBean.nameAndColor)
                    .putExtra("price", modelBean.price)
                    .putExtra("periods", modelBean.periods.toString()))
            finish()
        }
    }

    private fun getCarPeriods(modelBean: CarModelBean) {
        Urls.get("info/periods/" + modelBean.id, toast, {
            if (it.flag) {
                modelBean.periods = it.getArray("periods")
                setResult(Activity.RESULT_OK, Intent()
                        .putExtra("id", modelBean.id)
                        .putExtra("name", modelBean.nameAndColor)
                        .putExtra("price", modelBean.price)
                        .putExtra("periods", modelBean.periods.toString()))
                finish()
            } else {
                // On a failed flag the activity stays open and shows the server message.
                toast.show(it.msg)
            }
        })
    }

    override fun loadData() {
        Urls.get("car/carBrands$carType", {
            loadOk(it.array)

            // Inserts a header bean before each run of brands that share a letter. Example:
            // [Audi(A), Acura(A), BMW(B)] becomes [A, Audi, Acura, B, BMW]. setTitle records A at
            // 0 and B at 3. The extra i++ steps over the new header so it is never compared.
            var head = ""
            var i = 0
            while (i < listBrand.size) {
                val bean = listBrand[i]
                if (bean.char != head) {
                    head = bean.char!!
                    listBrand.add(i, CarBrandBean(head))
                    slideBarView.setTitle(head, i)
                    i++
                }
                i++
            }
            adapter.notifyDataSetChanged()
        }) {
            loadError()
            // The brand list has no other error handling besides loadError.
            toast.show("网络请求异常！")
        }
    }

    private fun loadSeries() {
        // Clears the old brand's series before the request, so the panel never shows stale rows
        // while it loads.
        listSeries.clear()
        seriesAdapter.notifyDataSetChanged()
        val brandId = selectBrandId
        Urls.get("car/carSeries$carType/$brandId", {
            // An answer for a brand that is no longer selected is dropped.
            if (brandId != selectBrandId) return@get
            var i = 0
            while (i < it.size()) {
                listSeries.add(CarSeriesBean(it.getJson(i)))
                i++
            }
            seriesAdapter.notifyDataSetChanged()
        }) {
            toast.show("网络请求异常！")
            // A failed load closes the series panel, which also closes any open model panel.
            onButtonSeriesBack()
        }
    }

    private fun loadModel() {
        // The model list is cleared for the same reason as in loadSeries.
        listModel.clear()
        modelAdapter.notifyDataSetChanged()
        val seriesId = selectSeriesId
        Urls.get("car/carModels$carType/$seriesId", {
            // An answer for a series that is no longer selected is dropped.
            if (seriesId != selectSeriesId) return@get
            var i = 0
            while (i < it.size()) {
                listModel.add(CarModelBean(it.getJson(i)))
                i++
            }
            modelAdapter.notifyDataSetChanged()
        }) {
            toast.show("网络请求异常！")
            onButtonModelBack()
        }
    }

    // A base-class hook that turns each brand JSON into a CarBrandBean.
    override fun getBean(json: Json): Any {
        return CarBrandBean(json)
    }

    @Suppress("UNCHECKED_CAST")
    override fun getAdapter(list: ArrayList<*>): BaseQuickAdapter<*, *> {
        // The cast holds because the list passed to initList is listBrand.
        return CarBrandAdapter(list as List<CarBrandBean>)
    }

    private fun initClick() {
        buttonSeriesBack.setOnClickListener { v -> onButtonSeriesBack() }

        buttonModelBack.setOnClickListener { v -> onButtonModelBack() }
    }

    // Clears the brand selection and slides the series panel out. It then calls onButtonModelBack,
    // which only acts if a series is still selected.
    fun onButtonSeriesBack() {
        selectBrandId = null
        adapter.notifyDataSetChanged()
        layoutSeries.startAnimation(backSeriesAnimation)
        onButtonModelBack()
    }

    fun onButtonModelBack() {
        // The null check keeps the model panel from playing a slide-out animation when it was
        // never opened.
        if (selectSeriesId != null) {
            selectSeriesId = null
            seriesAdapter.notifyDataSetChanged()
            layoutModel.startAnimation(backModelAnimation)
        }
    }

    override fun onBackPressed() {
        // Back first closes the open series panel, and with it any model panel. Only when no panel
        // is open does it leave the activity.
        if (layoutSeries.visibility == View.VISIBLE) {
            onButtonSeriesBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK, whatever the request code, is read as a search hit. Both panels open in
        // order: the brand first, then the series.
        if (resultCode == Activity.RESULT_OK) {
            val brandId = data!!.getStringExtra("brandId")
            selectBrand(brandId)

            val seriesId = data.getStringExtra("seriesId")
            selectSeries(seriesId)
        }
    }

    // Static state shared across instances. selectBrandId and selectSeriesId are the current
    // selection. instance points to the latest created activity.
    companion object {
        var carType: String? = null
        var instance: CarActivity? = null
        var selectBrandId: String? = null
        var selectSeriesId: String? = null
    }
}

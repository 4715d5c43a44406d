/*
 * Shows an order's customer data as a read-only page built from a server response. onCreate sets
 * the layout and hands loadData to Async.delay. loadData requests the data for orderId and, on
 * success, passes the returned array to initList. initList adds one titled section per array entry
 * and chooses a row builder for each attribute by its numeric type. The builders share the
 * inflater field that initList sets first, so they depend on running after it. Images open full
 * screen in PhotoActivity, and text values appear in disabled edit fields.
 */
package com.norlario.cherongyi.active.item3_order.info

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.BaseActivity
import com.norlario.cherongyi.active.enter.verify.AddImageBean
import com.norlario.cherongyi.active.enter.verify.AddImageLargeAdapter
import com.norlario.cherongyi.active.pub.photoview.PhotoActivity
import com.norlario.cherongyi.entity.Async
import com.norlario.cherongyi.entity.CallBack
import com.norlario.cherongyi.ext.glide.MyGlide
import com.norlario.cherongyi.util.LogUtil
import com.norlario.cherongyi.util.WindowUtil
import com.fennetra.json.Json
import com.fennetra.json.JsonArray

/**
 * 客户鉴定
 */
class OrderCustomerInfoActivity : BaseActivity() {

    /**
     * Read from the launching intent's "orderId" extra and used only to build the request path.
     */
    private var orderId: String? = null

    /**
     * Assigned at the start of initList; every initN method dereferences it with !!, so they only
     * work when called from initList.
     */
    private var inflater: LayoutInflater? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtil.topBarAlpha(activity)
        setContentView(R.layout.order_customer_info_activity)
        orderId = intent.getStringExtra("orderId")
        Async.delay(object : CallBack {
            override fun logic() {
                loadData()
            }
        })

    }

    private fun loadData() {
        val url = "order/orderData/orderId/${orderId}"
        // Only a response whose flag is true reaches initList; otherwise no sections are added to
        // the page.
        Urls.get(url, toast, progress) { netBean ->
            if (netBean.flag) {
                initList(netBean.array)
            }
        }
    }

    private fun initList(array: JsonArray) {
        inflater = layoutInflater
        val size = array.length()
        for (i in 0 until size) {
            val json = array.optJson(i)
            // Inflated without a parent, so it is attached explicitly to layoutContent, and this
            // section's attribute rows are appended to it.
            val layoutParent = inflater!!.inflate(R.layout.improve_verify_parent, null) as ViewGroup
            layoutParent.findViewById<TextView>(R.id.textTitle).setText(json.optString("title"))
            findViewById<LinearLayout>(R.id.layoutContent).addView(layoutParent)

            val dataAttrs = json.optArray("dataAttrs")
            val dataAttrsSize = dataAttrs.length()
            for (k in 0 until dataAttrsSize) {
                val jsonValue = dataAttrs.optJson(k)
                LogUtil.d(jsonValue)
                // Unlisted type values add no row. For example, types 4 and 5 both get an
                // editable-looking text row through init4, while type 7 is skipped.
                when (jsonValue.optInt("type")) {
                    1 -> init1(layoutParent, jsonValue)
                    2 -> init2(layoutParent, jsonValue)
                    3 -> init3(layoutParent, jsonValue)
                    4, 5 -> init4(layoutParent, jsonValue)//(非)必须填写、输入
                }
            }
        }

    }

    /**
     * Expects the layout's first child to be an ImageView, with at least four children. Children 1
     * to 3 are hidden and the layout is made unclickable, so only a tap on the image itself opens
     * the photo viewer.
     */
    private fun initImage(layout: ViewGroup, url: String) {
        val image0: ImageView = layout.getChildAt(0) as ImageView
        layout.isClickable = false
        layout.getChildAt(1).visibility = View.GONE
        layout.getChildAt(2).visibility = View.GONE
        layout.getChildAt(3).visibility = View.GONE
        MyGlide.display(image0, url,R.drawable.gray_corner_bg)
        image0.setOnClickListener {
            startActivity(Intent(activity, PhotoActivity::class.java).putExtra("url", url))
            WindowUtil.transScaleIn(activity)
        }
    }

    private fun init1(parent: ViewGroup, json: Json) {
        val view = inflater!!.inflate(R.layout.improve_verify_item_1, null)
        view.findViewById<TextView>(R.id.textTitle).setText(json.optString("title"))
        view.findViewById<View>(R.id.buttonQuestion).visibility = View.GONE
        // maxImgs is a comma-separated list of image URLs.
        val imagesStr = json.optJson("imgs").optString("maxImgs")
        val images = imagesStr.split(",")
        // Both slots are filled only when there are at least two pieces, and anything after the
        // second is ignored. For example, "a,b,c" shows a and b, while a single URL with no comma
        // fills neither slot.
        if (images.size > 1) {
            val layout1: ViewGroup = view.findViewById(R.id.buttonLayout1)
            initImage(layout1, images[0])

            val layout2: ViewGroup = view.findViewById(R.id.buttonLayout2)
            initImage(layout2, images[1])
        }
        parent.addView(view)
    }

    private fun init2(parent: ViewGroup, json: Json) {
        val layout = inflater!!.inflate(R.layout.improve_verify_item_2, null) as ViewGroup

        layout.findViewById<TextView>(R.id.textTitle).setText(json.optString("title"))
        layout.findViewById<View>(R.id.buttonQuestion).visibility = View.GONE

        val imageLayout: ViewGroup = layout.findViewById(R.id.buttonLayout)

        val imagesStr = json.optJson("imgs").optString("maxImgs")
        // The whole maxImgs string is used as one URL and is not split on commas.
        initImage(imageLayout, imagesStr)
        parent.addView(layout)
    }

    private fun init3(parent: ViewGroup, json: Json) {
        val view = inflater!!.inflate(R.layout.improve_verify_item_3, null) as ViewGroup
        view.findViewById<TextView>(R.id.textTitle).setText(json.optString("title"))
        val recycleView: RecyclerView = view.findViewById(R.id.recyclerView)

        view.findViewById<View>(R.id.buttonQuestion).visibility = View.GONE

        val images = ArrayList<AddImageBean>()
        val imagesStr = json.optJson("imgs").optString("maxImgs")
        // Each comma-separated piece becomes one grid cell, and the grid shows four cells per row.
        val imgs = imagesStr.split(",")
        for (url in imgs){
            images.add(AddImageBean(url))
        }
        recycleView.adapter = AddImageLargeAdapter(images)
        recycleView.layoutManager = GridLayoutManager(this, 4)
        recycleView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The position indexes the same list that was given to the adapter, so the tapped
                // cell and the opened URL match.
                startActivity(Intent(activity, PhotoActivity::class.java).putExtra("url", images[position].imageUrl))
                WindowUtil.transScaleIn(activity)
            }
        })
        parent.addView(view)
    }

    private fun init4(parent: ViewGroup, json: Json) {
        val layout = inflater!!.inflate(R.layout.improve_verify_item_4, null) as ViewGroup
        layout.findViewById<TextView>(R.id.textTitle).setText(json.optString("title"))

        val editText: EditText = layout.findViewById(R.id.editText)
        // Disabled so that the value is only displayed and cannot be edited.
        editText.isEnabled = false
        editText.setText(json.optString("value"))
        parent.addView(layout)
    }

}

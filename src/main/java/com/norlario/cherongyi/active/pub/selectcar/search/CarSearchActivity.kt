/*
 * Lets the user search car series by typed text and hands the chosen row's brandId and seriesId
 * back to the calling screen. A keyboard search action calls loadData, which sends a GET built
 * from CarActivity.carType and the query, passes the response array to the base class's loadOk and
 * warns when nothing matched. The same list object given to initList is read by position when a
 * row is tapped, after which the screen finishes with RESULT_OK.
 */
package com.norlario.cherongyi.active.pub.selectcar.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.pub.selectcar.CarActivity
import com.norlario.cherongyi.util.LogUtil
import com.norlario.cherongyi.util.WindowUtil
import com.norlario.cherongyi.view.RefreshListActivity
import com.fennetra.json.Json
import kotlinx.android.synthetic.main.car_search_activity.*

class CarSearchActivity : RefreshListActivity() {

    // Passed to initList in onCreate; loadData's empty check and the row click handler both read
    // it.
    private var list: ArrayList<CarSearchBean>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置顶部栏
        WindowUtil.topBarAlpha(activity)
        setContentView(R.layout.car_search_activity)
        //初始化列表
        list = ArrayList()
        initList(false, list, recyclerView, refreshLayout)
        //初始化
        init()
        //初始化点击
        initClick()
    }

    /**
     * 初始化
     */
    private fun init() {
        editSearch.requestFocus()
        // Only the keyboard's search action starts a load; any other action returns false, so the
        // default handling still runs.
        editSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                loadData()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                // Position i indexes straight into list, so rows must stay in list order.
                val bean = list!![i]
                setResult(Activity.RESULT_OK, Intent()
                        .putExtra("brandId", bean.brandId)
                        .putExtra("seriesId", bean.seriesId)
                )
                finish()
            }
        })
    }

    override fun loadData() {
        // With no query text, only a prompt is shown, the spinner stops and no request goes out.
        if (editSearch.text.isEmpty()) {
            loadError()
            toast.show("请输入搜索内容！")
            return
        }
        LogUtil.d("car/search${CarActivity.carType}/${editSearch.text}")
        // carType is appended to "car/search" with no separator and the query text becomes the
        // last path segment; a carType of 2 and text "abc" give "car/search2/abc".
        Urls.get("car/search${CarActivity.carType}/${editSearch.text}", {
            loadOk(it.array)
            // This check follows loadOk, so it sees the new results rather than the previous ones.
            if (list!!.isEmpty()) toast.show("无搜索结果！")
        }, {
            loadError()
            toast.show("网络请求异常！")
        })
    }

    override fun getBean(json: Json): Any = CarSearchBean(json)

    @Suppress("UNCHECKED_CAST")
    override fun getAdapter(list: ArrayList<*>): BaseQuickAdapter<*, *> = CarSearchAdapter(list as List<CarSearchBean>)

    /**
     * 初始化点击
     */
    private fun initClick() {
        buttonCancel.setOnClickListener {
            // finish is called first, then WindowUtil.transQuick runs for the closing screen.
            finish()
            WindowUtil.transQuick(activity)
        }
    }
}

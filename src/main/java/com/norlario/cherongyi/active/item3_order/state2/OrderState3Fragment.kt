/*
 * Shows a paged, pull-to-refresh list of orders fetched from "order/v1.1/status/3", built on
 * RecyclerListFragment's initList, loadOk and loadError. onViewCreated registers the fragment as
 * the static instance, creates the shared list and wires the RecyclerView. onResume loads the
 * first page when there is no adapter yet or MainActivity.refreshFlag is set. Row taps open the
 * order, and child-view taps go to OrderFragment.onItemButton with the same list and adapter.
 */
package com.norlario.cherongyi.active.item3_order.state2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.MainActivity
import com.norlario.cherongyi.active.item3_order.OrderFragment
import com.norlario.cherongyi.active.item3_order.OrderStateAdapter
import com.norlario.cherongyi.active.item3_order.OrderStateBean
import com.norlario.cherongyi.entity.MapBuilder
import com.norlario.cherongyi.view.AppProgress
import com.norlario.cherongyi.view.AppToast
import com.norlario.cherongyi.view.RecyclerListFragment
import com.fennetra.json.Json
import kotlinx.android.synthetic.main.order_state_fragment.*

class OrderState3Fragment : RecyclerListFragment() {
    private var toast: AppToast? = null
    private var progress: AppProgress? = null
    private var list: ArrayList<OrderStateBean>? = null
    // Zero-based page index that loadData sends as pageNum; it is reset on refresh and advanced
    // after each successful response.
    private var page = 0

    companion object {
        /**
         * Holds the last fragment whose view was created, so other code can reload it through
         * refresh(); refresh ignores any exception thrown by loadData.
         */
        private var instance: OrderState3Fragment? = null

        fun refresh() {
            try {
                instance?.loadData(true)
            } catch (e: Exception) {}
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.order_state_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        instance = this
        // The same list object is handed to initList and read by the click listeners, so a click
        // position indexes straight into it.
        list = ArrayList()
        initList(true, list, recyclerView, refreshLayout)
        init()
    }

    override fun onResume() {
        super.onResume()
        // The first resume has no adapter yet, so it always triggers a page-0 load.
        if (MainActivity.refreshFlag || adapter == null)
            loadData(true)
    }

    private fun init() {
        toast = AppToast(activity)
        progress = AppProgress(activity)

        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                OrderFragment.jump(activity!!, list!![i])
            }
        })
        recyclerView.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun onSimpleItemChildClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                OrderFragment.onItemButton(activity!!, list!!, i, view, adapter!!, layoutDefault)
            }
        })
    }

    override fun loadData(isRefresh: Boolean) {
        if (isRefresh)
            page = 0
        // Example: after two successful loads page is 2, so a non-refresh call asks for pageNum 2
        // with SIZE rows; a refresh asks for page 0 again.
        val map = MapBuilder().add("pageNum", page).add("pageSize", SIZE)
        Urls.postMap("order/v1.1/status/3", map, {
            // An answer that comes after the view is gone is dropped.
            if (view == null) return@postMap
            refreshLayout.isRefreshing = false
            loadOk(isRefresh, it.array)
            // After loading, the placeholder layout is visible only when the list holds no orders.
            layoutDefault.visibility = if (list!!.isEmpty()) View.VISIBLE else View.GONE
            // Page advances only on success, so after a failed request the next load asks for the
            // same page again.
            page++
        }, {
            loadError(isRefresh)
            toast!!.show("网络请求异常！")
        })
    }


    override fun getBean(json: Json): Any =
            OrderStateBean(json)

    override fun getAdapter(list: ArrayList<*>): BaseQuickAdapter<*, *> {
        return OrderStateAdapter(list as List<OrderStateBean>)
    }
}

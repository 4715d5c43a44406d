/*
 * Shows a paged list of orders with pull-to-refresh, loaded from the order/v1.1/status/2 endpoint.
 * Once the view exists, the fragment stores itself in the static instance and creates the backing
 * list. initList hands that list, the RecyclerView and the SwipeRefreshLayout to the
 * RecyclerListFragment base. Tap listeners are then attached. Each loadData call posts page and
 * SIZE and passes the answer's array to loadOk, and the base class is given getBean and getAdapter
 * as its hooks.
 */
package com.norlario.cherongyi.active.item3_order.state2

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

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
import com.norlario.cherongyi.ext.requireView
import com.fennetra.json.Json

class OrderState2Fragment : RecyclerListFragment() {

    companion object {
        /**
         * Points at the fragment whose view was created last. It is null until then, and refresh()
         * is a no-op while it is null.
         */
        private var instance: OrderState2Fragment? = null
        fun refresh() {
            // Exceptions from starting the reload are discarded, so refresh() never throws to its
            // caller. An answer that comes after the view is gone is dropped in loadData.
            try {
                instance?.loadData(true)
            }
            catch (e: Exception) {
            }
        }
    }

    private var list: ArrayList<OrderStateBean>? = null
    private var toast: AppToast? = null
    private var progress: AppProgress? = null
    /**
     * Zero-based page index sent as pageNum. A refresh resets it to 0, and it grows by one per
     * successful answer.
     */
    private var page = 0

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.order_state_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        instance = this
        list = ArrayList()
        initList(true, list, requireView().findViewById(R.id.recyclerView) as RecyclerView, requireView().findViewById(R.id.refreshLayout) as SwipeRefreshLayout)
        init()
    }

    override fun onResume() {
        super.onResume()
        // The first resume, with adapter still null, loads page 0. Later resumes reload only when
        // MainActivity.refreshFlag is true.
        if (MainActivity.refreshFlag || adapter == null)
            loadData(true)
    }

    private fun init() {
        toast = AppToast(activity)
        progress = AppProgress(activity)
        (requireView().findViewById(R.id.recyclerView) as RecyclerView).addOnItemTouchListener(object : OnItemClickListener() {
            // The tapped position is used directly as an index into list, so the adapter rows and
            // list must stay aligned.
            override fun onSimpleItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) = OrderFragment.jump(activity!!, list!![i])
        })
        (requireView().findViewById(R.id.recyclerView) as RecyclerView).addOnItemTouchListener(object : OnItemChildClickListener() {
            // A tap on a child view inside a row passes the list, position, tapped view, adapter
            // and empty-state layout to OrderFragment.onItemButton.
            override fun onSimpleItemChildClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) = OrderFragment.onItemButton(activity!!, list!!, i, view, adapter!!, requireView().findViewById(R.id.layoutDefault) as LinearLayout)
        })
    }

    override fun loadData(isRefresh: Boolean) {
        if (isRefresh)
            page = 0
        // Example: after a refresh the request carries pageNum 0 and pageSize SIZE. On success
        // page becomes 1, and the next non-refresh call requests pageNum 1.
        Urls.postMap("order/v1.1/status/2",
                MapBuilder()
                        .add("pageNum", page)
                        .add("pageSize", SIZE),
                {
                    // An answer that comes after the view is gone is dropped.
                    if (view == null) return@postMap
                    (requireView().findViewById(R.id.refreshLayout) as SwipeRefreshLayout).isRefreshing = false
                    loadOk(isRefresh, it.array)
                    (requireView().findViewById(R.id.layoutDefault) as LinearLayout).visibility = if (list!!.isEmpty()) View.VISIBLE else View.GONE
                    page++
                },
                {
                    // On failure page keeps its value, so a retry requests the same page.
                    loadError(isRefresh)
                    toast?.show("网络请求异常！")
                })
    }

    override fun getBean(json: Json): Any = OrderStateBean(json)
    /**
     * The cast is unchecked, so the list given here must hold only OrderStateBean items.
     */
    override fun getAdapter(list: ArrayList<*>): BaseQuickAdapter<*, *> = OrderStateAdapter(list as MutableList<OrderStateBean>)

}

/*
 * Pages through the orders of status 0 from the server into a recycler list, relying on
 * RecyclerListFragment's initList, loadOk and loadError for list handling. onViewCreated stores
 * the fragment in the companion, creates the list, and then init wires taps on an item to
 * OrderFragment.jump and taps on an item's child views to OrderFragment.onItemButton. loadData
 * posts pageNum and pageSize, then toggles the empty placeholder and advances the page. onResume
 * reloads when MainActivity.refreshFlag is set or no adapter exists yet, and the companion refresh
 * lets other code reload the most recently created instance.
 */
package com.norlario.cherongyi.active.item3_order.state0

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
import com.fennetra.json.Json

class OrderState0Fragment : RecyclerListFragment() {
    private var list: ArrayList<OrderStateBean>? = null
    private var page: Int = 0
    private var toast: AppToast? = null
    private var progress: AppProgress? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater!!.inflate(R.layout.order_state_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The companion keeps the most recently created fragment so that refresh() can reload it
        // from elsewhere.
        instance = this
        list = ArrayList()
        initList(true, list, getView()!!.findViewById(R.id.recyclerView), getView()!!.findViewById(R.id.refreshLayout))
        init()
    }

    override fun onResume() {
        super.onResume()
        // This code never clears refreshFlag, so each resume reloads from page 0 until other code
        // resets it.
        if (MainActivity.refreshFlag || adapter == null) {
            loadData(true)
        }
    }

    private fun init() {
        toast = AppToast(activity)
        progress = AppProgress(activity)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                OrderFragment.jump(activity!!, list!![position])
            }
        })
        view!!.findViewById<RecyclerView>(R.id.recyclerView).addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun onSimpleItemChildClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val layoutDefault = this@OrderState0Fragment.view!!.findViewById<LinearLayout>(R.id.layoutDefault)
                // The whole list, the adapter and the placeholder layout are handed over so that
                // onItemButton can act on the tapped row and on the empty state.
                OrderFragment.onItemButton(activity!!, list!!, position, view, adapter!!, layoutDefault)
            }
        })
    }


    override fun loadData(isRefresh: Boolean) {
        // A refresh restarts at page 0: it sends pageNum 0, success sets page to 1, and the next
        // load-more sends pageNum 1.
        if (isRefresh) {
            page = 0
        }
        val map = MapBuilder().add("pageNum", page).add("pageSize", SIZE)
        Urls.postMap("order/v1.1/status/0", map, { net ->
            // An answer that comes after the view is gone is dropped.
            if (view == null) return@postMap
            view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
            loadOk(isRefresh, net.array)
            // The placeholder is shown only when the list is still empty after loadOk has applied
            // the answer.
            view!!.findViewById<LinearLayout>(R.id.layoutDefault).visibility = if (list!!.isNotEmpty()) View.GONE else View.VISIBLE
            // The page advances only on a successful answer, so a failed load-more asks for the
            // same page again.
            page++
        }, {
            loadError(isRefresh)
            toast!!.show("网络请求异常！")
        })
    }

    /**
     * The base class calls this to turn each JSON element of the answer into a list item.
     */
    override fun getBean(json: Json): Any {
        return OrderStateBean(json)
    }

    @Suppress("UNCHECKED_CAST")
    override fun getAdapter(list: ArrayList<*>): BaseQuickAdapter<*, *> {
        // The unchecked cast holds because getBean is the source of the items and creates only
        // OrderStateBean objects.
        return OrderStateAdapter(list as List<OrderStateBean>)
    }

    companion object {
        private var instance: OrderState0Fragment? = null

        fun refresh() {
            // Any exception thrown while reloading is swallowed, so callers of refresh never see a
            // failure.
            try {
                if (instance != null) {
                    instance!!.loadData(true)
                }
            } catch (e: Exception) {
            }
        }
    }


}

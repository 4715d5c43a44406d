/*
 * Lists the user's bank cards through the RefreshListActivity template. onCreate wires the list
 * and views, and then loadData fills them. getBean turns each JSON item into a BankcardBean, and
 * getAdapter supplies a BankcardAdapter to render the rows.
 */
package com.norlario.cherongyi.active.item4_mine.bankcard

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.norlario.cherongyi.R
import com.norlario.cherongyi.util.WindowUtil
import com.norlario.cherongyi.view.RefreshListActivity
import com.fennetra.json.Json
import com.fennetra.json.JsonArray

import java.util.ArrayList

/**银行卡
 */
class BankcardActivity : RefreshListActivity() {
    private var list: ArrayList<BankcardBean>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtil.topBarTextBlack(activity)
        setContentView(R.layout.bankcard_activity)
        list = ArrayList()
        // The same list object is handed to initList, so the later add and notifyDataSetChanged in
        // loadData act on the adapter's data.
        initList(false, list, findViewById<RecyclerView>(R.id.recyclerView), findViewById<SwipeRefreshLayout>(R.id.refreshLayout))
        loadData()
    }

    override fun loadData() {
        val array = JsonArray()
        // The range 0..8 is inclusive, so loadOk receives nine empty Json objects and not data
        // from a request.
        for (i in 0..8) {
            array.put(Json())
        }
        loadOk(array)
        // The type-1 "add card" entry is added after loadOk, so it comes after any rows already
        // placed in list.
        list?.add(BankcardBean())
        adapter.notifyDataSetChanged()
    }

    override fun getBean(json: Json): Any {
        return BankcardBean(json)
    }

    override fun getAdapter(list: ArrayList<*>): BaseQuickAdapter<*, *> {
        return BankcardAdapter(list)
    }
}

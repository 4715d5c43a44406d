/*
 * Lists car brands, grouped under letter headers, with an alphabet slide bar to jump between them.
 * loadData fetches car/carBrands and hands the array to loadOk. It then inserts a header bean
 * before each change of initial and records each header's position on the slide bar. Touching a
 * letter looks up that recorded position and scrolls the RecyclerView so the header sits at the
 * top.
 */
package com.norlario.cherongyi.active.item4_mine.cardealer

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.util.WindowUtil
import com.norlario.cherongyi.view.AppToastCenter
import com.norlario.cherongyi.view.RefreshListActivity
import com.norlario.cherongyi.view.SlideBarView
import com.fennetra.json.Json

import java.util.ArrayList

/**车商
 */
class CarDealerActivity : RefreshListActivity() {
    private var list: ArrayList<CarDealerBean>? = null
    private var toastCenter: AppToastCenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtil.topBarTextBlack(activity)
        setContentView(R.layout.car_dealer_activity)
        list = ArrayList()
        initList(true, list, findViewById<RecyclerView>(R.id.recyclerView), findViewById<SwipeRefreshLayout>(R.id.refreshLayout))
        init()
        loadData()
    }

    private fun init() {
        toastCenter = AppToastCenter(activity)
        findViewById<SlideBarView>(R.id.slideBarView).setOnLetterChangedListener(object : SlideBarView.OnLetterChangedListener {
            override fun onChanged(letter: String?, index: Int) {
                toastCenter?.show(letter)
                // Returns null for a letter that setTitle never registered in loadData. In that
                // case no scroll happens.
                val position = findViewById<SlideBarView>(R.id.slideBarView).getTitleIndex(letter)
                if (position != null) {
                    findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(position)
                    // The cast assumes a LinearLayoutManager. scrollToPositionWithOffset with
                    // offset 0 pins the header to the top, whereas scrollToPosition only brings it
                    // into view.
                    val mLayoutManager = findViewById<RecyclerView>(R.id.recyclerView).layoutManager
                    (mLayoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
                }
            }
        })
    }

    override fun loadData() {
        Urls.get("car/carBrands", {
            loadOk(it.array)
            // insert a letter header before each new initial and register it with the slide bar
            var tag = ""
            // Example: with initials A, A, B, the loop inserts an A header at 0 and a B header at
            // 3, giving the list hA, A, A, hB, B. If an initial reappears after a different one,
            // it gets a second header and setTitle is called again.
            var index = 0
            while (index < list!!.size) {
                val bean = list!![index]
                val letter = bean.char
                if (letter != tag) {
                    tag = letter
                    list!!.add(index, CarDealerBean(tag))
                    findViewById<SlideBarView>(R.id.slideBarView).setTitle(tag, index)
                    // The inserted header pushed the current bean to index+1. This extra step,
                    // together with the one below, moves past both the header and that bean.
                    index ++
                }
                index ++
            }
            adapter.notifyDataSetChanged()
        }, {
            // On failure, loadError runs and then a network-error toast is shown.
            loadError()
            toast.show("网络请求异常！")
        })
    }

    override fun getBean(json: Json?): Any {
        return CarDealerBean(json)
    }

    override fun getAdapter(list: ArrayList<*>?): BaseQuickAdapter<*, *> {
        return CarDealerAdapter(list)
    }


}

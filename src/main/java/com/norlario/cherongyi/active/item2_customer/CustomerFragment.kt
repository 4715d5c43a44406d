/*
 * Shows a paged, searchable customer list on top of RecyclerListFragment. onViewCreated creates
 * the backing list, hands it to initList with the recycler and refresh views, wires the listeners
 * and runs the first load. Each load sends the current search text, page and SIZE to
 * customer/getCustomerList and passes a matching answer to loadOk. getBean and getAdapter supply
 * the item and row types to the base class. Typing, the search key and a successful return from
 * AddCustomerActivity each restart the load from page zero.
 */
package com.norlario.cherongyi.active.item2_customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.item2_customer.add.AddCustomerActivity
import com.norlario.cherongyi.util.WindowUtil
import com.norlario.cherongyi.view.AlphaTextView
import com.norlario.cherongyi.view.AppToast
import com.norlario.cherongyi.view.ClearEditText
import com.norlario.cherongyi.view.RecyclerListFragment
import com.norlario.cherongyi.view.TitleView
import com.fennetra.json.Json

class CustomerFragment : RecyclerListFragment() {
    /**
     * Created in onViewCreated before initList. After each answer, its emptiness decides whether
     * layoutDefault shows.
     */
    private var list: ArrayList<CustomerBean>? = null
    /**
     * Zero-based page to request next; a refresh resets it to 0.
     */
    private var page = 0
    private var toast: AppToast? = null
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.customer_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        list = ArrayList()
        // The list and both views are handed over here, ahead of the first loadData call below.
        initList(true, list, getView()!!.findViewById(R.id.recyclerView), getView()!!.findViewById(R.id.refreshLayout))
        init()
        initClick()
        loadData(true)
    }

    private fun init() {
        toast = AppToast(activity)
        getView()!!.findViewById<TitleView>(R.id.titleView).setRightListener(object :View.OnClickListener {
            override fun onClick(view: View?) {
                onButtonAdd()
            }
        })
        getView()!!.findViewById<ClearEditText>(R.id.editSearch).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search key triggers a reload. Other actions return false, so the field
                // handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    WindowUtil.hideSoft(activity, getView()!!.findViewById(R.id.recyclerView))
                    loadData(true)
                    return true
                }
                return false
            }
        })
        getView()!!.findViewById<ClearEditText>(R.id.editSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {}
            // Every edit starts a fresh page-0 load, so fast typing leaves several requests in
            // flight at once.
            override fun afterTextChanged(editable: Editable) {
                loadData(true)
            }
        })
        getView()!!.findViewById<RecyclerView>(R.id.recyclerView).setOnTouchListener(object : View.OnTouchListener {
            // Returning false lets the touch reach the list, so scrolling still works while the
            // keyboard is hidden.
            override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
                WindowUtil.hideSoft(activity, getView()!!.findViewById(R.id.recyclerView))
                return false
            }
        })
    }

    //网络操作
    override fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            page = 0
        }
        // Kept so the answer can be matched against the field's text when it arrives.
        val s = getView()!!.findViewById<ClearEditText>(R.id.editSearch).text.toString()
        val json = Json()
                .put("condition", s)
                .put("pageNum", page)
                .put("pageSize", SIZE)
        // A refresh sends pageNum 0, and after its answer page is 1. The next loadData(false) then
        // asks for pageNum 1.
        Urls.post("customer/getCustomerList", json, {
            // An answer for a search that has since changed, or after the view is gone, is dropped.
            if (getView() == null || s != getView()!!.findViewById<ClearEditText>(R.id.editSearch).text.toString()) return@post
            getView()!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
            loadOk(isRefresh, it.array)
            getView()!!.findViewById<LinearLayout>(R.id.layoutDefault).visibility = if (list!!.isEmpty()) View.VISIBLE else View.GONE
            // The page advances only on success, so a failed load-more asks for the same page
            // again. It follows the page this answer is for, so two overlapping answers skip none.
            page = json.optInt("pageNum") + 1
        }) {
            // loadError is told whether a refresh or a later page failed.
            loadError(isRefresh)
            toast?.show("网络请求异常！")
        }
    }

    /**
     * Converts one element of the answer into a CustomerBean for the list.
     */
    override fun getBean(json: Json): Any {
        return CustomerBean(json)
    }

    override fun getAdapter(list: ArrayList<*>): BaseQuickAdapter<*, *> {
        return CustomerAdapter(list)
    }

    //各种点击
    private fun initClick() {
        getView()!!.findViewById<AlphaTextView>(R.id.buttonAdd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onButtonAdd()
            }
        })
    }

    /**
     * Both the title's right button and buttonAdd open the add screen through this method.
     */
    private fun onButtonAdd() {
        val addIntent = Intent(activity, AddCustomerActivity::class.java)
        startActivityForResult(addIntent, REQUEST_ADD_CUSTOMER)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads from page 0 only when the add screen reports RESULT_OK; a cancelled add leaves
        // the list as it is.
        if (requestCode == REQUEST_ADD_CUSTOMER && resultCode == Activity.RESULT_OK) {
            WindowUtil.hideSoft(activity, getView()!!.findViewById(R.id.recyclerView))
            loadData(true)
        }
    }

    companion object {
        /**
         * Request code that ties the add screen's result back to onActivityResult.
         */
        private const val REQUEST_ADD_CUSTOMER = 0x8888
    }
}

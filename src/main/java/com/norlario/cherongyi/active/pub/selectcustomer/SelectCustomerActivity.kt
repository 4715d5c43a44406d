/*
 * Shows a paged customer list, filtered by the search text, and returns the tapped customer to the
 * caller. Each load posts condition, pageNum and pageSize to customer/getCustomerList and passes
 * the answer to loadOk, which refreshes or appends according to isRefresh. The page field is
 * shared state: a refresh sets it to 0, and each successful answer moves it past the page that
 * answer was for. Adding a customer through AddCustomerActivity and coming back with RESULT_OK
 * hides the keyboard and reloads from page 0.
 */
package com.norlario.cherongyi.active.pub.selectcustomer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.item2_customer.CustomerAdapter
import com.norlario.cherongyi.active.item2_customer.CustomerBean
import com.norlario.cherongyi.active.item2_customer.add.AddCustomerActivity
import com.norlario.cherongyi.util.WindowUtil
import com.norlario.cherongyi.view.RecyclerListActivity
import com.fennetra.json.Json
import kotlinx.android.synthetic.main.customer_activity.*

/**
 * 选择客户
 */
class SelectCustomerActivity : RecyclerListActivity() {

    // Passed to initList; the row click handler and the empty-state check read it by position.
    private var list: ArrayList<CustomerBean>? = null

    // Zero-based index of the next page to request.
    private var page = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置顶部栏
        WindowUtil.topBarAlpha(activity)
        setContentView(R.layout.customer_activity)
        list = ArrayList()
        //初始化列表
        initList(true, list, recyclerView, refreshLayout)
        //初始化
        init()
        //开始加载
        loadData(true)
        //初始化点击
        initClick()
    }

    /**
     * 初始化
     */
    private fun init() {
        // The title bar's right button and buttonAdd both open AddCustomerActivity through
        // onButtonAdd.
        titleView.setRightListener { onButtonAdd() }
        //搜索
        editSearch.setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                WindowUtil.hideSoft(activity, recyclerView)
                loadData(true)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Every edit starts a refresh, so typing "abc" sends three requests; the condition
                // check in the success callback drops the answers for "a" and "ab" once the text
                // reads "abc".
                loadData(true)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        //点击
        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                // The whole CustomerBean goes into the extra under "bean", so it must be a type
                // that one of putExtra's overloads accepts.
                setResult(Activity.RESULT_OK, Intent().putExtra("bean", list!![i]))
                finish()
            }
        })
        //点击关闭输入法
        recyclerView.setOnTouchListener { v, event ->
            WindowUtil.hideSoft(activity, recyclerView)
            // Returning false leaves the touch unconsumed, so scrolling and item clicks still work
            // after the keyboard is hidden.
            return@setOnTouchListener false
        }
    }

    override fun loadData(isRefresh: Boolean) {
        if (isRefresh) page = 0
        // The request's own condition and pageNum are read back from this object in the callback
        // instead of from the current fields.
        val json = Json()
                .put("condition", editSearch.text.toString())
                .put("pageNum", page)
                .put("pageSize", SIZE)
        Urls.post("customer/getCustomerList", json, {
            // An answer for a search that has since changed is dropped.
            if (json.optString("condition") != editSearch.text.toString()) return@post
            refreshLayout.isRefreshing = false
            loadOk(isRefresh, it.array)
            // The default layout is shown only when the list is empty after this answer.
            layoutDefault.visibility = if (list!!.isEmpty()) View.VISIBLE else View.GONE
            // Page advances only on success, so a failed load retries the same page; after a
            // refresh plus two more successful loads, page is 3. It follows the page this answer
            // is for, so two overlapping answers skip none.
            page = json.optInt("pageNum") + 1
        }, {
            // The isRefresh flag is passed through unchanged and page is left as it was, so the
            // next load asks for the same page.
            loadError(isRefresh)
            toast.show("网络请求异常！")
        })
    }

    override fun getBean(json: Json): Any = CustomerBean(json)

    @Suppress("UNCHECKED_CAST")
    override fun getAdapter(list: ArrayList<*>): BaseQuickAdapter<*, *> = CustomerAdapter(list as List<CustomerBean>)

    /**
     * 初始化点击
     */
    private fun initClick() {
        buttonAdd.setOnClickListener { onButtonAdd() }

    }

    /**
     * 点击添加客户
     */
    fun onButtonAdd() {
        // Request code 0 is never checked; onActivityResult looks only at resultCode.
        startActivityForResult(Intent(activity, AddCustomerActivity::class.java), 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK triggers a reload from page 0 so the new customer shows up; a cancelled
        // add leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            WindowUtil.hideSoft(activity, recyclerView)
            loadData(true)
        }
    }
}

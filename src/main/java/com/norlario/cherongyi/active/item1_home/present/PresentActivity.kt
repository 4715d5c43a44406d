/*
 * Shows a searchable, filterable and sortable list of products fetched page by page from
 * "product/products". onCreate hands the shared row list to initList, wires the dropdowns, search
 * box and buttons in init and initClick, then loads the first page. Every filter, sort or search
 * change goes through loadData(true), which rebuilds the request from the current search text,
 * credit, quality, selectView and isInvert. The page counter is reset on refresh and advanced only
 * after a successful response.
 */
package com.norlario.cherongyi.active.item1_home.present

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.item1_home.present.info.PresentInfoActivity
import com.norlario.cherongyi.model.UserModel
import com.norlario.cherongyi.util.ColorUtil
import com.norlario.cherongyi.util.WindowUtil
import com.norlario.cherongyi.util.selecter.MenuSelecter
import com.norlario.cherongyi.view.AlphaImageView
import com.norlario.cherongyi.view.ClearEditText
import com.norlario.cherongyi.view.RecyclerListActivity
import com.fennetra.json.Json

import java.util.Arrays

class PresentActivity : RecyclerListActivity()
{
    private val main = ColorUtil.getColor(R.color.colorPrimary)
    private val black = ColorUtil.getColor(R.color.textColor)

    /**
     * The same list object is given to initList and read by the item click and the empty-state
     * check, so it must never be replaced after onCreate.
     */
    private lateinit var list: ArrayList<PresentBean>
    /**
     * The active sort header, compared by reference in loadData. Null means no sort field is sent.
     */
    private var selectView: View? = null
    private lateinit var menuList: List<LinearLayout>
    private lateinit var creditSelecter: MenuSelecter
    private lateinit var qualitySelecter: MenuSelecter
    /**
     * Next pnum to request. For example, a refresh sends 0 and the following load sends 1.
     */
    private var page = 0
    private var credit = ""
    private var quality = ""
    /**
     * Picks sort type 2 instead of 1 and flips the header arrow vertically in selectF.
     */
    private var isInvert = false

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        WindowUtil.topBarAlpha(activity)
        setContentView(R.layout.present_activity)

        // Must be created before initList, which receives it.
        list = ArrayList()
        initList(true, list, findViewById(R.id.recyclerView), findViewById(R.id.refreshLayout))

        init()
        initClick()
        // Runs after init has cleared credit and quality, so the first request carries no filters
        // and no sort.
        loadData(true)
    }

    private fun init()
    {
        credit = ""
        quality = ""
        // Holds only the two sort headers. The credit and quality menus are handled by their own
        // selecters.
        menuList = Arrays.asList(findViewById(R.id.layoutMenu2), findViewById(R.id.layoutMenu3))
        creditSelecter = MenuSelecter(findViewById(R.id.layoutMenu0), findViewById(R.id.layoutCredit), black, main)
        qualitySelecter = MenuSelecter(findViewById(R.id.layoutMenu1), findViewById(R.id.layoutQuality), black, main)

        // The search key restarts loading from page 0 with the current text. Other IME actions are
        // not consumed.
        findViewById<ClearEditText>(R.id.editSearch).setOnEditorActionListener(TextView.OnEditorActionListener
        { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH)
            {
                loadData(true)
                return@OnEditorActionListener true
            }
            false
        })
        findViewById<ClearEditText>(R.id.editSearch).addTextChangedListener(object : TextWatcher
        {
            override fun afterTextChanged(s: Editable)
            {
                // Emptying the field hides the keyboard and reloads without the carCondition
                // filter.
                if (s.isEmpty())
                {
                    WindowUtil.hideSoft(activity)
                    loadData(true)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
        })

        findViewById<RecyclerView>(R.id.recyclerView).addOnItemTouchListener(object : OnItemClickListener()
        {
            override fun onSimpleItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int)
            {
                // i indexes the shared list, and that row's productId is passed to the detail
                // screen.
                startActivity(Intent(activity, PresentInfoActivity::class.java).putExtra("productId", list[i].productId))
            }
        })

        // Both dropdown headers start in their unselected look.
        creditSelecter.select(false)
        qualitySelecter.select(false)
    }

    override fun getBean(json: Json) = PresentBean(json)

    override fun getAdapter(list: ArrayList<*>) = PresentAdapter(list)

    override fun loadData(isRefresh: Boolean)
    {
        // A refresh always restarts from page 0; a non-refresh load sends the current page.
        if (isRefresh) page = 0
        var json = Json()
        json.put("cityId", UserModel.cityId)
        json.put("pnum", page)
        json.put("psize", SIZE)
        json.put("businessType", 3)
        val str = findViewById<ClearEditText>(R.id.editSearch).text.toString()
        if (str.isNotEmpty())
        {
            // The progress indicator appears only for text searches. Both callbacks cancel it
            // either way.
            progress.show()
            json.put("carCondition", str)
        }
        if (credit.isNotEmpty()) json.put("grade", credit)
        if (quality.isNotEmpty()) json.put("qualify", quality)
        // At most one sort field is sent. For example, layoutMenu2 active with isInvert false
        // sends downpayAmountSortType 1.
        if (selectView == findViewById<LinearLayout>(R.id.layoutMenu2)) json.put("downpayAmountSortType", if (isInvert) 2 else 1)
        else if (selectView == findViewById<LinearLayout>(R.id.layoutMenu3)) json.put("monthlyPaySortType", if (isInvert) 2 else 1)

        // On success the rows go to loadOk and page advances. On failure loadError runs, page
        // stays unchanged and a toast is shown.
        Urls.post("product/products", json, ok =
        {
            progress.cancel()
            loadOk(isRefresh, it.array)
            page++
            findViewById<LinearLayout>(R.id.layoutDefault).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        }, error =
        {
            progress.cancel()
            loadError(isRefresh)
            toast.show("网络请求异常！")
        })
    }

    /**
     * Tapping the active header only flips isInvert. Tapping the other header makes it active with
     * isInvert false and recolours both headers. Either way the list reloads from page 0. For
     * example, two taps on layoutMenu2 send type 1 and then type 2.
     */
    fun onMenu(view: View)
    {
        if (view == selectView)
        {
            isInvert = !isInvert
            selectF(view as LinearLayout, 1)
            loadData(true)
            return
        }
        isInvert = false
        selectView = view
        for (i in menuList.indices)
            if (view == menuList[i]) selectF(menuList[i], 1)
            else selectF(menuList[i], 0)
        loadData(true)
    }

    /**
     * An empty value clears the grade filter and restores the placeholder label. For example, "B"
     * sends grade "B" and labels the menu "B级以下". The dropdown then closes and the list reloads.
     */
    private fun setCredit(value: String)
    {
        creditSelecter.select(value.isNotEmpty())
        credit = value
        if (value.isEmpty()) creditSelecter.setText("信用要求")
        else creditSelecter.setText(value + "级以下")
        creditSelecter.setOpen(false)
        loadData(true)
    }

    /**
     * Works like setCredit, except that a non-empty value is shown as the label unchanged.
     */
    private fun setQuality(value: String)
    {
        qualitySelecter.select(value.isNotEmpty())
        quality = value
        if (value.isEmpty()) qualitySelecter.setText("资质要求")
        else qualitySelecter.setText(value)
        qualitySelecter.setOpen(false)
        loadData(true)
    }

    /**
     * Type 0 draws the inactive colour and arrow, and any other value draws the active ones.
     * Because the arrow flip follows isInvert, onMenu resets isInvert before it recolours.
     */
    private fun selectF(group: LinearLayout, type: Int)
    {
        (group.getChildAt(0) as TextView).setTextColor(if (type == 0) black else main)
        group.getChildAt(1).apply {
            (this as ImageView).setImageResource(if (type == 0) R.mipmap.scheme_arrow_0 else R.mipmap.scheme_arrow_1)
            scaleY = if (isInvert) -1f else 1f
        }
    }

    /**
     * On each touch down, the keyboard is hidden when the touch lands outside the search box. Each
     * open dropdown is closed when the touch lands outside both its header and its panel. The
     * event is always passed on, so the tap still reaches its target.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean
    {
        if (ev.action == MotionEvent.ACTION_DOWN)
        {
            if (!inRangeOfView(findViewById(R.id.editSearch), ev)) WindowUtil.hideSoft(activity)
            if (creditSelecter.isOpen() && !inRangeOfView(findViewById(R.id.layoutMenu0), ev) && !inRangeOfView(findViewById(R.id.layoutCredit), ev))
                creditSelecter.setOpen(false)
            if (qualitySelecter.isOpen() && !inRangeOfView(findViewById(R.id.layoutMenu1), ev) && !inRangeOfView(findViewById(R.id.layoutQuality), ev))
                qualitySelecter.setOpen(false)
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun initClick()
    {
        findViewById<LinearLayout>(R.id.layoutMenu2).setOnClickListener { onMenu(it) }
        findViewById<LinearLayout>(R.id.layoutMenu3).setOnClickListener { onMenu(it) }
        findViewById<TextView>(R.id.buttonCreditNone).setOnClickListener { setCredit("") }
        findViewById<TextView>(R.id.buttonCreditA).setOnClickListener { setCredit("A") }
        findViewById<TextView>(R.id.buttonCreditB).setOnClickListener { setCredit("B") }
        findViewById<TextView>(R.id.buttonCreditC).setOnClickListener { setCredit("C") }
        findViewById<TextView>(R.id.buttonCreditD).setOnClickListener { setCredit("D") }
        findViewById<TextView>(R.id.buttonCreditE).setOnClickListener { setCredit("E") }
        findViewById<TextView>(R.id.buttonQualityAll).setOnClickListener { setQuality("") }
        findViewById<TextView>(R.id.buttonQuality1).setOnClickListener { setQuality("大数据") }
        findViewById<TextView>(R.id.buttonQuality2).setOnClickListener { setQuality("征信") }
        findViewById<AlphaImageView>(R.id.imageBack).setOnClickListener { finish() }
    }
}

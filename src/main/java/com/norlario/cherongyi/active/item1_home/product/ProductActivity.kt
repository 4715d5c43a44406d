/*
 * Shows a paged list of new-car or used-car loan products, fetched by POST from
 * "product/products", with a credit-grade dropdown, a sort toggle and a right-side filter drawer.
 * Every control ends in loadData(true), which rebuilds the whole request from the current UI
 * state: grade, sort direction and, only while the filter header is selected, the drawer's fields.
 * The base RecyclerListActivity gets the list, the adapter factory and the bean factory, and
 * loadOk/loadError update it. The credit dropdown is closed by touches outside it in
 * dispatchTouchEvent, and the Back key closes an open drawer before it leaves the screen.
 */
package com.norlario.cherongyi.active.item1_home.product

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norlario.cherongyi.R
import com.norlario.cherongyi.Urls
import com.norlario.cherongyi.active.item1_home.product.info.ProductInfoActivity
import com.norlario.cherongyi.logic.PubLogic
import com.norlario.cherongyi.model.UserModel
import com.norlario.cherongyi.util.ColorUtil
import com.norlario.cherongyi.util.PermissionUtil
import com.norlario.cherongyi.util.WindowUtil
import com.norlario.cherongyi.util.selecter.CheckSelecter
import com.norlario.cherongyi.util.selecter.MenuSelecter
import com.norlario.cherongyi.util.selecter.StateSelecter
import com.norlario.cherongyi.util.selecter.TextSignSelectItem
import com.norlario.cherongyi.view.RecyclerListActivity
import com.fennetra.json.Json
import kotlinx.android.synthetic.main.product_activity.*

class ProductActivity : RecyclerListActivity() {

    // Each label array is index-aligned with the checkbox items added to its CheckSelecter in
    // init, so buildParam sends labels[i] for checked item i.
    companion object {
        private val PLATE = arrayOf("公牌", "私牌")
        private val SUPER = arrayOf("额度大", "手续简单", "可黑户", "0首付", "60期分期")
        private val QUALITY = arrayOf("大数据", "征信")
    }

    // Highlight colour for selected menu headers; black is used for unselected ones.
    private val main = ColorUtil.getColor(R.color.colorPrimary)
    private val black = ColorUtil.getColor(R.color.textColor)

    // Headers that turn highlighted when a credit grade or any drawer filter is in effect.
    private lateinit var creditSelecter: MenuSelecter
    private lateinit var filterSelecter: StateSelecter

    // One selecter per drawer checkbox group, sized to match PLATE, SUPER, two procedure items and
    // QUALITY.
    private lateinit var plateSelecter: CheckSelecter
    private lateinit var superSelecter: CheckSelecter
    private lateinit var proceSelecter: CheckSelecter
    private lateinit var qualitySelecter: CheckSelecter

    // Sortable menu headers; onMenu highlights the tapped one and resets the others.
    private lateinit var menuList: List<LinearLayout>

    //类型（1-新车，否则二手车）
    private var type = 0

    // Empty means no grade limit, so loadData leaves out "grade".
    private var credit = ""

    private lateinit var list: ArrayList<ProductBean>
    // Zero-based page index: reset on refresh and advanced only after a successful load.
    private var page = 0
    // Filled only inside loadData while the filter is active; the OK button reads the edit boxes
    // into locals instead.
    private lateinit var financeMoney: String
    private lateinit var downPayRate: String
    private lateinit var singleSignMoney: String
    // Stays null until a sort header is tapped, so no sort parameter is sent at first.
    private var selectView: View? = null
    private var isInvert = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtil.topBarAlpha(activity)
        setContentView(R.layout.product_activity)
        // With no "type" extra this defaults to 1, the new-car list.
        type = intent.getIntExtra("type", 1)
        list = ArrayList()
        // The base class keeps this same list instance, which the item click handler indexes into.
        initList(true, list, recyclerView, refreshLayout)

        init()
        initClick()
        loadData(true)
    }

    private fun init() {
        credit = ""
        creditSelecter = MenuSelecter(findViewById(R.id.layoutMenu1), findViewById(R.id.layoutCredit), black, main)

        menuList = listOf(findViewById(R.id.layoutMenu3))

        plateSelecter = CheckSelecter()
        plateSelecter.add(
                TextSignSelectItem(findViewById(R.id.textPlate0)),
                TextSignSelectItem(findViewById(R.id.textPlate1))
        )

        superSelecter = CheckSelecter()
        superSelecter.add(
                TextSignSelectItem(findViewById(R.id.textSuper0)),
                TextSignSelectItem(findViewById(R.id.textSuper1)),
                TextSignSelectItem(findViewById(R.id.textSuper2)),
                TextSignSelectItem(findViewById(R.id.textSuper3)),
                TextSignSelectItem(findViewById(R.id.textSuper4))
        )

        proceSelecter = CheckSelecter()
        proceSelecter.add(
                TextSignSelectItem(findViewById(R.id.textProce0)),
                TextSignSelectItem(findViewById(R.id.textProce1))
        )

        qualitySelecter = CheckSelecter()
        qualitySelecter.add(
                TextSignSelectItem(findViewById(R.id.textQuality0)),
                TextSignSelectItem(findViewById(R.id.textQuality1))
        )

        filterSelecter = StateSelecter(findViewById(R.id.layoutMenuFilter), black, main)

        titleView.setTitle(if (type == 1) "新车产品" else "二手车产品")
        titleView.setRightImageListener(View.OnClickListener { _ -> PubLogic.callKefu(activity) })

        // Position i indexes list, so the detail screen gets the product id of the tapped row.
        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                startActivity(Intent(activity, ProductInfoActivity::class.java)
                        .putExtra("type", type)
                        .putExtra("productId", list[i].productId))
            }
        })

        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
                // Hides the keyboard as soon as the drawer starts to move, so it doesn't remain
                // over the drawer's edit boxes.
                WindowUtil.hideSoft(activity)
            }

            override fun onDrawerClosed(drawerView: View) {
            }

            override fun onDrawerOpened(drawerView: View) {
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

        })
        // Start both headers unselected to match the empty grade and cleared filters.
        filterSelecter.select(false)
        creditSelecter.select(false)
    }

    // A refresh rewinds to page 0. Otherwise the next page is asked for with the same parameters
    // rebuilt from the current UI.
    override fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            page = 0
        }
        val json = Json()
        json["cityId"] = UserModel.cityId
        json["pnum"] = page
        json["psize"] = SIZE
        json["businessType"] = type
        if (credit.isNotEmpty()) {
            json["grade"] = credit
        }
        if (selectView?.id == R.id.layoutMenu3) {
            // Sort type 1 is the first tap; 2 after the same header is tapped again and isInvert
            // flips.
            json["interestRateSortType"] = if (isInvert) 2 else 1
        }

        // Drawer values are sent only once the OK button marked the filter active, so unsaved
        // edits in a closed drawer are ignored.
        if (filterSelecter.isSelect()) {
            if (plateSelecter.isChecked()) {
                json["licenseTag"] = buildParam(plateSelecter, PLATE)
            }
            if (superSelecter.isChecked()) {
                json["advantage"] = buildParam(superSelecter, SUPER)
            }

            financeMoney = editFinanceMoney.text.toString()
            if (financeMoney.isNotEmpty()) {
                json["loan"] = financeMoney
            }

            downPayRate = editDownPayRate.text.toString()
            if (downPayRate.isNotEmpty()) {
                json["downpayRatio"] = downPayRate
            }

            // Each procedure checkbox maps to its own parameter; index 0 and index 1 can both be
            // sent together.
            if (proceSelecter.isChecked()) {
                if (proceSelecter.isChecked(0)){
                    json["cardsType"] = "两证一卡"
                }
                if (proceSelecter.isChecked(1)){
                    json["singleSignType"] = 1
                }
            }

            singleSignMoney = editSingleSignMoney.text.toString()
            if (singleSignMoney.isNotEmpty()) {
                json["singleSignQuota"] = singleSignMoney
            }

            if (qualitySelecter.isChecked()) {
                json["qualify"] = buildParam(qualitySelecter, QUALITY)
            }

        }

        // On success the rows go to loadOk before page is incremented, and the placeholder shows
        // when the list is still empty after the load.
        Urls.post("product/products", json, {
            loadOk(isRefresh, it.array)
            page++

            layoutDefault.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        }, {
            loadError(isRefresh)
            toast.show("网络请求异常！")
        })
    }

    // Joins the labels of the checked items with commas and no trailing separator: checkList
    // [true, false, true] yields labels[0] + "," + labels[2]. With nothing checked it returns an
    // empty string, but callers call it only after isChecked() is true.
    private fun buildParam(selecter: CheckSelecter, labels: Array<String>): String {
        val sb = StringBuilder()
        var separator = ""
        for (i in selecter.checkList.indices) {
            if (selecter.checkList[i]) {
                sb.append(separator)
                sb.append(labels[i])
                separator = ","
            }
        }
        return sb.toString()
    }

    override fun getBean(json: Json): Any {
        return ProductBean(json)
    }

    override fun getAdapter(list: ArrayList<*>): BaseQuickAdapter<*, *> {
        return ProductAdapter(list as List<ProductBean>)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    // Tapping the selected header again only reverses the direction. Tapping a new one resets it
    // to ascending, records it as selectView and repaints every header in menuList.
    fun onMenu(view: View) {
        if (view === selectView) {
            isInvert = !isInvert
            selectF(view as LinearLayout, 1)
        } else {
            isInvert = false
            selectView = view
            for (layout in menuList) {
                if (view === layout) {
                    selectF(layout, 1)
                } else {
                    selectF(layout, 0)
                }
            }
        }
        loadData(true)
    }

    // Updates the header text and highlight, closes the dropdown and reloads from page 0; passing
    // "" clears the grade filter.
    private fun setCredit(s: String) {
        creditSelecter.select(s.isNotEmpty())
        credit = s
        if (s.isEmpty()) {
            creditSelecter.setText("信用要求")
        } else {
            creditSelecter.setText(s + "级以下")
        }
        creditSelecter.setOpen(false)
        loadData(true)
    }

    // While the credit dropdown is open, a press outside both its header and its panel closes it.
    // The press is still dispatched normally either way.
    override fun dispatchTouchEvent(e: MotionEvent): Boolean {
        if (e.action == MotionEvent.ACTION_DOWN) {
            if (creditSelecter.isOpen) {
                if (inRangeOfView(layoutMenu1, e))
                    return super.dispatchTouchEvent(e)
                if (inRangeOfView(layoutCredit, e))
                    return super.dispatchTouchEvent(e)
                creditSelecter.setOpen(false)
            }
        }
        return super.dispatchTouchEvent(e)
    }

    // type 0 draws the unselected colour and arrow. Any other value draws the selected ones, and
    // the arrow is flipped vertically with scaleY -1 when isInvert is set.
    private fun selectF(group: LinearLayout, type: Int) {
        (group.getChildAt(0) as TextView).setTextColor(if (type == 0) black else main)

        val view = group.getChildAt(1) as ImageView
        view.setImageResource(if (type == 0) R.mipmap.scheme_arrow_0 else R.mipmap.scheme_arrow_1)
        view.scaleY = (if (isInvert) -1 else 1).toFloat()
    }

    private fun initClick() {
        layoutMenu3.setOnClickListener { onMenu(it) }
        buttonCreditNone.setOnClickListener { _ -> setCredit("") }
        buttonCreditA.setOnClickListener { _ -> setCredit("A") }
        buttonCreditB.setOnClickListener { _ -> setCredit("B") }
        buttonCreditC.setOnClickListener { _ -> setCredit("C") }
        buttonCreditD.setOnClickListener { _ -> setCredit("D") }
        buttonCreditE.setOnClickListener { _ -> setCredit("E") }

        layoutMenuFilter.setOnClickListener { _ -> drawerLayout.openDrawer(Gravity.RIGHT) }
        layoutLeft.setOnClickListener { _ -> WindowUtil.hideSoft(activity) }

        // Clears every drawer input, marks the filter inactive and reloads. The drawer stays open.
        buttonFilterClear.setOnClickListener { _ ->
            plateSelecter.checkAll(false)
            superSelecter.checkAll(false)
            editFinanceMoney.setText("")
            editDownPayRate.setText("")
            proceSelecter.checkAll(false)
            editSingleSignMoney.setText("")
            qualitySelecter.checkAll(false)
            WindowUtil.hideSoft(activity)
            filterSelecter.select(false)
            loadData(true)
        }

        buttonFilterOk.setOnClickListener { _ ->
            val financeMoney = editFinanceMoney.text.toString()
            val downPayRate = editDownPayRate.text.toString()
            val singleSignMoney = editSingleSignMoney.text.toString()
            // The filter header counts as active if any checkbox group has a check or any edit box
            // has text. Both branches reload from page 0 and close the drawer.
            if (plateSelecter.isChecked()
                    || superSelecter.isChecked()
                    || financeMoney.isNotEmpty()
                    || downPayRate.isNotEmpty()
                    || proceSelecter.isChecked()
                    || singleSignMoney.isNotEmpty()
                    || qualitySelecter.isChecked()) {
                filterSelecter.select(true)
                loadData(true)
            } else {
                filterSelecter.select(false)
                loadData(true)
            }
            drawerLayout.closeDrawer(Gravity.RIGHT)
        }
    }

    // An open filter drawer takes the Back press first, so only a second press leaves the screen.
    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT)
        } else {
            super.onBackPressed()
        }
    }
}

/*
 * Shows a list of HomeBean records in a list view, one present_item row per entry. getView
 * inflates a row only when no recycled view is passed in. It caches the row's child views in an
 * Item holder stored as the view's tag. On every call it rewrites every field and visibility from
 * the bean at that position.
 */
package com.norlario.cherongyi.active.item1_home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.norlario.cherongyi.R
import com.norlario.cherongyi.ext.glide.MyGlide

class HomeAdapter(private val context: Context?, list: List<*>?) : BaseAdapter() {
    @Suppress("UNCHECKED_CAST")
    var list: List<HomeBean> = list as List<HomeBean>
    private val inflater: LayoutInflater

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val bean = list[position]
        lateinit var view: View
        lateinit var item: Item
        if(convertView == null){
            item = Item()
            // Passing no parent means layout params on the XML root are not applied to the row.
            view = inflater.inflate(R.layout.present_item, null)
            item.imageUrl = view.findViewById(R.id.imageUrl)
            item.textTitle = view.findViewById(R.id.textTitle)
            item.textSign1 = view.findViewById(R.id.textLabel0)
            item.textSign2 = view.findViewById(R.id.textLabel1)
            item.textSign3 = view.findViewById(R.id.textLabel2)
            item.textSign4 = view.findViewById(R.id.textLabel3)
            item.textProfit = view.findViewById(R.id.textProfit)
            item.textDownpay = view.findViewById(R.id.textDownPay)
            item.textMonthlyPay = view.findViewById(R.id.textMonthBill)
            // The holder is kept in the tag so that recycled rows in the else branch skip the
            // findViewById lookups.
            view.tag = item
        }else{
            view = convertView
            item = view.tag as Item
        }
        MyGlide.display(item.imageUrl, bean.imageUrl)
        item.textTitle!!.text = bean.carModelName

        // Visibility is set in both directions each time because a recycled row may still be
        // hidden from an earlier bean. The text is set even when the label is hidden.
        item.textSign1!!.visibility = if (bean.credit.isEmpty()) View.GONE else View.VISIBLE
        item.textSign1!!.text = "信用" + bean.credit

        item.textSign2!!.visibility = if (bean.supplierName.isEmpty()) View.GONE else View.VISIBLE
        item.textSign2!!.text = "" + bean.supplierName

        item.textSign3!!.visibility = if (bean.carType.isEmpty()) View.GONE else View.VISIBLE
        item.textSign3!!.text = "" + bean.carType

        // Only visibility is set here, so the text comes from the layout. A periodMultiple of 0 or
        // less hides the label.
        item.textSign4!!.visibility = if (bean.periodMultiple > 0) View.VISIBLE else View.GONE

        // These amounts are already truncated to Int by HomeBean, so 1999.9 shows as 1999.
        item.textProfit!!.text = "利润" + bean.profit + "元"
        item.textDownpay!!.text = "" + bean.downpayAmount
        item.textMonthlyPay!!.text = "月供" + bean.monthlyPay + "元"
        return view
    }

    inner class Item {
        var imageUrl: ImageView? = null
        var textTitle: TextView? = null
        var textSign1: TextView? = null
        var textSign2: TextView? = null
        var textSign3: TextView? = null
        var textSign4: TextView? = null
        var textProfit: TextView? = null
        var textDownpay: TextView? = null
        var textMonthlyPay: TextView? = null
    }
}

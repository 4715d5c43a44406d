/*
 * Binds each PresentBean to a present_item row: the image goes through MyGlide, the labels are
 * hidden when their fields are empty, and the prices are formatted into text.
 */
package com.norlario.cherongyi.active.item1_home.present

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norlario.cherongyi.R
import com.norlario.cherongyi.ext.glide.MyGlide

/**
 * The list is cast to MutableList<PresentBean> without a check, so it must hold only PresentBean
 * rows.
 */
class PresentAdapter(list: List<*>) : BaseQuickAdapter<PresentBean, BaseViewHolder>(R.layout.present_item, list as MutableList<PresentBean>)
{
    override fun convert(holder: BaseViewHolder, bean: PresentBean)
    {
        MyGlide.display(holder.getView(R.id.imageUrl), bean.imageUrl)
        holder.setText(R.id.textTitle, bean.carModelName)
        // Text is set even when the label is hidden, so a recycled row never keeps stale text.
        holder.setVisible(R.id.textLabel0, bean.credit.isNotEmpty()).setText(R.id.textLabel0, "信用" + bean.credit)
        holder.setVisible(R.id.textLabel1, bean.supplierName.isNotEmpty()).setText(R.id.textLabel1, bean.supplierName)
        holder.setVisible(R.id.textLabel2, bean.carType.isNotEmpty()).setText(R.id.textLabel2, bean.carType)
        // This label has fixed text and is shown only when periodMultiple is positive.
        holder.setVisible(R.id.textLabel3, bean.periodMultiple > 0)
        holder.setText(R.id.textProfit, "利润${bean.profit}元")
        // The down payment is shown as a bare number, without the prefix and suffix used by the
        // other amounts.
        holder.setText(R.id.textDownPay, "" + bean.downpayAmount.toString())
        holder.setText(R.id.textMonthBill, "月供${bean.monthlyPay}元")
    }
}

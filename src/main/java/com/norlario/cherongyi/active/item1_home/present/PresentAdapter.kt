package com.norlario.cherongyi.active.item1_home.present

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norlario.cherongyi.R
import com.norlario.cherongyi.ext.glide.MyGlide

/**
 * The unchecked cast requires every list element to be a PresentBean.
 */
class PresentAdapter(list: List<*>) : BaseQuickAdapter<PresentBean, BaseViewHolder>(R.layout.present_item, list as MutableList<PresentBean>)
{
    override fun convert(holder: BaseViewHolder, it: PresentBean)
    {
        MyGlide.display(holder.getView(R.id.imageUrl), it.imageUrl)
        holder.setText(R.id.textTitle, it.carModelName)
        // Each label is hidden when its field is empty; its text is still set.
        holder.setVisible(R.id.textLabel0, it.credit.isNotEmpty()).setText(R.id.textLabel0, "信用" + it.credit)
        holder.setVisible(R.id.textLabel1, it.supplierName.isNotEmpty()).setText(R.id.textLabel1, it.supplierName)
        holder.setVisible(R.id.textLabel2, it.carType.isNotEmpty()).setText(R.id.textLabel2, it.carType)
        // Shown only when periodMultiple is positive. Its text is not set here.
        holder.setVisible(R.id.textLabel3, it.periodMultiple > 0)
        holder.setText(R.id.textProfit, "利润${it.profit}元")
        holder.setText(R.id.textDownPay, "" + it.downpayAmount.toString())
        holder.setText(R.id.textMonthBill, "月供${it.monthlyPay}元")
    }
}

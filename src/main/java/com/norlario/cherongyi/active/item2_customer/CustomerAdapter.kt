/*
 * Binds each CustomerBean to one customer_item row. Name, phone and time are always set, and
 * hasOrder() picks either the order block (description, period, business name) or the empty-order
 * block.
 */
package com.norlario.cherongyi.active.item2_customer

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norlario.cherongyi.R

/**
 * The unchecked cast means the caller must pass a list holding only CustomerBean items.
 */
@Suppress("UNCHECKED_CAST")
class CustomerAdapter(list: List<*>) : BaseQuickAdapter<CustomerBean, BaseViewHolder>(R.layout.customer_item, list as MutableList<CustomerBean>) {
    override fun convert(holder: BaseViewHolder, bean: CustomerBean) {
        holder.setText(R.id.textName, bean.name)
        holder.setText(R.id.textPhone, bean.phone)
        holder.setText(R.id.textTime, bean.time)
        val hasOrder = bean.hasOrder()
        // Both blocks get their visibility set on every bind because rows are recycled. Otherwise
        // a row could keep the wrong block from an earlier customer.
        if (hasOrder) {
            holder.setVisible(R.id.layoutNull, false)
            holder.setVisible(R.id.layoutDesc, true)
            holder.setText(R.id.textDesc, bean.desc)
            // A period of 12 shows as "12期".
            holder.setText(R.id.textPeriod, bean.period.toString() + "期")
            holder.setVisible(R.id.textBusinessName, !bean.businessName!!.isEmpty())
            holder.setText(R.id.textBusinessName, bean.businessName)
        } else {
            holder.setVisible(R.id.layoutNull, true)
            holder.setVisible(R.id.layoutDesc, false)
        }
    }
}

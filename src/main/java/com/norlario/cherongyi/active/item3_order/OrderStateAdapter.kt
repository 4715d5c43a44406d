/*
 * Binds each OrderStateBean to one order_state_item row of a BaseQuickAdapter list. convert first
 * writes the plain fields and hides the contact text and the action buttons. It then uses
 * orderStatus, and for failed statuses unpassType, to pick the status colour and show only the
 * buttons that status allows. Taps on the registered child views go back through the adapter's
 * item-child click callback.
 */
package com.norlario.cherongyi.active.item3_order

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norlario.cherongyi.R
import com.norlario.cherongyi.util.ColorUtil

class OrderStateAdapter(list: List<OrderStateBean>) :
    BaseQuickAdapter<OrderStateBean, BaseViewHolder>(R.layout.order_state_item, list) {

    /**
     * Row views are recycled, so every visibility this method touches is set on every call;
     * otherwise a row could keep a button left over from an earlier bean.
     */
    override fun convert(holder: BaseViewHolder, bean: OrderStateBean) {
        holder.setText(R.id.textName, bean.customerName)
        holder.setText(R.id.textStatus, bean.orderStatusName)
        holder.setText(R.id.textPhone, bean.phone)
        // A period of 0 hides the label; the text is still written, but it only shows when the
        // period is non-zero.
        holder.setVisible(R.id.textPeriod, bean.period != 0)
        holder.setText(R.id.textPeriod, "${bean.period}期")
        holder.setVisible(R.id.textBusinessName, bean.businessName.isNotEmpty())
        holder.setText(R.id.textBusinessName, bean.businessName)
        holder.setVisible(R.id.textLoaned, bean.isLoaned)
        holder.setText(R.id.textModel, "${bean.productName} ${bean.modelName}")
        holder.setText(R.id.textTime, bean.time)
        holder.setVisible(R.id.textOpen, bean.isOpen)
        //默认都隐藏，为减少以下代码中的setVisible
        holder.setVisible(R.id.textContact, false)
        holder.setVisible(R.id.buttonAssessConfirm, false)
        holder.setVisible(R.id.buttonDataDown, false)
        holder.setVisible(R.id.buttonError, false)
        // This button does not start hidden like the others: it follows canOpen directly, so it
        // shows for any status when displayAccountInfo is 1.
        holder.setVisible(R.id.buttonOpenAccount, bean.canOpen)

        // The groups follow the labels in OrderStateBean.orderStatusName: reviews in progress get
        // warnColor, awaiting submission or supplements get colorPrimary, failures get orangeColor
        // and 70 gets greenColor.
        when (bean.orderStatus) {
            10, 40, 90, 120, 160->{
                holder.setTextColor(R.id.textStatus, ColorUtil.getColor(R.color.warnColor)) }
            20, 50, 110, 130, 150 -> {
                holder.setTextColor(R.id.textStatus, ColorUtil.getColor(R.color.colorPrimary))
                // Within this group, only status 20 offers the data download button.
                if (bean.orderStatus == 20)
                    holder.setVisible(R.id.buttonDataDown, true)
            }
            30, 60, 100, 140, 170 -> {//审核未通过
                holder.setTextColor(R.id.textStatus, ColorUtil.getColor(R.color.orangeColor))
                holder.setVisible(R.id.textContact, true)
                when (bean.orderStatus) {
                    60, 100, 140 -> {//显示unpassType
                        // buttonError appears only for unpassType 1, 2 or 4, each with its own
                        // label. For example, status 100 with unpassType 3 shows just the contact
                        // text. Status 30 never reaches this branch, so a failed pre-review offers
                        // only contact.
                        if (arrayOf(1, 2, 4).contains(bean.unpassType))
                            holder.setVisible(R.id.buttonError, true)
                        when (bean.unpassType) {
                            1 -> {
                                holder.setText(R.id.buttonError, "添加/修改资料")
                            }
                            2 -> {
                                holder.setText(R.id.buttonError, "降贷确认")
                            }
                            4 -> {
                                holder.setText(R.id.buttonError, "重新上传")
                            }
                        }
                    }
                    170 -> {
                        // Status 170 uses buttonAssessConfirm instead, shown only for unpassType 5
                        // or 6.
                        if (arrayOf(5, 6).contains(bean.unpassType))
                            holder.setVisible(R.id.buttonAssessConfirm, true)
                        when (bean.unpassType) {
                            5 -> {
                                holder.setText(R.id.buttonAssessConfirm, "更换车辆")
                            }
                            6 -> {
                                holder.setText(R.id.buttonAssessConfirm, "评估价确认")
                            }
                        }
                    }
                }
            }
            70 -> {//已完成
                holder.setTextColor(R.id.textStatus, ColorUtil.getColor(R.color.greenColor))
                holder.setVisible(R.id.textContact, true)
            }
            else -> {
                holder.setTextColor(R.id.textStatus, ColorUtil.getColor(R.color.grayColor))
                holder.setVisible(R.id.textContact, true)
            }
        }
        // Registers these child views for the adapter's item-child click callback; buttonDelete is
        // registered although this method never changes its visibility.
        holder.addOnClickListener(R.id.textContact)
            .addOnClickListener(R.id.buttonAssessConfirm)
            .addOnClickListener(R.id.buttonDataDown)
            .addOnClickListener(R.id.buttonError)
            .addOnClickListener(R.id.buttonOpenAccount)
            .addOnClickListener(R.id.buttonDelete)
    }
}

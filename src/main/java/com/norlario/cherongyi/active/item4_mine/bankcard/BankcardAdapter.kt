/*
 * Renders bank-card rows, each backed by a BankcardBean. Both the card layout and the add layout
 * live in bankcard_item, and the bean's type decides which one is visible.
 */
package com.norlario.cherongyi.active.item4_mine.bankcard

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norlario.cherongyi.R

/**银行卡列表适配器
 */
class BankcardAdapter(list: List<*>) : BaseQuickAdapter<BankcardBean, BaseViewHolder>(R.layout.bankcard_item, list as MutableList<BankcardBean>) {
    override fun convert(holder: BaseViewHolder, bean: BankcardBean) {
        // Every branch sets both visibilities explicitly. This matters because recycled holders
        // keep whatever state their previous bean left behind.
        if (bean.type == 0) {
            holder.setVisible(R.id.layoutCard, true)
            holder.setVisible(R.id.layoutAdd, false)
            holder.setText(R.id.textName, bean.name)
            holder.setText(R.id.textNumber, bean.number)
        } else {
            holder.setVisible(R.id.layoutCard, false)
            holder.setVisible(R.id.layoutAdd, true)
            // Tapping the add row opens AddBankcardActivity from the view's own context.
            holder.getView<View>(R.id.layoutAdd).setOnClickListener { it.context.startActivity(Intent(it.context, AddBankcardActivity::class.java)) }
        }
    }
}

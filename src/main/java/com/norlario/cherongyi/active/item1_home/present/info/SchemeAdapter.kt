/*
 * Binds each SchemeBean's down payment, monthly payment and period strings into a
 * present_info_item row; the constructor casts the given list to MutableList<SchemeBean>, so it
 * must hold SchemeBeans.
 */
package com.norlario.cherongyi.active.item1_home.present.info

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norlario.cherongyi.R

class SchemeAdapter(list: List<*>) : BaseQuickAdapter<SchemeBean, BaseViewHolder>(R.layout.present_info_item, list as MutableList<SchemeBean>) {
	protected override fun convert(holder: BaseViewHolder, bean: SchemeBean) {
		holder.setText(R.id.textDownPayment, bean.downpay)
		holder.setText(R.id.textMonthlyPayment, bean.monthly)
		holder.setText(R.id.textMonths, bean.period)
	}
}

/*
 * Binds each ProductBean into a product_item row: plain text fields, a flow of title tags, detail
 * rows that the bean fills itself, and an optional flow of advantage tags. The constructor casts
 * the list without a check, so the list must hold only ProductBean.
 */
package com.norlario.cherongyi.active.item1_home.product

import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norlario.cherongyi.R
import com.yang.flowlayoutlibrary.FlowLayout

@Suppress("UNCHECKED_CAST")
class ProductAdapter(list: List<*>) : BaseQuickAdapter<ProductBean, BaseViewHolder>(R.layout.product_item, list as MutableList<ProductBean>), FlowLayout.OnItemClickListener {

    override fun convert(holder: BaseViewHolder, bean: ProductBean) {
        holder.setText(R.id.textProductName, bean.productName)
        holder.setText(R.id.textLoan, bean.loan)
        holder.setText(R.id.textDownpayRatio, bean.downpayRatio)
        holder.setText(R.id.textInterestRate, bean.interestRate)
        holder.setText(R.id.textQualifications, bean.qualifications)
        // The qualifications row is hidden when that text is empty.
        holder.setVisible(R.id.viewQualifications, bean.qualifications.isNotEmpty())

        val flowLayout = holder.getView<FlowLayout>(R.id.flowTitle)
        flowLayout.setViews(bean.listTitle, this)

        val vg = holder.getView<View>(R.id.layoutContent) as ViewGroup
        // The order of children inside layoutContent must match the indexes that showContent
        // writes to.
        bean.showContent(vg)

        val flowSuper = holder.getView<FlowLayout>(R.id.flowSuper)
        holder.setVisible(R.id.flowSuper, !bean.listSuper.isEmpty())
        flowSuper.setViews(bean.listSuper, this)


    }

    override fun onItemClick(s: String) {

    }
}

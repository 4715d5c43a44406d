/*
 * Fills large grid cells from AddImageBean items. For each item, convert picks one of three looks:
 * a progress state, an add placeholder, or a loaded image with an optional delete button. Taps on
 * the delete button reach the listener that BaseQuickAdapter dispatches child clicks to.
 */
package com.norlario.cherongyi.active.enter.verify

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norlario.cherongyi.R
import com.norlario.cherongyi.ext.glide.MyGlide

class AddImageLargeAdapter(list: MutableList<AddImageBean>) : BaseQuickAdapter<AddImageBean, BaseViewHolder>(
    R.layout.add_image_grid_large_item, list) {

    override fun convert(helper: BaseViewHolder, item: AddImageBean) {
        val view = helper.getView<ImageView>(R.id.imageView)
        // isProgress overrides every other flag, and the image is replaced by a plain background
        // colour.
        if (item.isProgress) {
            view.setImageResource(R.color.bgColor)
            helper.setVisible(R.id.buttonDelete, false)
            helper.setVisible(R.id.imageAdd, false)
            helper.setVisible(R.id.viewProgress, true)
        } else {
            // Cells are recycled, so each branch sets every overlay's visibility explicitly rather
            // than relying on the defaults.
            helper.setVisible(R.id.viewProgress, false)
            if (item.isAdd) {
                helper.setVisible(R.id.buttonDelete, false)
                helper.setVisible(R.id.imageAdd, true)
                helper.setImageResource(R.id.imageView, R.drawable.gray_corner_bg)
            } else {
                MyGlide.display(view, item.imageUrl)
                helper.setVisible(R.id.imageAdd, false)
                if (item.isNoClick) {
                    helper.setVisible(R.id.buttonDelete, false)
                } else {
                    helper.setVisible(R.id.buttonDelete, true)
                    helper.addOnClickListener(R.id.buttonDelete)
                    // For isNoDelete items the button is hidden again after being shown, but its
                    // click listener stays registered.
                    if (item.isNoDelete) {
                        helper.setVisible(R.id.buttonDelete, false)
                    }
                }
            }
        }
    }
}

/*
 * Shows a dialog with a grid of sample images and an optional text. show() splits the
 * comma-separated imageUrl into separate URLs, puts a custom layout into the AlertDialog's window
 * and binds each URL to an ImageView through MyGlide. The dialog is created once per instance and
 * is reused by later show() calls.
 */
package com.norlario.cherongyi.active.item3_order.verify

import android.app.AlertDialog
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norlario.cherongyi.R
import com.norlario.cherongyi.ext.glide.MyGlide
import com.norlario.cherongyi.util.StringUtil

class ImproveSampleGridDialog(private val context: Context) {
    private val dialog = AlertDialog.Builder(context).create()
    private var list: List<String>? = null
    private var textView: TextView? = null
    private var recyclerView: RecyclerView? = null

    fun show(imageUrl: String, text: String) {
        // While the dialog is visible, further calls change nothing, so the grid is not rebuilt.
        if (!dialog.isShowing) {
            // show() comes first so the AlertDialog installs its own content before the window
            // content is replaced with the custom layout.
            dialog.show()
            // Example: "a,b" gives two entries, and each one becomes a grid cell.
            list = imageUrl.split(",")
            dialog.window!!.apply {
                setContentView(R.layout.improve_sample_grid_dialog)
                setBackgroundDrawableResource(R.color.transparent)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                textView = findViewById<TextView>(R.id.textView)
                recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
                val layoutWarn = findViewById<View>(R.id.layoutWarn)
                // The warning area is visible only when text is not empty.
                StringUtil.setVisible(layoutWarn, text.isNotEmpty())
                // More than one URL gives two columns, so three URLs fill two rows; a single URL
                // spans the full width.
                recyclerView!!.layoutManager = GridLayoutManager(this@ImproveSampleGridDialog.context, if (list!!.size > 1) 2 else 1)
                recyclerView!!.adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.improve_sample_grid_item, list) {
                    override fun convert(helper: BaseViewHolder, item: String) {
                        MyGlide.display(helper.getView<ImageView>(R.id.imageView), item)
                    }
                }
                recyclerView!!.postInvalidate()
                textView!!.text = text
            }
        }
    }
}

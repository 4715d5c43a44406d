/*
 * Shows a full-screen bottom sheet that lists SchemeBean items, slides it in when show() is
 * called, and slides it out before cancelling the dialog. show() builds a fresh AlertDialog and
 * gives its window the scheme layout. It then sends item clicks, the cancel text, taps outside the
 * content and the back key to out(). out() starts the exit animation at most once, guarded by
 * displayFlag, and cancel() dismisses the dialog when that animation ends.
 */
package com.norlario.cherongyi.active.item1_home.present.info

import android.app.AlertDialog
import android.content.Context
import android.os.Build
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norlario.cherongyi.R

class SchemeDialog(private val context: Context, private val list: ArrayList<SchemeBean>) {

    /**
     * True from show() until out() starts the exit animation, so repeated back presses or taps
     * start only one exit.
     */
    private var displayFlag = false
    private var dialog: AlertDialog? = null
    private var window: Window? = null
    private var recyclerView: RecyclerView? = null
    private var content: View? = null

    init {
        // Created here so the isShowing check in show() has a dialog to read on the first call.
        dialog = AlertDialog.Builder(context).setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                out()
            }
            // Returning true consumes every key event, not only the back key.
            true
        }.create()

    }

    fun show(listener: OnItemListener) {
        displayFlag = true
        // A dialog already on screen is left as it is, with its earlier listener, although
        // displayFlag is still set to true.
        if (dialog!!.isShowing) return

        dialog = AlertDialog.Builder(context).setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                out()
            }
            true
        }.create()

        // The window is filled only after show(), and the views below are looked up from that
        // layout.
        dialog!!.show()
        window = dialog!!.window
        window!!.setContentView(R.layout.scheme_dialog)
        window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) window!!.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window!!.setBackgroundDrawableResource(R.color.transparent)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        content = window!!.findViewById<View>(R.id.content)
        content!!.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_bottom_in))
        recyclerView = window!!.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView!!.layoutManager = LinearLayoutManager(context)
        recyclerView!!.adapter = SchemeAdapter(list)
        recyclerView!!.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                listener.onItemClick(baseQuickAdapter, i)
                out()
            }
        })
        window!!.findViewById<View>(R.id.textCancel).setOnClickListener { out() }
        // The root covers the whole window, so any touch outside the content bounds closes the
        // sheet, and every touch is consumed.
        window!!.findViewById<View>(R.id.root).setOnTouchListener { _, event ->
            if (!inRangeOfView(content!!, event)) out()
            true
        }
    }

    private fun out() {
        if (!displayFlag) return
        displayFlag = false
        val outAnim = AnimationUtils.loadAnimation(context, R.anim.slide_bottom_out);
        outAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // Cancelling waits for the end of the animation so that the slide-out can be seen.
                cancel()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        });
        content!!.startAnimation(outAnim)

    }

    fun cancel() {
        dialog!!.cancel()
    }


    companion object {

        /**
         * Edges count as inside. With content at screen position (0, 800) and a size of 1080x600,
         * a point at y 1400 is inside and a point at y 799 is outside. The event coordinates are
         * compared directly with the view's screen position.
         */
        fun inRangeOfView(view: View, ev: MotionEvent): Boolean {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            val x = location[0]
            val y = location[1]
            return !(ev.x < x || ev.x > x + view.width || ev.y < y || ev.y > y + view.height)
        }
    }


    interface OnItemListener {
        fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, i: Int)
    }
}

/*
 * Base activity that, on creation, builds a toast and a progress helper bound to itself before
 * calling super, and offers a hit test telling whether a touch event falls inside a view's
 * on-screen bounds.
 */
package com.norlario.cherongyi.active

import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import com.norlario.cherongyi.view.AppProgress
import com.norlario.cherongyi.view.AppToast

open class BaseActivity : AppCompatActivity() {
    lateinit var toast: AppToast
    lateinit var progress: AppProgress
    protected var NAME: String? = null
    lateinit var activity: Activity


    override fun onCreate(savedInstanceState: Bundle?) {
        activity = this
        toast = AppToast(activity)
        progress = AppProgress(this)
        super.onCreate(savedInstanceState)
    }

    fun inRangeOfView(view: View, ev: MotionEvent): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val x = location[0]
        val y = location[1]
        // Edges are inclusive: a view placed at (100, 200) and sized 50x40 accepts x from 100 to
        // 150 and y from 200 to 240.
        return if (ev.x < x || ev.x > x + view.width || ev.y < y || ev.y > y + view.height) {
            false
        } else true
    }

}

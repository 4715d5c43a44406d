package com.norlario.cherongyi.order

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertNotNull
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A finger tap at the middle of [view], sent through its window as a user's would be. */
fun tap(view: View) {
    view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true) // scrolled into sight first
    shadowOf(Looper.getMainLooper()).idle()
    val at = IntArray(2)
    view.getLocationInWindow(at)
    val x = at[0] + view.width / 2f
    val y = at[1] + view.height / 2f
    val root = view.rootView
    val time = SystemClock.uptimeMillis()
    listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
        val event = MotionEvent.obtain(time, time, it, x, y, 0)
        root.dispatchTouchEvent(event)
        event.recycle()
    }
    shadowOf(Looper.getMainLooper()).idle() // a view posts its click
}

/** Presses OK on the shown AlertDialog that asks [message]. */
fun confirm(message: String) {
    val dialog = ShadowDialog.getShownDialogs().lastOrNull { it is AlertDialog && it.isShowing && shadowOf(it as AlertDialog).message == message }
    assertNotNull("no dialog \"$message\"", dialog)
    (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The intent the activity started last, or null. */
fun started(activity: Activity) = shadowOf(activity).nextStartedActivity

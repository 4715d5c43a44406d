package com.norlario.cherongyi.home

import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.widget.TextView

/** The text of view [id] in each row the list's adapter holds. */
fun rowTexts(rv: RecyclerView, id: Int): List<String> {
    val adapter = rv.adapter ?: return emptyList()
    return (0 until adapter.itemCount).map {
        val holder = adapter.createViewHolder(rv, adapter.getItemViewType(it))
        adapter.bindViewHolder(holder, it)
        holder.itemView.findViewById<TextView>(id).text.toString()
    }
}

/** A finger tap on row [position], as the list's touch listeners see it. */
fun tapRow(rv: RecyclerView, position: Int) {
    val row = rv.findViewHolderForAdapterPosition(position)!!.itemView
    val x = row.left + row.width / 2f
    val y = row.top + row.height / 2f
    val t = SystemClock.uptimeMillis()
    rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
}

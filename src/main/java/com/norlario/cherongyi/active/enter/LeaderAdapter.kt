/*
 * Serves a list of prebuilt views as pager pages, and each view is also its own page object. Views
 * are added through addView, and the caller must then call notifyDataSetChanged.
 */
package com.norlario.cherongyi.active.enter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

class LeaderAdapter(context: Context) : PagerAdapter() {
	private val lists: MutableList<View> = ArrayList()

	fun addView(v: View) {
		lists.add(v)
	}

	override fun getCount(): Int {
		return lists.size
	}

	override fun isViewFromObject(view: View, `object`: Any): Boolean {
		return view == `object`
	}

	override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
		container.removeView(lists[position])
	}

	override fun instantiateItem(container: ViewGroup, position: Int): Any {
		val v = lists[position]
		container.addView(v)
		// Even an empty click listener makes the view clickable, so the view consumes the touch
		// sequences that start on it.
		v.setOnClickListener { }
		return v
	}
}

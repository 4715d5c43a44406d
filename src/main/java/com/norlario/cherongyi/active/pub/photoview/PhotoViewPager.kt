/*
 * ViewPager that builds its own PhotoAdapter from a URL list and selects a start page. Touch
 * interception is wrapped so that any exception from the base class is swallowed and the event is
 * left to the child views.
 */
package com.norlario.cherongyi.active.pub.photoview

import android.content.Context
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class PhotoViewPager : ViewPager {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * 初始化
     * @param itemUrls 包含了单张或多张图片地址
     * @param now 默认显示item索引
     */
    fun init(itemUrls: List<String>, now: Int, fragmentManager: FragmentManager) {
        adapter = PhotoAdapter(fragmentManager, itemUrls)
        // Set after the adapter, because ViewPager needs one to select a page; it clamps
        // out-of-range indexes into the page range.
        currentItem = now
    }

    fun init(itemUrls: List<String>, fragmentManager: FragmentManager) {
        init(itemUrls, 0, fragmentManager)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: Exception) {
            false
        }
    }
}

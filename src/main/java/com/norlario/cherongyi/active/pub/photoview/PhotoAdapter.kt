/*
 * Builds one PhotoFragment per URL up front, in list order, and serves them by position to the
 * pager. Returning POSITION_NONE makes the pager treat every page as changed on
 * notifyDataSetChanged, so pages are rebuilt rather than kept.
 */
package com.norlario.cherongyi.active.pub.photoview

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter

class PhotoAdapter(fragmentManager: FragmentManager, urls: List<String>) : FragmentStatePagerAdapter(fragmentManager) {

    private val fragments: ArrayList<PhotoFragment> = ArrayList()

    init {
        for (url in urls) {
            fragments.add(PhotoFragment().apply {
                this.url = url
            })
        }
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItemPosition(`object`: Any?): Int {
        return PagerAdapter.POSITION_NONE
    }
}

/*
 * Holds one pager page's id, view, fragment and container, and makes subclasses define what
 * happens when the page returns or slides.
 */
package com.norlario.cherongyi.view.viewpager;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

/**
 * 存放viewPager各项参赛的实体类
 *
 */
public abstract class ViewPagerItem {

	/**
	 * 总界面切换时再从原来的界面恢复回来
	 */
	public abstract void selectIn();

	
	/**
	 * 界面切换时滑动toolbar
	 */
	public abstract void selectMove();
	
	
	public int id = 0;
	public View view;
	public Fragment fragment;
	public ViewGroup viewGroup;
	
}

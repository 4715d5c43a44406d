/*
 * Adds a sliding indicator under the tabs of MyFragViewPager. The page scroll callback feeds the
 * fractional page position to moveLine, which shifts the line by whole tab widths plus an inset
 * that centres it. The line's width is set once, after layout, to ratio of one tab width.
 */
package com.norlario.cherongyi.view.viewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * 顶部标签分页，标签下的横线随滑动移动。The tabs share the line's parent width equally; the line
 * takes ratio of a tab's width and stays centred under it.
 */

public class MySlideViewPager extends MyFragViewPager {
    
    private View line;
    private double ratio;
    
    public MySlideViewPager(Context context) {
        super(context);
    }
    
    public MySlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void init(List<? extends ViewPagerItem> items, View line, double ratio, FragmentManager manager) {
        this.line = line;
        this.ratio = ratio;
        init(items, manager);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position plus offset runs continuously, e.g. 0.5 halfway between the first and
                // second tab.
                moveLine(position + positionOffset);
            }
        });
        // The tab width is known only after layout.
        line.post(new Runnable() {
            @Override
            public void run() {
                line.getLayoutParams().width = (int) (tabWidth() * MySlideViewPager.this.ratio);
                line.requestLayout();
                moveLine(getCurrentItem());
            }
        });
    }
    
    private int tabWidth() {
        // Integer division of the parent's width by the tab count, so the line's parent must span
        // all tabs.
        return ((View) line.getParent()).getWidth() / list.size();
    }
    
    private void moveLine(float position) {
        // With tab width 300 and ratio 0.4 the line is 120 wide, the inset is 300 * 0.3 = 90, and
        // on page 1 it sits at 390.
        line.setTranslationX((float) (tabWidth() * (position + (1 - ratio) / 2)));
    }
    
    public Fragment getNowFragment() {
        // The fragment of the page shown now, from the same list the adapter uses.
        return list.get(getCurrentItem()).fragment;
    }
}

/*
 * Connects a list of ViewPagerItem to a fragment pager: init builds the adapter from each item's
 * fragment, makes each item's viewGroup a tab that jumps to its page, and tints the items whenever
 * a page is selected. init must run before select or any paging, since list is only set there.
 * Subclasses read list too.
 */
package com.norlario.cherongyi.view.viewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * 由ViewPagerItem组成的分页：每项的fragment为一页，点击其viewGroup切换到该页，选中项着色。
 */

public class MyFragViewPager extends ViewPager {
    
    protected List<? extends ViewPagerItem> list;
    
    public MyFragViewPager(Context context) {
        super(context);
    }
    
    public MyFragViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void init(List<? extends ViewPagerItem> items, FragmentManager manager) {
        // The adapter reads the field, not the parameter, so it shares the list the tint loop
        // uses.
        list = items;
        // Every page stays alive, so each tab keeps its state while another is shown.
        setOffscreenPageLimit(items.size());
        setAdapter(new FragmentPagerAdapter(manager) {
            @Override
            public Fragment getItem(int position) {
                return list.get(position).fragment;
            }
            
            @Override
            public int getCount() {
                return list.size();
            }
        });
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            items.get(i).viewGroup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Smooth jump to the tab's page; onPageSelected then retints the tabs.
                    setCurrentItem(position);
                }
            });
        }
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tint(position);
            }
        });
        // Tints once at start, since no selection event fires for the page already shown.
        tint(getCurrentItem());
    }
    
    public void select(int i) {
        // Jumps without animation; onPageSelected still retints when the page actually changes.
        setCurrentItem(i, false);
    }
    
    private void tint(int position) {
        // Exactly one item gets selectIn and all others selectMove; a position outside the list
        // leaves every item in selectMove.
        for (int i = 0; i < list.size(); i++) {
            if (i == position) {
                list.get(i).selectIn();
            } else {
                list.get(i).selectMove();
            }
        }
    }
}

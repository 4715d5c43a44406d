/*
 * Wraps a Scroller so every scroll uses the duration stored by setDuration, ignoring any duration
 * the caller passes.
 */
package com.norlario.cherongyi.view.viewpager;

import android.content.Context;
import android.widget.Scroller;

/**
 * 用于viewPager滚动时加速或是其他
 *
 */
public class SpeedScroller extends Scroller {

	
    /**
     * Stays 0 until setDuration is called, so earlier scrolls get a zero duration.
     */
    private int mDuration = 0;
    
   
    public SpeedScroller(Context context) {
        super(context);
    }
    
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
    
    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
    
    /**
     * 设置时间
     * @param time
     */
    public void setDuration(int time){
    	mDuration = time;
    }

}

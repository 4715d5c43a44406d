/*
 * A ScrollView that forwards its vertical scroll position to one optional listener each time the
 * scroll changes. Only the top offset is passed on; horizontal values are dropped.
 */
package com.norlario.cherongyi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时回报滚动距离的ScrollView
 */

public class DistanceScrollView extends ScrollView {
    
    private OnScrollListener listener;
    
    public DistanceScrollView(Context context) {
        super(context);
    }
    
    public DistanceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // The absolute scrollY is sent, not the change since the last call; moving from 100 to
            // 130 reports 130.
            listener.onScroll(t);
        }
    }
    
    public interface OnScrollListener {
        /**
         * @param offset the vertical scroll position, scrollY
         */
        void onScroll(int offset);
    }
}

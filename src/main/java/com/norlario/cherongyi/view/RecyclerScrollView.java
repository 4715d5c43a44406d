/*
 * A RecyclerView that measures its height without the parent's limit, so it takes the full height
 * of its content.
 */
package com.norlario.cherongyi.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 可随内容展开的RecyclerView
 */

public class RecyclerScrollView extends RecyclerView {
    
    public RecyclerScrollView(Context context) {
        super(context);
    }
    
    public RecyclerScrollView(Context context, AttributeSet attr) {
        super(context, attr);
    }
    
    public RecyclerScrollView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }
    
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // AT_MOST with a huge size lets the rows decide the height; the shift keeps that size
        // inside the bits MeasureSpec reserves for size.
        heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
    }
}

/*
 * Pads the Banner's inner ViewPager by 24 dp on each side and turns off clipping to padding, so
 * neighbouring pages show in the margins; the page gap is a third of that.
 */
package com.norlario.cherongyi.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import com.youth.banner.Banner;

/**
 * 画廊式轮播图：当前图片两侧露出相邻的图片。
 */

public class GalleryBanner extends Banner {
    
    public GalleryBanner(Context context) {
        this(context, null);
    }
    
    public GalleryBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        int side = (int) (24 * context.getResources().getDisplayMetrics().density);
        // With density 3: 72 px on each side and a 24 px gap.
        viewPager.setPadding(side, 0, side, 0);
        viewPager.setClipToPadding(false);
        viewPager.setPageMargin(side / 3);
    }
}

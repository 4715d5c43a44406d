/*
 * Opacity follows the drawable state: drawableStateChanged runs on each press, release or enable
 * change and sets the alpha from it.
 */
package com.norlario.cherongyi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按下或禁用时半透明的图片
 */

public class AlphaImageView extends ImageView {
    
    public AlphaImageView(Context context) {
        super(context);
    }
    
    public AlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Half opacity for pressed or disabled, full otherwise; an alpha set from outside lasts
        // only until the next state change.
        setAlpha(isPressed() || !isEnabled() ? 0.5f : 1f);
    }
}

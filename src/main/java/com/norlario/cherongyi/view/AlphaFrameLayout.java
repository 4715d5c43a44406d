/*
 * The alpha is recomputed in drawableStateChanged, so it tracks presses and enabling for the whole
 * layout without a touch listener.
 */
package com.norlario.cherongyi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 按下或禁用时半透明的布局
 */

public class AlphaFrameLayout extends FrameLayout {
    
    public AlphaFrameLayout(Context context) {
        super(context);
    }
    
    public AlphaFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Either pressed or disabled gives 0.5; only enabled and not pressed restores full
        // opacity, replacing any alpha set elsewhere.
        setAlpha(isPressed() || !isEnabled() ? 0.5f : 1f);
    }
}

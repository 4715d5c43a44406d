/*
 * drawableStateChanged runs on every state change and sets the alpha from the pressed and enabled
 * flags, so the text dims without a touch listener.
 */
package com.norlario.cherongyi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 按下或禁用时半透明的文字
 */

public class AlphaTextView extends TextView {
    
    public AlphaTextView(Context context) {
        super(context);
    }
    
    public AlphaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Half opacity while pressed or disabled, full otherwise; other alpha settings are
        // replaced.
        setAlpha(isPressed() || !isEnabled() ? 0.5f : 1f);
    }
}

/*
 * The pressed and enabled state is read in drawableStateChanged, which runs on every state change,
 * so the alpha follows presses without a touch listener.
 */
package com.norlario.cherongyi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 按下或禁用时半透明的按钮
 */

public class AlphaButton extends Button {
    
    public AlphaButton(Context context) {
        super(context);
    }
    
    public AlphaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Any alpha set on the view from outside is overwritten at the next state change.
        setAlpha(isPressed() || !isEnabled() ? 0.5f : 1f);
    }
}

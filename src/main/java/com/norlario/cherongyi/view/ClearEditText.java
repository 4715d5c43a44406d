/*
 * An EditText that uses its right compound drawable slot for a clear icon. updateClear alone
 * decides whether the icon shows, and it runs on every text change and focus change. Touch
 * handling reads the same slot: an up event over the icon clears the text, which then hides the
 * icon through onTextChanged.
 */
package com.norlario.cherongyi.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框。The clear icon shows at the right while the field has focus and text; a tap
 * on it empties the field.
 */

public class ClearEditText extends EditText {
    
    private Drawable clear;
    
    public ClearEditText(Context context) {
        super(context);
        init();
    }
    
    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init() {
        // The icon is sized to the text size, so 48 px text gives a 48 by 48 px square.
        clear = getContext().getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null);
        int size = (int) getTextSize();
        clear.setBounds(0, 0, size, size);
        updateClear();
    }
    
    private void updateClear() {
        // The text callbacks also run inside the super constructor, before the icon exists.
        if (clear == null) {
            return;
        }
        Drawable[] d = getCompoundDrawables();
        // Left, top and bottom drawables set elsewhere are kept; only the right slot changes.
        setCompoundDrawables(d[0], d[1], isFocused() && length() > 0 ? clear : null, d[3]);
    }
    
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClear();
    }
    
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClear();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clear.getBounds().width()) {
            setText("");
            // The up event is consumed, so the field's normal up handling does not run for it.
            return true;
        }
        return super.onTouchEvent(event);
    }
}

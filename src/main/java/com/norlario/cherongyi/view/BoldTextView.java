/*
 * Fake bold thickens the strokes at draw time, so glyphs without a bold face, such as Chinese,
 * still render bold; both constructors set it.
 */
package com.norlario.cherongyi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 粗体文字，中文也加粗
 */

public class BoldTextView extends TextView {
    
    public BoldTextView(Context context) {
        super(context);
        getPaint().setFakeBoldText(true);
    }
    
    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getPaint().setFakeBoldText(true);
    }
}

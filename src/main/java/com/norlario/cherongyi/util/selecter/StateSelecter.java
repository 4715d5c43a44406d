/*
 * Recolors a menu's text and image children between two colors for the unselected and selected
 * states, and sets their text or image.
 */
package com.norlario.cherongyi.util.selecter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class StateSelecter {
    private int color0, color1;
    private ImageView imageView;
    private TextView textView;
    private boolean isSelect;
    private ViewGroup menu;

    public StateSelecter(ViewGroup menu, int color0, int color1) {
        this.menu = menu;
        this.color0 = color0;
        this.color1 = color1;
        // When several children match, the last TextView and last ImageView are kept for setText
        // and setImage.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View view = menu.getChildAt(i);
            // TextView is checked first, so a Button or other TextView subclass counts as text.
            if (view instanceof TextView) {
                textView = (TextView) view;
            } else if (view instanceof ImageView) {
                imageView = (ImageView) view;
            }
        }
    }


    public void select(boolean isSelect) {
        this.isSelect = isSelect;
        // Every TextView and ImageView child is tinted, not only the stored ones; color1 marks
        // selected.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View view = menu.getChildAt(i);
            if (view instanceof TextView) {
                textView = (TextView) view;
                textView.setTextColor(isSelect ? color1 : color0);
            } else if (view instanceof ImageView) {
                imageView = (ImageView) view;
                imageView.setColorFilter(isSelect ? color1 : color0);
            }
        }
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setText(String text) {
        // Does nothing when the menu has no TextView child; setImage likewise needs an ImageView.
        if (textView != null) textView.setText(text);
    }

    public void setImage(int resId) {
        if (imageView != null) imageView.setImageResource(resId);
    }

}

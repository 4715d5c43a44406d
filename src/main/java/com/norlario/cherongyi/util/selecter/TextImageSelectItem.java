/*
 * A text-and-icon item that tints both color1 and flips the icon upside down when selected, and
 * restores color0 and the upright icon when not.
 */
package com.norlario.cherongyi.util.selecter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class TextImageSelectItem extends SelectItem{
    private int color0,color1;
    private TextView textView;
    private ImageView imageView;

    public TextImageSelectItem(ViewGroup viewGroup,int color0,int color1) {
        super(viewGroup);
        this.color0 = color0;
        this.color1 = color1;
        // The group's child 0 must be a TextView and child 1 an ImageView, or ClassCastException
        // is thrown.
        textView =(TextView) viewGroup.getChildAt(0);
        imageView =(ImageView) viewGroup.getChildAt(1);
    }
    @Override
    public void selectIn() {
            textView.setTextColor(color1);
            imageView.setColorFilter(color1);
            imageView.setScaleY(-1);
    }

    @Override
    public void selectOut() {
            textView.setTextColor(color0);
            imageView.setColorFilter(color0);
            imageView.setScaleY(1);
    }
}

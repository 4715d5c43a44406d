/*
 * A selectable image that shows resIn when selected and resOut when not.
 */
package com.norlario.cherongyi.util.selecter;

import android.view.View;
import android.widget.ImageView;

public class ImageSelectItem extends SelectItem {
    private int resIn,resOut;
    private ImageView imageView;

    public ImageSelectItem(View view, int resIn, int resOut) {
        super(view);
        this.resIn = resIn;
        this.resOut = resOut;
        // The view must be an ImageView; any other view throws ClassCastException here.
        imageView = (ImageView) view;
    }

    @Override
    public void selectIn() {
        imageView.setImageResource(resIn);
    }

    @Override
    public void selectOut() {
        imageView.setImageResource(resOut);
    }
}

/*
 * Drives a drop-down menu header: clicking the header toggles an open state that flips its arrow
 * icon and shows or hides a drop-down view through an Animater, while a separate selected state
 * recolors the header text and icon. The two states are independent, and a listener hears only
 * open changes made by setOpen or clicks.
 */
package com.norlario.cherongyi.util.selecter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlario.cherongyi.entity.Animater;

public class MenuSelecter implements View.OnClickListener {
    private int color0, color1;
    private ImageView imageView;
    private TextView textView;
    private OnMenuSelectListener onMenuSelectListener;
    private boolean isSelect, isOpen;
    private Animater dropAnimater;

    public MenuSelecter(ViewGroup menuView, View dropView, int color0, int color1) {
        this(menuView, dropView, color0, color1, false);
    }

    public MenuSelecter(ViewGroup menuView, View dropView, int color0, int color1, boolean isLeft) {
        menuView.setOnClickListener(this);
        this.color0 = color0;
        this.color1 = color1;
        // Children are taken by position: by default text at 0 and image at 1, and isLeft swaps
        // them. Wrong types throw ClassCastException.
        textView = (TextView) menuView.getChildAt(isLeft ? 1 : 0);
        imageView = (ImageView) menuView.getChildAt(isLeft ? 0 : 1);
        dropAnimater = new Animater(dropView, 100L);
    }

    /**
     * The icon is flipped vertically (scaleY -1) while open. The drop-down view is shown or hidden
     * and the listener is told.
     */
    public void setOpen(boolean open) {
        this.isOpen = open;
        imageView.setScaleY(isOpen ? -1 : 1);
        dropAnimater.setVisible(isOpen);
        // dropAnimater.scaleY(0.5, 1) runs only when opening; closing just passes false to
        // setVisible.
        if (isOpen)
            dropAnimater.scaleY(0.5, 1);
        if (onMenuSelectListener != null) {
            onMenuSelectListener.onOpen(isOpen);
        }
    }
    /**
     * Only flips the icon; the drop-down view, animation and listener are left untouched.
     */
    public void setOpenStatic(boolean open) {
        this.isOpen = open;
        imageView.setScaleY(isOpen ? -1 : 1);
    }

    @Override
    public void onClick(View v) {
        // Clicks toggle through setOpen, so the listener is called on every click.
        setOpen(!isOpen);
    }

    public boolean isOpen() {
        return isOpen;
    }


    public void select(boolean isSelect) {
        this.isSelect = isSelect;
        // color1 marks selected and color0 unselected, for both the text and the icon tint.
        textView.setTextColor(isSelect ? color1 : color0);
        imageView.setColorFilter(isSelect ? color1 : color0);
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setOnMenuSelectListener(OnMenuSelectListener onMenuSelectListener) {
        this.onMenuSelectListener = onMenuSelectListener;
    }

    public interface OnMenuSelectListener {
        void onOpen(boolean open);
    }
}

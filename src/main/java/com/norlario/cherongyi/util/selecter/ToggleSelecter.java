/*
 * Turns one SelectItem into an on/off toggle: each click flips the state, updates the item's look
 * and tells the listener.
 */
package com.norlario.cherongyi.util.selecter;

import android.view.View;

public class ToggleSelecter implements View.OnClickListener{
    private SelectItem selectItem;
    private boolean isSelect;
    private OnSelectListener onSelectListener;
    public ToggleSelecter() {
    }
    public ToggleSelecter(SelectItem selectItem) {
        add(selectItem);
    }

    public void add(SelectItem selectItem) {
        this.selectItem = selectItem;
        selectItem.view.setOnClickListener(this);
        // Sets the unselected look. The listener is called here only if it was set before add, so
        // never from the one-argument constructor.
        select(false);
    }
    /**
     * Needs add first; selectItem is null otherwise and this throws NullPointerException.
     */
    public void select(boolean isSelect) {
        this.isSelect = isSelect;
        if (isSelect) {
            selectItem.selectIn();
        }else {
            selectItem.selectOut();
        }
        if (onSelectListener != null){
            onSelectListener.onSelect(isSelect);
        }
    }
    public void selectStatic(boolean isSelect) {
        // Same as select but the listener is not called.
        this.isSelect = isSelect;
        if (isSelect) {
            selectItem.selectIn();
        }else {
            selectItem.selectOut();
        }
    }

    @Override
    public void onClick(View v) {
        select(!isSelect);
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        void onSelect(boolean isSelect);
    }
}

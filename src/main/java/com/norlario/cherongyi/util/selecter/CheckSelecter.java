/*
 * Lets any number of views be checked and unchecked independently: each click flips that item's
 * flag and swaps its look between selectIn and selectOut. Flags live in checkList at the same
 * index as their item in list, and a listener hears each click-driven change.
 */
package com.norlario.cherongyi.util.selecter;

import android.view.View;

import java.util.ArrayList;

public class CheckSelecter implements View.OnClickListener {
    public ArrayList<SelectItem> list = new ArrayList<>();
    public ArrayList<Boolean> checkList = new ArrayList<>();
    private OnCheckListener onCheckListener;

    public CheckSelecter() {
    }

    public CheckSelecter add(SelectItem... selectItems) {
        for (SelectItem selectItem : selectItems) {
            list.add(selectItem);
            // Every item starts unchecked, but its look is not set until it is first clicked or
            // checkAll runs.
            checkList.add(false);
            selectItem.view.setOnClickListener(this);
        }
        return this;
    }

    public void check(View view) {
        for (int i = 0; i < list.size(); i++) {
            SelectItem selectItem = list.get(i);
            // All items are scanned, so a view added twice is flipped, and reported, once per
            // entry.
            if (view.equals(selectItem.view)) {
                this.checkList.set(i, !checkList.get(i));
                if (checkList.get(i)) {
                    selectItem.selectIn();
                } else {
                    selectItem.selectOut();
                }
                if (onCheckListener != null) {
                    onCheckListener.onCheck(i, checkList.get(i));
                }
            }
        }
    }

    /**
     * Sets every flag and look at once without calling the listener.
     */
    public void checkAll(boolean check) {
        for (int i = 0; i < list.size(); i++) {
            SelectItem selectItem = list.get(i);
            this.checkList.set(i, check);
            if (check) {
                selectItem.selectIn();
            } else {
                selectItem.selectOut();
            }
        }
    }

    public boolean isChecked() {
        for (boolean check : checkList) {
            if (check) return true;
        }
        return false;
    }

    public boolean isChecked(int position) {
        // A position outside 0..size-1 throws IndexOutOfBoundsException.
        return checkList.get(position);
    }

    @Override
    public void onClick(View v) {
        check(v);
    }

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    public interface OnCheckListener {
        void onCheck(int position, boolean isCheck);
    }
}

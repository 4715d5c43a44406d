/*
 * Single selection among SelectItems, where a click on the selected item clears the selection.
 * index is -1 when nothing is selected; otherwise it and nowItem point at the chosen item.
 * Listeners hear a new selection but not a clear. tagMap lets callers attach a value to each
 * position and read it back for the current one.
 */
package com.norlario.cherongyi.util.selecter;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class RemoveSelecter implements View.OnClickListener {
    public ArrayList<SelectItem> list = new ArrayList<>();
    public HashMap<Integer, Object> tagMap = new HashMap<>();
    public SelectItem nowItem;
    public int index = -1;
    private boolean isSelected;

    private ArrayList<OnSelectListener> onSelectListeners = new ArrayList<>();

    public RemoveSelecter() {
        isSelected = false;
    }

    public void remove() {
        // nowItem keeps the last item after a clear, and isSelected becomes false.
        index = -1;
        isSelected = false;
        for (int i = 0; i < list.size(); i++) {
            list.get(i).selectOut();
        }
    }

    public RemoveSelecter add(SelectItem... selectItems) {
        for (SelectItem selectItem : selectItems) {
            list.add(selectItem);
            // Added items keep their current look until the first selection.
            selectItem.view.setOnClickListener(this);
        }
        return this;
    }

    public void select(View view) {
        isSelected = true;
        int oldIndex = index;
        for (int i = 0; i < list.size(); i++) {
            SelectItem selectItem = list.get(i);
            // A view not in list unselects every item and leaves index and nowItem as they were,
            // so no listener is called.
            if (view.equals(selectItem.view)) {
                selectItem.selectIn();
                index = i;
                nowItem = selectItem;
            } else {
                selectItem.selectOut();
            }
        }
        if (oldIndex != index && onSelectListeners.size() != 0) {
            if (nowItem == null) return;
            for (OnSelectListener onSelectListener : onSelectListeners) {
                onSelectListener.select(nowItem, index);
            }
        }
    }

    /**
     * Unlike select(View), listeners are called even when which is already selected. If which is
     * out of range, every item is unselected but index and nowItem keep their old values, and
     * listeners get them again.
     */
    public void select(int which) {
        isSelected = true;
        for (int i = 0; i < list.size(); i++) {
            SelectItem selectItem = list.get(i);
            if (which == i) {
                selectItem.selectIn();
                index = i;
                nowItem = selectItem;
            } else {
                selectItem.selectOut();
            }
        }
        if (onSelectListeners.size() != 0) {
            if (nowItem == null) return;
            for (OnSelectListener onSelectListener : onSelectListeners) {
                onSelectListener.select(nowItem, index);
            }
        }
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setTag(int index, Object object) {
        tagMap.put(index, object);
    }

    public int getTagInt(int index) {
        // A position with no tag gives null, and unboxing it throws NullPointerException; a
        // non-Integer value throws ClassCastException.
        return (int) tagMap.get(index);
    }

    public int getNowTagInt() {
        // With nothing selected this looks up key -1.
        return getTagInt(index);
    }

    @Override
    public void onClick(View v) {
        isSelected = true;
        int oldIndex = index;
        for (int i = 0; i < list.size(); i++) {
            SelectItem selectItem = list.get(i);
            // Example: with item 2 selected, clicking item 2 calls remove and no listener fires;
            // clicking item 0 selects it and fires select(item0, 0).
            if (v.equals(selectItem.view)) {
                // clicking the selected item again clears the selection
                if (oldIndex == i) {
                    remove();
                    return;
                }
                selectItem.selectIn();
                index = i;
                nowItem = selectItem;
            } else {
                selectItem.selectOut();
            }
        }
        if (oldIndex != index && onSelectListeners.size() != 0) {
            if (nowItem == null) return;
            for (OnSelectListener onSelectListener : onSelectListeners) {
                onSelectListener.select(nowItem, index);
            }
        }
    }

    public void addOnSelectListener(OnSelectListener onSelectListener) {
        onSelectListeners.add(onSelectListener);
    }

    public interface OnSelectListener {
        void select(SelectItem selectItem, int which);
    }
}

/*
 * Single selection among SelectItems: selecting one item calls selectIn on it and selectOut on all
 * others, and listeners hear the new item and its position. A selection cannot be cleared, and a
 * click on the selected item changes nothing. tagMap holds a value per position for callers to
 * read back for the current item.
 */
package com.norlario.cherongyi.util.selecter;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class Selecter implements View.OnClickListener {
    public ArrayList<SelectItem> list = new ArrayList<>();
    public HashMap<Integer, Object> tagMap = new HashMap<>();
    public SelectItem nowItem;
    /**
     * Starts at 0 with nowItem null. A click fires the listeners when it changes nowItem, so a
     * first click on item 0 fires them too.
     */
    public int index;
    private boolean isSelected;
    private ArrayList<OnSelectListener> onSelectListeners = new ArrayList<>();

    public Selecter() {
    }

    public void add(SelectItem selectItem) {
        list.add(selectItem);
        // The item keeps its current look until the first selection.
        selectItem.view.setOnClickListener(this);
    }

    public void select(View view) {
        isSelected = true;
        SelectItem oldItem = nowItem;
        for (int i = 0; i < list.size(); i++) {
            SelectItem selectItem = list.get(i);
            if (view.equals(selectItem.view)) {
                selectItem.selectIn();
                index = i;
                nowItem = selectItem;
            } else {
                selectItem.selectOut();
            }
        }
        // Compared by item, so a view that matches no item, or the item already selected, leaves
        // nowItem unchanged and calls no listener.
        if (oldItem != nowItem&&onSelectListeners.size()!=0) {
            if (nowItem == null) return;
            for (OnSelectListener onSelectListener : onSelectListeners) {
                onSelectListener.select(nowItem,index);
            }
        }
    }
    /**
     * Listeners are called even when which is already selected. An out-of-range which unselects
     * every item and repeats the old nowItem and index, or returns early if nothing was ever
     * selected.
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
        if (onSelectListeners.size()!=0) {
            if (nowItem == null) return;
            for (OnSelectListener onSelectListener : onSelectListeners) {
                onSelectListener.select(nowItem,index);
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
        // A position with no tag gives null, and unboxing it throws NullPointerException.
        return (int) tagMap.get(index);
    }

    public int getNowTagInt() {
        return getTagInt(index);
    }

    @Override
    public void onClick(View v) {
        select(v);
    }

    public void addOnSelectListener(OnSelectListener onSelectListener) {
        onSelectListeners.add(onSelectListener);
    }



    public interface OnSelectListener {
        void select(SelectItem selectItem, int which);
    }
}

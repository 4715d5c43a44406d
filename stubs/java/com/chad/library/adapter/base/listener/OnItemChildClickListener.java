// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by any registry): only the members this app calls.
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/** Added with RecyclerView.addOnItemTouchListener: a tap on a row's child registered with addOnClickListener. */
public abstract class OnItemChildClickListener extends SimpleClickListener {

    public abstract void onSimpleItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position);

    @Override
    void onTap(BaseQuickAdapter<?, ?> adapter, View row, View child, int position) {
        if (child != null) onSimpleItemChildClick(adapter, child, position);
    }
}

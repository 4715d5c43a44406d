// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by any registry): shared base of the two click listeners this app uses.
package com.chad.library.adapter.base.listener;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Watches the RecyclerView's touches (it never takes them over) and turns a single tap into a
 * row tap or, when the tap falls on a shown child registered with addOnClickListener, a child tap.
 */
public abstract class SimpleClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private RecyclerView recyclerView;

    /** The tapped row (row tap) or registered child (child tap), with the row's adapter position. */
    abstract void onTap(BaseQuickAdapter<?, ?> adapter, View row, View child, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (gestureDetector == null || recyclerView != rv) {
            recyclerView = rv;
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    tapAt(event);
                    return false;
                }
            });
            // Every tap counts on its own: no long press or double tap swallows one.
            gestureDetector.setIsLongpressEnabled(false);
            gestureDetector.setOnDoubleTapListener(null);
        }
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private void tapAt(MotionEvent event) {
        View row = recyclerView.findChildViewUnder(event.getX(), event.getY());
        if (row == null || !(recyclerView.getAdapter() instanceof BaseQuickAdapter)) return;
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(row);
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || !(holder instanceof BaseViewHolder)) return;
        View child = null;
        for (int id : ((BaseViewHolder) holder).getChildClickViewIds()) {
            View view = row.findViewById(id);
            if (view != null && view.isShown() && contains(view, event.getRawX(), event.getRawY())) {
                child = view;
                break;
            }
        }
        onTap((BaseQuickAdapter<?, ?>) recyclerView.getAdapter(), row, child, position);
    }

    private static boolean contains(View view, float rawX, float rawY) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return rect.contains((int) rawX, (int) rawY);
    }
}

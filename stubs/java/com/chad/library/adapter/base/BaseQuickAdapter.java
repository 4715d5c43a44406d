// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by any registry): only the members this app calls.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list: one layout per row, filled by {@link #convert}. With a
 * load-more listener set and load-more enabled, binding the last row asks the listener for more;
 * it is not asked again until {@link #loadMoreComplete}.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    private final int layoutResId;
    private final List<T> data;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled;
    private boolean loadingMore;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        loadMoreListener = listener;
        loadMoreEnabled = true;
        loadingMore = false;
    }

    public void setEnableLoadMore(boolean enable) {
        loadMoreEnabled = enable;
        if (!enable) loadingMore = false;
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        return (K) new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        holder.clearChildClickViewIds();
        convert(holder, data.get(position));
        if (position == data.size() - 1 && loadMoreEnabled && !loadingMore && loadMoreListener != null) {
            loadingMore = true;
            loadMoreListener.onLoadMoreRequested();
        }
    }
}

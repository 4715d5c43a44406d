/*
 * Fragment version of the paged list base: initList takes the caller's list, RecyclerView and
 * SwipeRefreshLayout, loadData fetches a page, and loadOk or loadError report back. getBean
 * converts each JSON item and getAdapter builds the adapter over that same list, so adding to the
 * list and notifying the adapter is enough to show new rows. Refresh and load-more exclude each
 * other while either is pending, and the matching branch of loadOk or loadError re-enables the
 * other.
 */
package com.norlario.cherongyi.view;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norlario.cherongyi.R;
import com.norlario.cherongyi.entity.DelayTask;
import com.norlario.cherongyi.util.ColorUtil;
import com.fennetra.json.Json;
import com.fennetra.json.JsonArray;

import java.util.ArrayList;

public abstract class RecyclerListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    
    //SIZE:每页数据数量
    
    protected Activity activity;
    protected View root;
    
    private ArrayList list;
    
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    
    protected BaseQuickAdapter adapter;
    
    protected int SIZE = 20;
    
    /**
     * Uses getActivity() for the layout manager, so it must be called while the fragment is
     * attached; the activity is also stored for subclasses. The adapter is created later, by
     * loadOk or loadError.
     */
    protected void initList(boolean start, ArrayList list, RecyclerView rv, SwipeRefreshLayout srl) {//传入数组列表和RecyclerView和SwipeRefreshLayout
        this.activity = getActivity();
        this.list = list;
        this.recyclerView = rv;
        this.refreshLayout = srl;
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setItemAnimator(new DefaultItemAnimator());
    
        srl.setColorSchemeColors(ColorUtil.getColor(R.color.colorPrimary));
        srl.setOnRefreshListener(this);
    
        if (start) {
            srl.measure(0, 0);
            srl.setRefreshing(true);
        }
    }
    
    /**
     * On refresh the old items are dropped before the new page is added; otherwise the page is
     * appended after the existing items.
     */
    protected void loadOk(boolean refresh, JsonArray data) {
        refreshLayout.setRefreshing(false);
        
        if (refresh) list.clear();
        for (int i = 0; i < data.length(); i++) {
            list.add(getBean(data.getJson(i)));
        }
        
        // adapterFromError marks an adapter built by loadError, so the first successful load afterwards builds
        // a fresh one over the same list.
        if ((adapter == null) || adapterFromError) {
            adapterFromError = false;
            recyclerView.setAdapter(adapter = getAdapter(list));
            adapter.setOnLoadMoreListener(this);
        } else {
            adapter.notifyDataSetChanged();
        }
        
        if (refresh) {
            refreshLayout.setRefreshing(false);
            adapter.setEnableLoadMore(true);
        } else {
            adapter.loadMoreComplete();
            refreshLayout.setEnabled(true);
        }
        
        // Applied last so it wins over the re-enable above: with SIZE 20, a 5-item page ends
        // paging even on a refresh.
        if (data.length() < SIZE) adapter.setEnableLoadMore(false);
    }
    
    private boolean adapterFromError;
    /**
     * If the first load fails, an adapter is still set so the list view has one, and the flag
     * makes loadOk replace it later.
     */
    protected void loadError(boolean isRefresh) {
        if (adapter == null) {
            adapterFromError = true;
            recyclerView.setAdapter(adapter = getAdapter(list));
            adapter.setOnLoadMoreListener(this);
        }
        if (isRefresh) {
            refreshLayout.setRefreshing(false);
            if (adapter != null) adapter.setEnableLoadMore(true);
        } else {
            if (adapter != null) adapter.loadMoreComplete();
            refreshLayout.setEnabled(true);
        }
    }
    
    protected abstract Object getBean(Json json);
    
    protected abstract BaseQuickAdapter getAdapter(ArrayList list);
    
    protected abstract void loadData(boolean refresh);
    
    public void setSIZE(int size) {
        SIZE = size;
    }
    
    @Override
    public void onRefresh() {
        // Before the first load there is no adapter yet. Load-more stays off until the reload
        // finishes.
        if (adapter != null) adapter.setEnableLoadMore(false);
        new DelayTask(800L) {
            @Override
            public void run() {
                loadData(true);
            }
        }.start();
    }
    
    @Override
    public void onLoadMoreRequested() {
        // Blocks pull-to-refresh until the page reports back through loadOk or loadError.
        refreshLayout.setEnabled(false);
        new DelayTask(500L) {
            @Override
            public void run() {
                loadData(false);
            }
        }.start();
    }
}

/*
 * Base for an activity that shows a paged list, reloaded by pulling down and extended when the
 * adapter asks for more. A subclass passes its list and views to initList, implements loadData to
 * fetch a page, and answers through loadOk or loadError. getBean converts each JSON item, and
 * getAdapter builds the adapter over that same list. Starting a refresh disables load-more, and
 * starting load-more disables refresh; the matching branch of loadOk or loadError turns the other
 * back on.
 */
package com.norlario.cherongyi.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norlario.cherongyi.R;
import com.norlario.cherongyi.active.BaseActivity;
import com.norlario.cherongyi.entity.DelayTask;
import com.norlario.cherongyi.util.ColorUtil;
import com.fennetra.json.Json;
import com.fennetra.json.JsonArray;

import java.util.ArrayList;

/**
 * 上拉加载，下拉刷新RecyclerList的Activity
 */

public abstract class RecyclerListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    
    //SIZE:每页数据数量
    
    private ArrayList list;
    
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    
    protected BaseQuickAdapter adapter;
    
    protected int SIZE = 20;
    /**
     * No adapter is set here; the first loadOk or loadError builds it. With start true the spinner
     * is shown at once for the first load.
     */
    protected void initList(boolean start, ArrayList list, RecyclerView rv, SwipeRefreshLayout srl) {//传入数组列表和RecyclerView和SwipeRefreshLayout
        this.list = list;
        this.recyclerView = rv;
        this.refreshLayout = srl;
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setItemAnimator(new DefaultItemAnimator());
        srl.setColorSchemeColors(ColorUtil.getColor(R.color.colorPrimary));
        srl.setOnRefreshListener(this);
        
        if (start) {
            srl.measure(0, 0);
            srl.setRefreshing(true);
        }
    }
    
    protected void loadOk(boolean refresh, JsonArray data) {
        refreshLayout.setRefreshing(false);
        
        if (refresh) list.clear();
        for (int i = 0; i < data.length(); i++) {
            list.add(getBean(data.getJson(i)));
        }
        
        // adapterFromError marks an adapter built by loadError, so the first successful load after that builds
        // a fresh adapter over the same list.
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
        
        // Checked after the branch above so it can undo the re-enable on refresh. With SIZE 20, a
        // page of 12 items ends paging, while a page of exactly 20 keeps it on and the next
        // request may come back empty.
        if (data.length() < SIZE) adapter.setEnableLoadMore(false);
    }
    
    private boolean adapterFromError;
    /**
     * Items already in the list are kept. If no adapter exists yet, one is built over the list so
     * the view shows it, and the flag makes the next success rebuild it.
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
        adapter.setEnableLoadMore(false);
        new DelayTask(800L) {
            @Override
            public void run() {
                loadData(true);
            }
        }.start();
    }
    
    @Override
    public void onLoadMoreRequested() {
        // Refresh stays disabled while the page loads, so a reload cannot clear the list during an
        // append; loadOk or loadError with refresh false re-enables it.
        refreshLayout.setEnabled(false);
        new DelayTask(500L) {
            @Override
            public void run() {
                loadData(false);
            }
        }.start();
    }
}

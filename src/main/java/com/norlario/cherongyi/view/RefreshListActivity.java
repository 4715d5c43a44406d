/*
 * Base for an activity with a pull-to-refresh list and no paging. initList sets the adapter over
 * the caller's list at once. onRefresh calls the subclass's loadData through a DelayTask, and
 * loadData answers with either loadOk, which replaces every item using getBean, or loadError.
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
 * 带下拉刷新功能的RecyclerList的Activity
 */

public abstract class RefreshListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ArrayList list;
    private SwipeRefreshLayout refreshLayout;
    
    protected BaseQuickAdapter adapter;
    protected void initList(boolean start, ArrayList list, RecyclerView rv, SwipeRefreshLayout srl) {//传入数组列表和RecyclerView和SwipeRefreshLayout
        this.list = list;
        this.refreshLayout = srl;
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setItemAnimator(new DefaultItemAnimator());
        // Built once here over the same list that loadOk later refills, so notifying it is enough
        // to show new data.
        rv.setAdapter(adapter = getAdapter(list));
        
        srl.setColorSchemeColors(ColorUtil.getColor(R.color.colorPrimary));
        srl.setOnRefreshListener(this);
        
        if (start) {
            srl.measure(0, 0);
            srl.setRefreshing(true);
        }
    }
    
    protected abstract Object getBean(Json json);
    
    protected abstract BaseQuickAdapter getAdapter(ArrayList list);
    
    /**
     * Clears the list before adding, so each call shows only the latest result; an empty array
     * leaves the list empty.
     */
    protected void loadOk(JsonArray data) {
        refreshLayout.setRefreshing(false);
        list.clear();
        for (int i = 0; i < data.length(); i++) {
            list.add(getBean(data.getJson(i)));
        }
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Only stops the spinner; the items from the last success stay on screen.
     */
    protected void loadError() {
        refreshLayout.setRefreshing(false);
    }
    
    @Override
    public void onRefresh() {
        new DelayTask(800L) {
            @Override
            public void run() {
                loadData();
            }
        }.start();
    }
    
    protected abstract void loadData();
}

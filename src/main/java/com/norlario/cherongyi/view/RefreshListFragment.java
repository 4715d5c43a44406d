/*
 * Fragment version of the pull-to-refresh list base without paging. initList sets the adapter over
 * the caller's list right away, and onRefresh runs the subclass's loadData through a DelayTask.
 * loadData reports back with loadOk, which replaces all items via getBean, or with loadError,
 * which keeps them.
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

/**
 * 带下拉刷新功能的RecyclerList的Fragment
 */

public abstract class RefreshListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    protected View root;
    protected Activity activity;
    
    private ArrayList list;
    private SwipeRefreshLayout refreshLayout;
    
    protected BaseQuickAdapter adapter;
    /**
     * Reads getActivity() for the layout manager, so call it only once the fragment is attached;
     * the stored activity is also there for subclasses.
     */
    protected void initList(boolean start, ArrayList list, RecyclerView rv, SwipeRefreshLayout srl) {//传入数组列表和RecyclerView和SwipeRefreshLayout
        this.activity = getActivity();
        this.list = list;
        this.refreshLayout = srl;
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setItemAnimator(new DefaultItemAnimator());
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
     * The list is emptied first, so a result with 0 items shows an empty list rather than keeping
     * old rows.
     */
    protected void loadOk(JsonArray data) {
        refreshLayout.setRefreshing(false);
        list.clear();
        for (int i = 0; i < data.length(); i++) {
            list.add(getBean(data.getJson(i)));
        }
        adapter.notifyDataSetChanged();
    }
    
    protected void loadError() {
        refreshLayout.setRefreshing(false);
    }
    
    @Override
    public void onRefresh() {
        // The reload is handed to a DelayTask given 800L rather than called directly from the
        // swipe.
        new DelayTask(800L) {
            @Override
            public void run() {
                loadData();
            }
        }.start();
    }
    
    protected abstract void loadData();
}

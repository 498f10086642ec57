/*
 * Base screen for paged lists with pull-to-refresh and load-more. Subclasses supply their view
 * setup in initContentView and fetch one page in loadData, and they must call finishLoading when
 * that request ends. The refresh and load-more listeners share the page counter and the loading
 * flag. Refresh resets page to 1, load-more increments it, and either one is ignored while a load
 * is running. initData connects the list to the adapter and the empty view, then starts an
 * automatic refresh, so the first loadData call sees page 1.
 */
package net.evretro.pandapaint;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.adapters.BaseAdapter;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

/**
 * 刷新的父类
 */

public abstract class BaseDataActivity extends BaseActivity {

    /**
     * Subclasses must assign this before initData runs, because it is handed to the RecyclerView
     * only there.
     */
    protected BaseAdapter adapter;

    @BindView(R.id.topBar)
    protected TopBar topBar;

    @BindView(R.id.smart_refresh_layout)
    protected SmartRefreshLayout smart_refresh_layout;

    @BindView(R.id.view_no_data)
    NoDataAndErrorDataView view_no_data;

    @BindView(R.id.recyclerView)
    protected EmptyRecyclerView recyclerView;

    protected String title, rightText;

    /**
     * Current 1-based page that loadData should request; it is set before each loadData call.
     */
    protected int page = 1;

    /**
     * Set when a refresh or load-more starts and cleared only by finishLoading, which blocks
     * overlapping requests.
     */
    protected boolean loading = false;

    protected abstract void initContentView();

    protected abstract void loadData();

    private View.OnClickListener navigationClickListener;

    @Override
    protected void bindListener() {
        //上拉加载更多
        smart_refresh_layout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // A load-more during a running request is dropped without advancing page;
                // otherwise the first load-more after a refresh moves page from 1 to 2.
                if (loading) {
                    return;
                }
                loading = true;
                page++;
                loadData();
            }
        });
        //下拉刷新
        smart_refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (loading) {
                    return;
                }
                // Refresh always restarts from page 1, whatever page earlier load-mores reached.
                page = 1;
                loading = true;
                loadData();
            }
        });
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_base_data);
        // Subclass hook runs only after the shared layout has been set as the content view.
        initContentView();
    }

    @Override
    protected void initData(Bundle bundle) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(view_no_data);
        // Triggers the refresh listener, which performs the first loadData with page 1.
        smart_refresh_layout.autoRefresh();
    }

    @Override
    protected void initView() {
        topBar.setTitle(title);
        topBar.setRightText(rightText);
        topBar.setNavigationClickListener(navigationClickListener);
    }

    /**
     * Stops both indicators, because the caller does not track which gesture started the load. If
     * this is never called, loading stays true and every later refresh and load-more is ignored.
     */
    protected void finishLoading() {
        smart_refresh_layout.finishRefresh();
        smart_refresh_layout.finishLoadmore();
        loading = false;
        dismissBaseLoadingDialog();
    }

}

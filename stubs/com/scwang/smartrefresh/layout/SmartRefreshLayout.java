// Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout, not served): the served
// 2.x layout (io.github.scwang90:refresh-layout-kernel, com.scwang.smart.refresh.layout) does the pulling, the
// header and footer and the callbacks; this class hands the 1.x names (load "more" spelled Loadmore) on
// to it.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout implements RefreshLayout {

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RefreshLayout setEnableLoadmore(boolean enable) {
        setEnableLoadMore(enable);
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        setOnLoadMoreListener(listener);
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        finishLoadMore();
        return this;
    }

    @Override
    public RefreshLayout setLoadmoreFinished(boolean finished) {
        setNoMoreData(finished);
        return this;
    }

    @Override
    public boolean isLoadmoreFinished() {
        return mFooterNoMoreData;
    }
}

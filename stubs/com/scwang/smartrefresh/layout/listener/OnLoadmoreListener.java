// Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.listener.OnLoadmoreListener, not served):
// a served 2.x load-more listener whose callback hands on the 1.x RefreshLayout.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener extends com.scwang.smart.refresh.layout.listener.OnLoadMoreListener {

    void onLoadmore(RefreshLayout refreshLayout);

    @Override
    default void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        onLoadmore((RefreshLayout) refreshLayout);
    }
}

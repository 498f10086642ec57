// Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshLayout, not served): the 1.x names
// of the refresh layout's interface, on top of the served 2.x interface (com.scwang.smart.refresh.layout.api).
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout extends com.scwang.smart.refresh.layout.api.RefreshLayout {

    RefreshLayout setEnableLoadmore(boolean enable);

    RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener);

    RefreshLayout finishLoadmore();

    /** true: all pages are loaded, the footer says so and load more stops. */
    RefreshLayout setLoadmoreFinished(boolean finished);

    boolean isLoadmoreFinished();
}

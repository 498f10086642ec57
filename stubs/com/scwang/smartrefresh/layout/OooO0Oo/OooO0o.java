// Stands in for SmartRefreshLayout 1.x (not served): the shortened name of OnRefreshListener.
package com.scwang.smartrefresh.layout.OooO0Oo;

import com.scwang.smartrefresh.layout.OooO0O0.OooOOO0;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface OooO0o extends OnRefreshListener {

    void OooO0o0(OooOOO0 refreshLayout);

    @Override
    default void onRefresh(RefreshLayout refreshLayout) {
        OooO0o0((OooOOO0) refreshLayout);
    }
}

// Stands in for SmartRefreshLayout 1.x (not served): the shortened name of OnLoadmoreListener.
package com.scwang.smartrefresh.layout.OooO0Oo;

import com.scwang.smartrefresh.layout.OooO0O0.OooOOO0;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

public interface OooO0O0_2 extends OnLoadmoreListener {

    void OooO0oo(OooOOO0 refreshLayout);

    @Override
    default void onLoadmore(RefreshLayout refreshLayout) {
        OooO0oo((OooOOO0) refreshLayout);
    }
}

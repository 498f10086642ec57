// Stands in for SmartRefreshLayout 1.x (not served): the shortened name of its RefreshLayout interface.
package com.scwang.smartrefresh.layout.OooO0O0;

public interface OooOOO0 extends com.scwang.smartrefresh.layout.api.RefreshLayout {
}

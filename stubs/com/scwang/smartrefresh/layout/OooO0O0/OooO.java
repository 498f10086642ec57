// Stands in for SmartRefreshLayout 1.x (not served): the shortened name of its RefreshHeader, a served 2.x header.
package com.scwang.smartrefresh.layout.OooO0O0;

public interface OooO extends com.scwang.smart.refresh.layout.api.RefreshHeader {
}

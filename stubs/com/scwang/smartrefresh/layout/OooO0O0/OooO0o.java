// Stands in for SmartRefreshLayout 1.x (not served): the shortened name of its RefreshFooter, a served 2.x footer.
package com.scwang.smartrefresh.layout.OooO0O0;

public interface OooO0o extends com.scwang.smart.refresh.layout.api.RefreshFooter {
}

// Stands in for SmartRefreshLayout 1.x (not served): the shortened name of DefaultRefreshFooterCreater, the factory of
// the footer every new SmartRefreshLayout gets.
package com.scwang.smartrefresh.layout.OooO0O0;

import android.content.Context;

public interface OooO00o_2 {
    OooO0o OooO00o(Context context, OooOOO0 layout);
}

// Stands in for SmartRefreshLayout 1.x (not served): the shortened name of DefaultRefreshHeaderCreater, the factory of
// the header every new SmartRefreshLayout gets.
package com.scwang.smartrefresh.layout.OooO0O0;

import android.content.Context;

public interface OooO0O0_2 {
    OooO OooO00o(Context context, OooOOO0 layout);
}

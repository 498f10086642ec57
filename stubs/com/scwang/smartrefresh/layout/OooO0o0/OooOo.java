// Stands in for SmartRefreshLayout 1.x (not served): the shortened name of its DensityUtil (dp to px), handed on to
// the served 2.x SmartUtil.
package com.scwang.smartrefresh.layout.OooO0o0;

import com.scwang.smart.refresh.layout.util.SmartUtil;

public class OooOo {

    public static int OooO0O0(float dp) {
        return SmartUtil.dp2px(dp);
    }

    public static int dp2px(float dp) {
        return SmartUtil.dp2px(dp);
    }
}

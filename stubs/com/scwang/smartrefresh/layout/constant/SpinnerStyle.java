// Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.constant.SpinnerStyle, not served): the 1.x
// name of the served 2.x spinner styles.
package com.scwang.smartrefresh.layout.constant;

public class SpinnerStyle {
    public static final com.scwang.smart.refresh.layout.constant.SpinnerStyle Translate =
            com.scwang.smart.refresh.layout.constant.SpinnerStyle.Translate;
}

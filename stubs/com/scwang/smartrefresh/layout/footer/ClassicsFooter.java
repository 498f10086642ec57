// Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.footer.ClassicsFooter, not served): the
// served 2.x classics footer (io.github.scwang90:refresh-footer-classics) under its 1.x name.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;

import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

public class ClassicsFooter extends com.scwang.smart.refresh.footer.ClassicsFooter {

    public ClassicsFooter(Context context) {
        super(context);
    }

    @Override
    public ClassicsFooter setSpinnerStyle(SpinnerStyle style) {
        super.setSpinnerStyle(style);
        return this;
    }
}

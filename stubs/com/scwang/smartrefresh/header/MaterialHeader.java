// Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.header.MaterialHeader, not served): the served 2.x
// material header (io.github.scwang90:refresh-header-material) under its 1.x name.
package com.scwang.smartrefresh.header;

import android.content.Context;

public class MaterialHeader extends com.scwang.smart.refresh.header.MaterialHeader {

    public MaterialHeader(Context context) {
        super(context);
    }
}

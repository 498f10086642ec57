// Stands in for RFrameLayout (com.ruffian.library, not served): a FrameLayout whose background (colour, rounded
// corners) is set through its helper.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ruffian.library.widget.helper.RBaseHelper;

public class RFrameLayout extends FrameLayout {

    private final RBaseHelper helper = new RBaseHelper(this);

    public RFrameLayout(Context context) {
        super(context);
    }

    public RFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RBaseHelper getHelper() {
        return helper;
    }
}

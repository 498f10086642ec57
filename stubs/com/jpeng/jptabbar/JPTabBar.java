// Stands in for JPTabBar (com.jpeng.jptabbar, not served): a bottom tab bar. The callers only extend it and place it
// in layouts, so it is a horizontal bar that shares its width evenly among the tab views put in it.
package com.jpeng.jptabbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class JPTabBar extends LinearLayout {

    public JPTabBar(Context context) {
        this(context, null);
    }

    public JPTabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JPTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        lp.width = 0;
        lp.weight = 1;
        child.setLayoutParams(lp);
    }
}

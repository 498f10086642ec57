/*
 * A LinearLayout that adds no behaviour: each constructor passes its arguments to the parent, and
 * onFinishInflate only calls super.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class SearchPageView extends LinearLayout {

    public SearchPageView(Context context) {
        super(context);
    }

    public SearchPageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This constructor needs API 21, as the parent constructor with defStyleRes does.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SearchPageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}

/*
 * Keeps the frame square: it takes its width from the parent, then measures itself and its
 * children as width by width.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * 高度等于宽度
 */
public class SameHByWFrameLayout extends FrameLayout {



    public SameHByWFrameLayout(Context context) {
        super(context);
    }

    public SameHByWFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SameHByWFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 returns the spec size for AT_MOST and EXACTLY, and 0 for
        // UNSPECIFIED, which then gives a 0 by 0 frame.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int size = getMeasuredWidth();
        int childWidthSize = getMeasuredWidth();
        // 高度和宽度一样
        heightMeasureSpec = widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                size, View.MeasureSpec.EXACTLY);
        // 子view可以根据xml的规则，指定是wrap(按内容)，还是metch(填充容器)。这样重置下宽度值，别搞乱了。
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize, View.MeasureSpec.EXACTLY);
        // FrameLayout measures the children against these exact specs and sets the final square
        // size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

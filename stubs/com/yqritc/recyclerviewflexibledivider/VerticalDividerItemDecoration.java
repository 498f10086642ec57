// Stands in for RecyclerView-FlexibleDivider (com.yqritc.recyclerviewflexibledivider, not served): a line after each
// item of a sideways list.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalDividerItemDecoration extends FlexibleDividerDecoration {

    protected VerticalDividerItemDecoration(Builder builder) {
        super(builder);
    }

    @Override
    protected Rect getDividerBound(int position, RecyclerView parent, View child) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        int translationX = (int) child.getTranslationX();
        int left = child.getRight() + params.rightMargin + translationX;
        // Top and bottom are the child's own edges here; the library also moves them by the
        // child's translationY and insets them by its margin provider.
        return new Rect(left, child.getTop(), left + mSize, child.getBottom());
    }

    @Override
    protected void setItemOffsets(Rect outRect, int position, RecyclerView parent) {
        outRect.set(0, 0, mSize, 0);
    }

    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {
        public Builder(Context context) {
            super(context);
        }

        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(this);
        }
    }
}

// Stands in for RecyclerView-FlexibleDivider (com.yqritc.recyclerviewflexibledivider, not served): a line under each
// item of a vertical list, inset by fixed margins or a per-item MarginProvider.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {

    private final MarginProvider mMarginProvider;

    protected HorizontalDividerItemDecoration(Builder builder) {
        super(builder);
        mMarginProvider = builder.marginProvider;
    }

    @Override
    protected Rect getDividerBound(int position, RecyclerView parent, View child) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        int translationY = (int) child.getTranslationY();
        int left = child.getLeft() + mMarginProvider.dividerLeftMargin(position, parent);
        int right = child.getRight() - mMarginProvider.dividerRightMargin(position, parent);
        int top = child.getBottom() + params.bottomMargin + translationY;
        return new Rect(left, top, right, top + mSize);
    }

    @Override
    protected void setItemOffsets(Rect outRect, int position, RecyclerView parent) {
        outRect.set(0, 0, 0, mSize);
    }

    /** Insets of one item's divider: dividerLeftMargin from the left, dividerRightMargin from the right. */
    public interface MarginProvider {
        int dividerRightMargin(int position, RecyclerView parent);

        int dividerLeftMargin(int position, RecyclerView parent);
    }

    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {
        private MarginProvider marginProvider = new MarginProvider() {
            @Override
            public int dividerRightMargin(int position, RecyclerView parent) {
                return 0;
            }

            @Override
            public int dividerLeftMargin(int position, RecyclerView parent) {
                return 0;
            }
        };

        public Builder(Context context) {
            super(context);
        }

        /** Fixed insets, left and right, in px. */
        public Builder margin(final int leftMargin, final int rightMargin) {
            return marginProvider(new MarginProvider() {
                @Override
                public int dividerRightMargin(int position, RecyclerView parent) {
                    return rightMargin;
                }

                @Override
                public int dividerLeftMargin(int position, RecyclerView parent) {
                    return leftMargin;
                }
            });
        }

        public Builder marginProvider(MarginProvider provider) {
            marginProvider = provider;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}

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
        int left = child.getLeft() + mMarginProvider.OooO0O0(position, parent);
        int right = child.getRight() - mMarginProvider.OooO00o(position, parent);
        int top = child.getBottom() + params.bottomMargin + translationY;
        return new Rect(left, top, right, top + mSize);
    }

    @Override
    protected void setItemOffsets(Rect outRect, int position, RecyclerView parent) {
        outRect.set(0, 0, 0, mSize);
    }

    /** Insets of one item's divider: OooO0O0 from the left, OooO00o from the right. */
    public interface MarginProvider {
        int OooO00o(int position, RecyclerView parent);

        int OooO0O0(int position, RecyclerView parent);
    }

    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {
        private MarginProvider marginProvider = new MarginProvider() {
            @Override
            public int OooO00o(int position, RecyclerView parent) {
                return 0;
            }

            @Override
            public int OooO0O0(int position, RecyclerView parent) {
                return 0;
            }
        };

        public Builder(Context context) {
            super(context);
        }

        /** Fixed insets, left and right, in px. */
        public Builder OooOOo0(final int leftMargin, final int rightMargin) {
            return OooOOo(new MarginProvider() {
                @Override
                public int OooO00o(int position, RecyclerView parent) {
                    return rightMargin;
                }

                @Override
                public int OooO0O0(int position, RecyclerView parent) {
                    return leftMargin;
                }
            });
        }

        public Builder OooOOo(MarginProvider provider) {
            marginProvider = provider;
            return this;
        }

        public Builder marginProvider(MarginProvider provider) {
            return OooOOo(provider);
        }

        public HorizontalDividerItemDecoration OooOOOo() {
            return new HorizontalDividerItemDecoration(this);
        }

        public HorizontalDividerItemDecoration build() {
            return OooOOOo();
        }
    }
}

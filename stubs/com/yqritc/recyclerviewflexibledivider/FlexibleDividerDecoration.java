// Stands in for RecyclerView-FlexibleDivider (com.yqritc.recyclerviewflexibledivider, not served): the base of the
// divider decorations. It leaves room after every item but the last and paints the divider there in one colour.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    protected final Paint mPaint = new Paint();
    protected int mSize;

    protected FlexibleDividerDecoration(Builder<?> builder) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(builder.color);
        mSize = builder.size;
    }

    protected abstract Rect getDividerBound(int position, RecyclerView parent, View child);

    protected abstract void setItemOffsets(Rect outRect, int position, RecyclerView parent);

    private boolean isLast(int position, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        return adapter != null && position == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // In this stub the last item never gets room or a divider. The library's builder can turn
        // that divider on with showLastDivider(), which this stub lacks.
        if (position == RecyclerView.NO_POSITION || isLast(position, parent)) {
            outRect.setEmpty();
            return;
        }
        setItemOffsets(outRect, position, parent);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || isLast(position, parent)) {
                continue;
            }
            Rect bound = getDividerBound(position, parent, child);
            if (!bound.isEmpty()) {
                c.drawRect(bound, mPaint);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static class Builder<T extends Builder<?>> {
        protected final Context mContext;
        /**
         * If color() is never called, this stub paints a fixed light grey. The library instead
         * draws the theme's listDivider drawable when no colour, paint or drawable is given.
         */
        int color = 0xFFDDDDDD;
        int size = 2;

        public Builder(Context context) {
            mContext = context;
        }

        /** The divider's colour. */
        public T color(int color) {
            this.color = color;
            return (T) this;
        }

        /** The divider's thickness in px. */
        public T size(int size) {
            this.size = size;
            return (T) this;
        }

        /** The divider's thickness from a dimension resource. */
        public T sizeResId(int sizeResId) {
            return size(mContext.getResources().getDimensionPixelSize(sizeResId));
        }
    }
}

/*
 * Lays out every item of a RecyclerView in rows that wrap at the padded width, placing all items
 * on each layout pass. onLayoutChildren computes the positions and totalHeight, and
 * scrollVerticallyBy moves the laid-out children and verticalOffset within 0 to totalHeight minus
 * the view height. Layout subtracts the offset, so a relayout keeps the scroll position. With
 * autoMeasure on, the RecyclerView sizes itself to the content and vertical scrolling is off.
 */
package net.evretro.pandapaint.view.list;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the items (tags) out left to right and wraps them onto the next line when a line is full.
 * With autoMeasure the RecyclerView takes the height of all its lines (for lists inside a scroll
 * view); otherwise the lines scroll vertically inside it.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {

    private final boolean autoMeasure;
    /**
     * Pixels scrolled down from the top, kept between 0 and totalHeight - getHeight().
     */
    private int verticalOffset;
    private int totalHeight;

    public FlowLayoutManager(Context context, boolean autoMeasure) {
        this.autoMeasure = autoMeasure;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return autoMeasure;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // All views are scrapped and added back on each pass, so positions come only from the loop
        // below.
        detachAndScrapAttachedViews(recycler);
        if (getItemCount() == 0) {
            verticalOffset = 0;
            totalHeight = 0;
            return;
        }
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int w = getDecoratedMeasuredWidth(child);
            int h = getDecoratedMeasuredHeight(child);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int fullW = w + lp.leftMargin + lp.rightMargin;
            int fullH = h + lp.topMargin + lp.bottomMargin;
            // 当前行放不下则换行
            if (x + fullW > right && x > left) {
                x = left;
                // The next row starts below the tallest item of the row just ended.
                y += lineHeight;
                lineHeight = 0;
            }
            layoutDecorated(child, x + lp.leftMargin, y + lp.topMargin - verticalOffset,
                    x + lp.leftMargin + w, y + lp.topMargin + h - verticalOffset);
            x += fullW;
            lineHeight = Math.max(lineHeight, fullH);
        }
        totalHeight = y + lineHeight + getPaddingBottom();
        // Clamps the offset after content shrinks; content 500 high in a 400-high view limits the
        // offset to 100.
        verticalOffset = Math.max(0, Math.min(verticalOffset, totalHeight - getHeight()));
    }

    @Override
    public boolean canScrollVertically() {
        return !autoMeasure;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, totalHeight - getHeight());
        int target = Math.max(0, Math.min(verticalOffset + dy, max));
        int consumed = target - verticalOffset;
        verticalOffset = target;
        // Children move opposite to the scroll; returning the consumed amount lets RecyclerView
        // stop at the ends.
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}

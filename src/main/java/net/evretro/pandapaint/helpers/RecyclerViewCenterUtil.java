/*
 * Finds which attached child of a RecyclerView spans the list's midpoint, horizontally or
 * vertically. Each finder walks the children in child order and applies the matching center test.
 * That test compares screen coordinates from getLocationOnScreen, so the list and the child are
 * measured in the same frame whatever their parents. The first matching child wins.
 */
package net.evretro.pandapaint.helpers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 查找覆盖recyclerView中点的Item
 */

public class RecyclerViewCenterUtil {



    /**
     * 找出水平方向的中心View
     * @param recyclerView recycleView
     * @return  中心View，没有则为null
     */
    public static View findCenterView(RecyclerView recyclerView) {
        View centerView = null;
        int childCount = recyclerView.getChildCount();
        if (childCount > 0) {
            // Bounds are inclusive, so when two neighbours share an edge exactly at the midpoint,
            // the earlier child in child order is returned.
            for (int i = 0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                boolean isInCenter = isViewInHorizontalCenter(recyclerView,child);
                if (isInCenter) {
                    centerView = child;
                    break;
                }
            }
        }
        return centerView;
    }

    /**
     * 找出水平方向的中心View的位置
     * @param recyclerView recycleView
     * @return 返回中心View的位置，没有则为子View数量
     */
    public static int findCenterPosition(RecyclerView recyclerView) {
        // When no child spans the midpoint the result is the child count, not an adapter position,
        // so callers must check it. A match can also yield RecyclerView.NO_POSITION if the child
        // has no current adapter position.
        int centerPosition = recyclerView.getChildCount();
        int childCount = recyclerView.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                boolean isInCenter = isViewInHorizontalCenter(recyclerView,child);
                if (isInCenter) {
                    centerPosition = recyclerView.getChildAdapterPosition(child);
                    break;
                }
            }
        }
        return centerPosition;
    }

    /**
     * 找出竖直方向的中心View
     * @param recyclerView recycleView
     * @return 中心View，没有则为null
     */
    public static View findCenterVerticalView(RecyclerView recyclerView) {
        View centerView = null;
        int childCount = recyclerView.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                boolean isInCenter = isViewInVerticalCenter(recyclerView,child);
                if (isInCenter) {
                    centerView = child;
                    break;
                }
            }
        }
        return centerView;
    }

    /**
     * 找出竖直方向的中心View的位置
     * @param recyclerView recycleView
     * @return 中心View的位置，没有则为子View数量
     */
    public static int findCenterVerticalPosition(RecyclerView recyclerView) {
        // Same fallback as findCenterPosition: the child count when nothing spans the vertical
        // midpoint.
        int centerPosition = recyclerView.getChildCount();
        int childCount = recyclerView.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                boolean isInCenter = isViewInVerticalCenter(recyclerView, child);
                if (isInCenter) {
                    centerPosition = recyclerView.getChildAdapterPosition(child);
                    break;
                }
            }
        }
        return centerPosition;
    }


    /**
     * 判断某个View是否处于竖直方向上的中心位置
     * @param recyclerView recycleView
     * @param child 某个view
     * @return 是否覆盖recyclerView竖直方向的中点
     */
    public static boolean isViewInVerticalCenter(RecyclerView recyclerView, final View child) {
        int childCount = recyclerView.getChildCount();
        boolean result = false;
        final int[] recyclerViewLocation = new int[2];
        final int[] childLocation = new int[2];
        recyclerView.getLocationOnScreen(recyclerViewLocation);
        // Example: list top at y 200 with height 1000 gives a midpoint of 700; a child at y 650
        // with height 100 spans 650..750 and counts.
        int recyclerViewVerticalCenterY = recyclerViewLocation[1] + recyclerView.getHeight()/2;
        // With no children the result is false without reading the child's location.
        if (childCount > 0) {
            child.getLocationOnScreen(childLocation);
            if (childLocation[1] <= recyclerViewVerticalCenterY && childLocation[1] + child.getHeight() >= recyclerViewVerticalCenterY) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 判断某个View是否处于水平方向上的中心位置
     * @param recyclerView recycleView
     * @param child 某个view
     * @return 是否覆盖recyclerView水平方向的中点
     */
    public static boolean isViewInHorizontalCenter(RecyclerView recyclerView, final View child) {
        int childCount = recyclerView.getChildCount();
        boolean result = false;
        final int[] recyclerViewLocation = new int[2];
        final int[] childLocation = new int[2];
        recyclerView.getLocationOnScreen(recyclerViewLocation);
        // Example: list at x 0 with width 1080 gives 540; a child at x 400 with width 300 spans
        // 400..700 and matches, while one at x 700 does not.
        int recyclerViewHorizontalCenterX = recyclerViewLocation[0] + recyclerView.getWidth()/2;
        if (childCount > 0) {
            child.getLocationOnScreen(childLocation);
            if (childLocation[0] <= recyclerViewHorizontalCenterX && childLocation[0] + child.getWidth() >= recyclerViewHorizontalCenterX) {
                result = true;
            }
        }
        return result;
    }
}

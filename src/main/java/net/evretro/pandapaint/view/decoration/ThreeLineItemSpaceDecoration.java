/*
 * Spacing for a three-column grid. Items in the first row get largeSpacing on top and items in the
 * last row get largeSpacing below, while inner rows use smallSpacing. Every item gets smallSpacing
 * on its left and right.
 */
package net.evretro.pandapaint.view.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.util.SmartUtil;

public class ThreeLineItemSpaceDecoration extends RecyclerView.ItemDecoration {
    private int smallSpacing;
    private int largeSpacing;

    public ThreeLineItemSpaceDecoration(){
        super();
        smallSpacing = SmartUtil.dp2px(3);
        largeSpacing = SmartUtil.dp2px(12);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        int cloum = 3;
        if (position <= cloum - 1) {
            outRect.top = largeSpacing;
        } else {
            outRect.top = smallSpacing;
        }
        int allCount = parent.getAdapter().getItemCount();
        // p is the row count, allCount divided by 3 rounded up: for 7 items p is 3, so the last
        // row starts at position 3*(3-1) = 6 and only item 6 gets largeSpacing below.
        int p = allCount / cloum;
        if (allCount % cloum != 0) {
            p = p + 1;
        }
        if (position >= cloum * (p - 1)) {
            outRect.bottom = largeSpacing;
        }else {
            outRect.bottom = smallSpacing;
        }
        if (position % cloum == 0) {
            outRect.left = smallSpacing;
        }else {
            outRect.left = smallSpacing;
        }
        if ((position+1) % cloum == 0) {
            outRect.right = smallSpacing;
        }else{
            outRect.right = smallSpacing;
        }
    }

}

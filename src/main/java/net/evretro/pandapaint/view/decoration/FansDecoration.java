/*
 * Vertical spacing for list items. Each item gets itemSpacing above and below, and the first and
 * last items get twice that on their outer edge. Neighbouring items each add itemSpacing, so the
 * gap between two items is 2*itemSpacing, the same as the outer margins.
 */
package net.evretro.pandapaint.view.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.util.SmartUtil;

public class FansDecoration extends RecyclerView.ItemDecoration {
    private int itemSpacing;

    public FansDecoration(){
        // itemSpacing holds what SmartUtil.dp2px returns for 10. The outer edges use twice that
        // value.
        super();
        itemSpacing = SmartUtil.dp2px(10);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.top = 2*itemSpacing;
        } else {
            outRect.top = itemSpacing;
        }
        // With a single item both checks match, so it gets 2*itemSpacing above and below.
        if (position == parent.getAdapter().getItemCount() -1) {
            outRect.bottom = 2*itemSpacing;
        } else {
            outRect.bottom = itemSpacing;
        }
    }
}

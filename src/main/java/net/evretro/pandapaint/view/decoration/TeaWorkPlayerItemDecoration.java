/*
 * Spaces a horizontal row: inner items get spacing on both sides, but the first item's left and
 * the last item's right are 0.
 */
package net.evretro.pandapaint.view.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.util.SmartUtil;

public class TeaWorkPlayerItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public TeaWorkPlayerItemDecoration(){
        super();
        spacing = SmartUtil.dp2px(15);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.left = 0;
        } else {
            outRect.left = spacing;
        }
        // For three items, item 0 gets (0, s), item 1 gets (s, s) and item 2 gets (s, 0), so each
        // inner gap is 2*s and the ends are flush; a single item gets 0 on both sides.
        if (position == parent.getAdapter().getItemCount() - 1) {
            outRect.right = 0;
        } else {
            outRect.right = spacing;
        }
    }
}

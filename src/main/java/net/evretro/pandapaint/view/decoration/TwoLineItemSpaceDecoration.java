/*
 * Spacing for a two-column grid: every item gets halfSpacing on its left and right and twice that
 * on top, so the gap between columns equals the gap between rows.
 */
package net.evretro.pandapaint.view.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.R;

public class TwoLineItemSpaceDecoration extends RecyclerView.ItemDecoration {

    int halfSpacing ;

    public TwoLineItemSpaceDecoration(){
        super();
        // The pixel size is read once here from the application's resources and reused on every
        // layout pass.
        halfSpacing = DrawApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.recyclerv_item_half_space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        outRect.left = halfSpacing;
        outRect.right = halfSpacing;
        outRect.top = halfSpacing*2;
    }
}

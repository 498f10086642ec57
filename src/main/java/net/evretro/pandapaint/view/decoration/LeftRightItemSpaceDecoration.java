/*
 * Adds spacing pixels to the right of and below every item, whatever its position, so each gap
 * sits after its item; left and top are not set.
 */
package net.evretro.pandapaint.view.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LeftRightItemSpaceDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public LeftRightItemSpaceDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = spacing;
        outRect.bottom = spacing;
    }
}

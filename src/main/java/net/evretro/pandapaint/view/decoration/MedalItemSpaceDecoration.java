/*
 * Adds spacing pixels to the right of and above every item, whatever its position; left and bottom
 * are not set.
 */
package net.evretro.pandapaint.view.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MedalItemSpaceDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public MedalItemSpaceDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = spacing;
        outRect.top = spacing;
    }
}

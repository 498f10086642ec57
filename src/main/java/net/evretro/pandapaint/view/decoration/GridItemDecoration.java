/*
 * Gives every item, at any position, spacing pixels on its right and bottom and zero on its left;
 * the top offset is not set here.
 */
package net.evretro.pandapaint.view.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

  private int spacing;

  public GridItemDecoration(int spacing, int spanCount) {
    this.spacing = spacing;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {
    outRect.left = 0;
    outRect.right = outRect.bottom = spacing;

  }
}

/*
 * Horizontal divider decoration that skips the adapter item at position 0, drawing no divider and
 * adding no offset for it, and leaves every other position to HorizontalDividerItemDecoration.
 */
package net.evretro.pandapaint.view.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public class CommentItemDivider extends HorizontalDividerItemDecoration {

    @Override
    protected Rect getDividerBound(int position, RecyclerView parent, View child) {
        if(position==0){
            // An empty Rect has zero size, so nothing is drawn for the first item.
            return new Rect();
        }
        return super.getDividerBound(position, parent, child);
    }

    @Override
    protected void setItemOffsets(Rect outRect, int position, RecyclerView parent) {
        if(position==0){
            return ;
        }
        super.setItemOffsets(outRect, position, parent);
    }

    protected CommentItemDivider() {
        super(null);
    }
}

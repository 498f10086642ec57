/*
 * Callbacks a drag-and-drop helper uses to report item moves, selection and release.
 */
package net.evretro.pandapaint.adapters;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchCallback {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemSelected(RecyclerView.ViewHolder viewHolder, int itemCount);

    void onItemClear();

}

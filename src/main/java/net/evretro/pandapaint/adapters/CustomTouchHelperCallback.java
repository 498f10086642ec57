/*
 * Turns ItemTouchHelper events into drag reordering for a RecyclerView, forwarding each move step,
 * selection change and drag end to an ItemTouchCallback. Drag starts on long press and swipe is
 * switched off. The horizontal flag picks the drag axis: left and right for horizontal lists, up
 * and down otherwise.
 */
package net.evretro.pandapaint.adapters;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CustomTouchHelperCallback  extends ItemTouchHelper.Callback{

    private final ItemTouchCallback callback;

    private boolean horizontal;

    public CustomTouchHelperCallback(ItemTouchCallback callback, boolean horizontal) {
        this.callback = callback;
        this.horizontal = horizontal;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs once the user lets go and the item has settled, so onItemClear marks the end of a
        // drag.
        super.clearView(recyclerView, viewHolder);

        callback.onItemClear();
    }

    //允许拖动和滑动的方向
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Swipe flags take the other axis, but they never act because isItemViewSwipeEnabled
        // returns false.
        int dragFlags;
        int swipeFlags;
        if (!horizontal) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        } else {
            dragFlags =  ItemTouchHelper.START | ItemTouchHelper.END;
            swipeFlags =  ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    //是否支持长按拖动效果
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    //是否支持滑动
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    //当移动时
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Only rows of the same view type may trade places; returning false leaves the dragged
        // item where it is.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // Each call reports one step as a from and to adapter position, so a long drag arrives as
        // a series of steps.
        callback.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // actionState is the drag state when an item is picked up and the idle state, with a null
        // holder, when it is released.
        callback.onItemSelected(viewHolder, actionState);
    }
}

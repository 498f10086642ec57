/*
 * Base for topic list adapters whose rows live in a generic items list, reporting zero items while
 * that list is null.
 */
package net.evretro.pandapaint.adapters;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class TopicBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> items;

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}

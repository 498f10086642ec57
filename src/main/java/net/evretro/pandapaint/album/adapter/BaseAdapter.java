/*
 * Generic base for list adapters holding items of type T, which wires row clicks and long clicks
 * to optional listeners. Subclasses own the items list and must assign it. Clicks pass through
 * ClickThrottle, while long clicks do not.
 */
package net.evretro.pandapaint.album.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.evretro.pandapaint.helpers.ClickThrottle;

public abstract class BaseAdapter<T>  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> items;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    protected boolean isClickEnabled(){
        return ClickThrottle.tryClick();
    }

    /**
     * Reads items directly, so items must be assigned before the adapter is attached.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // tryClick is only consulted when a listener exists. The position is read at click
                // time, so it reflects moves since binding, and RecyclerView returns NO_POSITION
                // for a holder that has been removed.
                if (clickListener != null && isClickEnabled()) {
                    clickListener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                // Returns true to consume the long click only when a listener handled it.
                // Otherwise false lets the event continue.
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(view, holder.getAdapterPosition());
                    return true;
                }
                return false;
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        protected BaseViewHolder() {
            super(null);
        }
    }
}

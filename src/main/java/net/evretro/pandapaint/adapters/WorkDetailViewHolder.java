/*
 * Bare RecyclerView holder that wraps an item view and adds no fields.
 */
package net.evretro.pandapaint.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class WorkDetailViewHolder extends RecyclerView.ViewHolder {

    public WorkDetailViewHolder(View itemView) {
        super(itemView);
    }
}

/*
 * Shows zone entries, each with a name and a code, using the item_zone layout and the item list
 * and click listener inherited from BaseAdapter.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.model.ZoneBean;

public class ZoneAdapter extends BaseAdapter<ZoneBean, ZoneAdapter.ZoneViewHolder> {
    public ZoneAdapter(Context context) {
        super(context, R.layout.item_zone);
    }

    @Override
    protected ZoneViewHolder createViewHolder(View view) {
        return new ZoneViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ZoneViewHolder holder, int position) {
        ZoneBean item = items.get(position);
        holder.nameText.setText(item.getName());
        holder.codeText.setText(item.getCode());
        // Each row view carries its ZoneBean as a tag, so the one shared click listener can tell
        // which zone was tapped.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(clickListener);
    }

    class ZoneViewHolder  extends RecyclerView.ViewHolder {
        TextView nameText ;
        TextView codeText;

        public ZoneViewHolder(@NonNull View itemView) {
            super(itemView);
            // Views are looked up once per holder, not on every bind.
            nameText = itemView.findViewById(R.id.tv_country);
            codeText = itemView.findViewById(R.id.tv_code);
        }
    }
}

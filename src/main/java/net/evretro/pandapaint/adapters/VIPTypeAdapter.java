/*
 * Shows membership packages with name, duration and price, and marks discounted ones with a
 * struck-through original price and a time-limit label. selectedIndex switches every row between
 * two price modes. Mode 0 shows the world-coin price as stored with the coin label; any other
 * value divides prices by ten and shows the rmb label instead. Each row hands its item to the
 * inherited clickListener through the root view's tag, and item selection is kept on the items
 * themselves.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.model.result.MemberPkgResult;

public class VIPTypeAdapter extends BaseAdapter<MemberPkgResult.MemberPkgItem, VIPTypeAdapter.ViewHolder> {

    /**
     * Price mode for all rows, not the index of a selected row. setSelectedIndex does not refresh
     * anything, so callers must notify the adapter after changing it.
     */
    private int selectedIndex = 0;

    public VIPTypeAdapter(Context context) {
        super(context, R.layout.item_vip_type);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    protected ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * Resets only each item's flag; views change on their next bind. items must already be set.
     */
    public void clearSelection() {
        for (MemberPkgResult.MemberPkgItem item : items) {
            item.setSelected(false);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        MemberPkgResult.MemberPkgItem item = items.get(position);
        holder.containerView.setSelected(item.isSelected());

        holder.vipTypeText.setText(item.getMenuContent());
        holder.vipTimeText.setText(item.getHowManyMonth() + StringDecoder.decode(""));
        // In any mode other than 0 the price is divided by ten, e.g. a price of 300 becomes 30.
        holder.priceText.setText(selectedIndex == 0 ? String.valueOf(item.getWorldCoinPrice()) : String.valueOf(item.getWorldCoinPrice() / 10));
        holder.rootView.setTag(item);
        holder.rootView.setOnClickListener(clickListener);
        holder.rmbText.setVisibility(selectedIndex == 0 ? View.GONE : View.VISIBLE);
        holder.worldCoinText.setVisibility(selectedIndex == 0 ? View.VISIBLE : View.GONE);

        // A package counts as discounted only when its current price is below its original price;
        // the struck price and the time-limit label both depend on this.
        if (item.getWorldCoinPrice() < item.getOrgWorldCoinPrice()) {
            // setFlags replaces every paint flag with strike-through alone, so anti-aliasing has
            // to be switched back on in the next step.
            holder.originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.originalPriceText.getPaint().setAntiAlias(true);
            holder.timeLimitText.setVisibility(View.VISIBLE);
            holder.originalPriceText.setVisibility(View.VISIBLE);
            String originPrice = item.getOrgWorldCoinPrice() + StringDecoder.decode("");
            // Outside mode 0 the original price is divided by ten as well, matching the current
            // price shown above it.
            if (selectedIndex != 0) {
                originPrice = StringDecoder.decode("") + item.getOrgWorldCoinPrice() / 10;
            }
            holder.originalPriceText.setText(originPrice);
        } else {
            holder.timeLimitText.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the original-price view's space in the layout.
            holder.originalPriceText.setVisibility(View.INVISIBLE);
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

        public View rootView, containerView;
        public TextView timeLimitText;
        public TextView vipTypeText, vipTimeText, priceText, originalPriceText, rmbText, worldCoinText;

        public ViewHolder(View view) {

            super(view);
            rootView = itemView.findViewById(R.id.root);
            containerView = itemView.findViewById(R.id.container);
            timeLimitText = itemView.findViewById(R.id.tv_time_limit);
            vipTypeText = itemView.findViewById(R.id.tv_vip_type);
            vipTimeText = itemView.findViewById(R.id.tv_vip_time);
            priceText = itemView.findViewById(R.id.tv_price);
            originalPriceText = itemView.findViewById(R.id.tv_original_price);
            rmbText = itemView.findViewById(R.id.tv_rmb);
            worldCoinText = itemView.findViewById(R.id.tv_sjb);
        }
    }


}

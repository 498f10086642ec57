/*
 * Lets the user pick one gift from gift table items. The constructor keeps only items that are not
 * hidden. Each row shows the picture, name, price and hot gain, and the price reads free when the
 * coin value is zero or less. Tapping a row stores its item as the selection and redraws every
 * row, so only that row is selected. Until the first tap, getSelectedItem falls back to the first
 * visible item, so the first row is shown selected.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.util.ArrayList;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.model.result.GiftsTable;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ResourceHelper;

/**
 * 礼物选择的Adapter。
 */
public class GiftTableItemAdapter extends RecyclerView.Adapter<GiftTableItemAdapter.GiftItemViewHolder> implements View.OnClickListener {
    /**
     * A filtered copy: items added to the constructor's list later are not seen here.
     */
    private ArrayList<GiftsTable.GiftItem> items = new ArrayList<>();
    /**
     * Null until the first tap; getSelectedItem supplies the default.
     */
    private GiftsTable.GiftItem selectedItem;
    private Context context;
    /**
     * The list passed in must not be null, since the loop iterates it directly.
     */
    public GiftTableItemAdapter(Context context, ArrayList<GiftsTable.GiftItem> items) {
        for (GiftsTable.GiftItem item : items) {
            if (!item.isHidden()) {
                this.items.add(item);
            }
        }
        this.context = context;
    }

    /**
     * Returns the tapped item, else the first visible item, else null when every item was hidden
     * or the list was empty.
     */
    public GiftsTable.GiftItem getSelectedItem() {
        if (selectedItem != null) {
            return selectedItem;
        }
        if (items != null && !items.isEmpty()) {
            return items.get(0);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull GiftItemViewHolder holder, int position) {
        GiftsTable.GiftItem giftItem = items.get(position);
        try {
            GlideUtil.getGlideFromContext(context)
                    .load(giftItem.getPicSmallUrl())
                    .into(holder.icon);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
        holder.nameText.setText(giftItem.getName());
        // A value of zero or less shows the free label; 5 shows the world_coin_count text
        // formatted with 5.
        if (giftItem.getWorldCoin() <= 0) {
            holder.priceText.setText(ResourceHelper.getString(R.string.free));
        } else {
            String worldCoinCountString = String.format(ResourceHelper.getString(R.string.world_coin_count), giftItem.getWorldCoin());
            holder.priceText.setText(worldCoinCountString);
        }
        holder.hotText.setText(String.format(ResourceHelper.getString(R.string.hot_gain), giftItem.getHot()));

        // Compared against getSelectedItem rather than the field, so before any tap the row at
        // position 0 is selected.
        if (giftItem.equals(getSelectedItem())) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }
        // The tag gives onClick the item currently bound, which changes as holders are recycled.
        holder.content.setTag(giftItem);
    }

    @NonNull
    @Override
    public GiftItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.gift_item_layout, parent, false);
        GiftItemViewHolder holder = new GiftItemViewHolder(view);
        // The listener is attached once per holder, and the item is read from the tag at click
        // time.
        holder.content.setOnClickListener(this);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gift_item_content) {
            GiftsTable.GiftItem giftItem = (GiftsTable.GiftItem) v.getTag();
            selectedItem = giftItem;
            // A full refresh is used because both the old and the new selected rows must change
            // state.
            notifyDataSetChanged();
        }
    }

    public static class GiftItemViewHolder extends RecyclerView.ViewHolder {
        private View content;
        private ImageView icon;
        private TextView nameText;
        private TextView priceText;
        private TextView hotText;

        public GiftItemViewHolder(@NonNull View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.gift_item_content);
            // Each holder gets its own drawable, with sizes converted from dp to pixels by
            // SmartUtil. setSelected on itemView passes down to this content view, so its
            // background follows the selection.
            Drawable selectedDrawable = ThemeDrawables.createSelectedStrokeDrawable(itemView.getContext(),
                    SmartUtil.dp2px(2.0F), SmartUtil.dp2px(4.0F));
            content.setBackground(selectedDrawable);
            icon = itemView.findViewById(R.id.gift_iv);
            priceText = itemView.findViewById(R.id.gift_price_tv);
            hotText = itemView.findViewById(R.id.gift_hot_tv);
            nameText = itemView.findViewById(R.id.gift_name_tv);
        }
    }
}

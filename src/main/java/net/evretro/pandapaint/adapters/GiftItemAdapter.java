/*
 * Shows the small pictures of at most the first four gifts in a list that the caller fills through
 * getGifts. Each gift id is looked up in the dictionary to get its picture URL, which Glide loads.
 * setContext must be called before rows are created.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.Dictionary;
import net.evretro.pandapaint.model.GiftItem;
import net.evretro.pandapaint.model.result.GiftsTable;
import net.evretro.pandapaint.utils.GlideUtil;

public class GiftItemAdapter extends RecyclerView.Adapter<GiftItemAdapter.ViewHolder> {
    private Context context;
    private ArrayList<GiftItem> gifts = new ArrayList<>();

    public void setContext(Context mContext) {
        this.context = mContext;
    }

    /**
     * Returns the backing list itself, so callers change it in place and must then notify the
     * adapter.
     */
    public ArrayList<GiftItem> getGifts() {
        return gifts;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GiftItem gift = gifts.get(position);
        GiftsTable.GiftItem giftInfo = Dictionary.DictionaryStore.getGiftItem(gift.getGiftId());
        // Gifts with no dictionary entry load nothing, and the image view is cleared.
        if (giftInfo != null) {
            try {
                // If getGlideFromContext throws, the exception is only printed and the image keeps
                // what it showed before.
                GlideUtil.getGlideFromContext(context).load(giftInfo.getPicSmallUrl()).into(holder.image);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
        } else {
            // Cancels a load still pending from the gift this recycled row showed before.
            try {
                GlideUtil.getGlideFromContext(context).clear(holder.image);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
            holder.image.setImageDrawable(null);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gift, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (gifts == null) {
            return 0;
        }
        // The count is capped at four, so a list of 7 binds positions 0 to 3 and a list of 3 shows
        // all three.
        return gifts.size() <= 4 ? gifts.size() : 4;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imageView);
        }
    }
}

/*
 * Shows a strip of selectable image thumbnails, each loaded at a fixed 50dp size with the disk
 * cache off, and marks the one whose item id equals the selected value. Items are
 * SelImgThumbNailItem objects carrying an image path, an id and an optional thumbnail path, and
 * they can be passed through a Parcel. Callers replace the list, change the selection or set a
 * finished thumbnail path through public methods that redraw the whole list. indexOfItemId turns
 * an item id into a list position. Clicks go to the listener given at construction, which can read
 * the item from the row's tag.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.util.ArrayList;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.utils.GlideUtil;

public class SelImgThumbNailAdapter extends RecyclerView.Adapter<SelImgThumbNailAdapter.SelImgThumbNailViewHolder> {

    private Context context;
    private RequestOptions options;
    private ArrayList<SelImgThumbNailItem> items;
    /**
     * Holds an item id, not a position: onBindViewHolder compares it with item.id.
     */
    private int selectedIndex;
    private View.OnClickListener itemClickListener;

    public SelImgThumbNailAdapter(Context context, ArrayList<SelImgThumbNailItem> items,
                                  int selectedIndex, View.OnClickListener itemClickListener) {
        this.context = context;
        // Glide scales each image to fit inside a 50dp square, centered, and skips the disk cache.
        int pixels = SmartUtil.dp2px(50.0F);
        this.options = new RequestOptions().override(pixels, pixels).centerInside().diskCacheStrategy(
                DiskCacheStrategy.NONE);
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public SelImgThumbNailViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.selimg_thumbnail_item, viewGroup,
                false);
        // With a null listener, rows get no click handling.
        if (itemClickListener != null) {
            inflate.setOnClickListener(itemClickListener);
        }
        return new SelImgThumbNailViewHolder(inflate, context);
    }

    /**
     * Only the first item whose path matches is updated, and then the whole list is redrawn; if
     * nothing matches, nothing changes. Each item's path must be non-null, because equals is
     * called on it.
     */
    public void updateThumbnail(String path, String thumbnailPath) {
        if (items != null) {
            for (SelImgThumbNailItem item : items) {
                if (item.path.equals(path)) {
                    item.thumbPath = thumbnailPath;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Scans in order for the position of the first item with this id, or returns -1 when the list
     * is null or no item matches; for example, ids [7, 3, 9] with id 3 give 1.
     */
    public int indexOfItemId(int id) {
        if (items == null) return -1;
        int idx = 0;
        for (SelImgThumbNailItem item : items) {
            if (item.id == id) {
                return idx;
            }
            idx += 1;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull SelImgThumbNailViewHolder selImgThumbNailViewHolder, int i) {
        SelImgThumbNailItem item = items.get(i);

        try {
            // Uses the thumbnail path once one is set, and the full image path until then.
            GlideUtil.getGlideFromContext(context).load(
                            StringDecoder.decode("") + (item.thumbPath == null ? item.path : item.thumbPath))
                    .apply(options)
                    .into(selImgThumbNailViewHolder.thumbnail);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }

        // Selection is matched by item id, so it stays with the item if the list order changes.
        selImgThumbNailViewHolder.rect.setSelected(item.id == selectedIndex);
        // The tag tells the shared click listener which item was tapped.
        selImgThumbNailViewHolder.itemView.setTag(item);
    }

    public void setItems(ArrayList<SelImgThumbNailItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an id does not stay with its item when the list
        // changes.
        return position;
    }

    public static class SelImgThumbNailViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public View rect;

        public SelImgThumbNailViewHolder(@NonNull View itemView, Context context) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.sel_img_thumbnail);
            rect = itemView.findViewById(R.id.sel_img_rect);
            // Each holder gets its own 2dp stroke drawable from ThemeDrawables as the frame's
            // background, and the frame's selected state set in binding is passed to that
            // drawable.
            Drawable bg = ThemeDrawables.createSelectedStrokeDrawable(context,
                    SmartUtil.dp2px(2.0F), 0.0F);
            rect.setBackground(bg);
        }
    }

    public static class SelImgThumbNailItem implements Parcelable {

        /**
         * Rebuilds items through the Parcel constructor, which must read fields in the order
         * writeToParcel wrote them.
         */
        public static final Creator<SelImgThumbNailItem> CREATOR = new Creator<SelImgThumbNailItem>() {
            @Override
            public SelImgThumbNailItem createFromParcel(Parcel source) {
                return new SelImgThumbNailItem(source);
            }

            @Override
            public SelImgThumbNailItem[] newArray(int size) {
                return new SelImgThumbNailItem[size];
            }
        };
        public String path;
        public int id;
        public String thumbPath;

        public SelImgThumbNailItem(String path, int id, String thumb) {
            this.path = path;
            this.id = id;
            this.thumbPath = thumb;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(path);
            dest.writeInt(id);
            dest.writeString(thumbPath);
        }

        public SelImgThumbNailItem(Parcel in) {
            path = in.readString();
            id = in.readInt();
            thumbPath = in.readString();
        }
    }
}

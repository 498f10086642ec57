/*
 * Adapter for a grid of picked image URLs followed by one "add" cell. The item count is the image
 * count plus one, capped at maxCount, so the add cell disappears once the cap is reached. Cells
 * past the end of the list show a placeholder, and tapping one calls the add listener. Each image
 * cell's clear icon removes that image and redraws the grid. Every cell is given a square-ish
 * height derived from the screen width and the grid metrics.
 */
package net.evretro.pandapaint.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.util.ArrayList;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.utils.GlideUtil;

public class AddImageContainerAdapter extends RecyclerView.Adapter<AddImageContainerAdapter.MyViewHolder> {
    private Activity activity;
    private OnAddClickListener addClickListener;
    private ArrayList<String> imageList;
    /**
     * Cap on the total number of cells. Example with 3: two images give three cells (two images
     * plus add), and three images give three cells with no add cell.
     */
    private int maxCount = 3;
    private int gapDp = 12;
    private int marginDp = 40;
    private int columnCount = 5;

    public interface OnAddClickListener {
        void onAddClick();
    }

    public AddImageContainerAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Creates the list on first use. It calls no notify method and does not check maxCount, so the
     * caller must refresh the adapter, and images beyond the cap are kept but not shown.
     */
    public void addImage(String url) {
        if (this.imageList == null) {
            this.imageList = new ArrayList<>();
        }
        this.imageList.add(url);
    }

    /**
     * Returns the live list, created empty if needed, so changes made through it change what the
     * adapter shows.
     */
    public ArrayList<String> getImages() {
        if (this.imageList == null) {
            this.imageList = new ArrayList<>();
        }
        return this.imageList;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // With no list yet, the single cell that getItemCount reports is the add placeholder.
        if (this.imageList == null) {
            showAddPlaceholder(holder);
        } else if (position < this.imageList.size()) {
            try {
                GlideUtil.getGlideFromActivity(this.activity).load(this.imageList.get(position)).into(holder.reportImage);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
            holder.reportImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.clearImage.setVisibility(View.VISIBLE);
        } else {
            showAddPlaceholder(holder);
        }
        // Square cells: available width split into columns with gaps between them
        int screenWidth = DensityUtils2.getScreenWidth(this.activity) - SmartUtil.dp2px(this.marginDp);
        int gapPx = SmartUtil.dp2px(this.gapDp);
        int columns = this.columnCount;
        // Example: 1000 px available, a 30 px gap and 5 columns give (1000 - 4 * 30) / 5 = 176 px.
        // Only the height is set, and the grid manager supplies the width.
        int itemSize = (screenWidth - gapPx * (columns - 1)) / columns;
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.bgView.getLayoutParams();
        if (layoutParams == null) {
            // -2 is WRAP_CONTENT, used only when the cell has no params yet.
            layoutParams = new GridLayoutManager.LayoutParams(-2, -2);
        }
        layoutParams.height = itemSize;
        holder.bgView.setLayoutParams(layoutParams);
        // position is captured at bind time. removeImageAt calls notifyDataSetChanged, so every
        // cell rebinds and captures its new position after a removal.
        holder.reportImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AddImageContainerAdapter.this.addClickListener != null) {
                    int index;
                    // Only a cell past the end of the list (the add placeholder) triggers
                    // onAddClick. Tapping an existing image does nothing.
                    if (AddImageContainerAdapter.this.imageList != null && position < AddImageContainerAdapter.this.imageList.size()) {
                        index = position;
                    } else {
                        index = -1;
                    }
                    if (index == -1) {
                        AddImageContainerAdapter.this.addClickListener.onAddClick();
                    }
                }
            }
        });
        holder.clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddImageContainerAdapter.this.removeImageAt(position);
            }
        });
    }

    private void removeImageAt(int index) {
        // Out-of-range or stale indexes are ignored instead of throwing.
        if (this.imageList == null || index < 0 || index >= this.imageList.size()) {
            return;
        }
        this.imageList.remove(index);
        notifyDataSetChanged();
    }

    private void showAddPlaceholder(MyViewHolder holder) {
        holder.reportImage.setImageResource(R.drawable.icon_add_pic);
        holder.reportImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.clearImage.setVisibility(View.GONE);
    }

    public void setOnAddClickListener(OnAddClickListener listener) {
        this.addClickListener = listener;
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.activity).inflate(R.layout.item_add_img_for_manualverification, parent, false);
        return new MyViewHolder(itemView);
    }

    public void setMaxCount(int count) {
        this.maxCount = count;
    }

    public void setGridMetrics(int gapDp, int marginDp, int columnCount) {
        this.gapDp = gapDp;
        this.marginDp = marginDp;
        this.columnCount = columnCount;
    }

    @Override
    public int getItemCount() {
        // With no list the count is 1, for the add placeholder alone.
        int count = 1;
        if (this.imageList != null) {
            if (this.imageList.size() < this.maxCount) {
                count = 1 + this.imageList.size();
            } else {
                count = this.maxCount;
            }
        }
        return count;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        FrameLayout bgView;
        ImageView reportImage;
        ImageView clearImage;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            this.bgView = (FrameLayout) itemView.findViewById(R.id.bg_view);
            this.reportImage = (ImageView) itemView.findViewById(R.id.iv_jubao);
            this.clearImage = (ImageView) itemView.findViewById(R.id.iv_clear);
        }
    }
}

/*
 * Builds the reference-picture dialog in code: a checkbox for the fixed position, a clear entry,
 * an add entry and a four-column grid of the device's pictures. Each choice goes out through
 * ReferPicCallback and, except toggling the checkbox, closes the dialog. setFixedPos has to come
 * before onCreateView, since the checkbox reads the field once, while selectedId is read on every
 * bind. The grid starts empty and fills when MediaImageLoader reports its folders, taking the
 * first folder's list.
 */
package net.evretro.pandapaint.paint;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.fragments.BaseDialogFragment;
import net.evretro.pandapaint.model.ImageFolder;
import net.evretro.pandapaint.model.ImageInfo;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.MediaImageLoader;

/**
 * Picks the reference picture shown over the canvas from the pictures on the device, sets whether it
 * stays fixed in place, or removes it.
 */
public class ReferPicDialog extends BaseDialogFragment {

    /**
     * Receives the user's choices. Each method is called just before the dialog dismisses itself,
     * except onFixedPosChanged, which fires on every checkbox toggle while the dialog stays open.
     */
    public interface ReferPicCallback {
        /**
         * index is the grid position of the chosen picture, the same numbering that setSelectedId
         * takes for the highlight.
         */
        void onPicSelected(String path, int index);

        void onFixedPosChanged(boolean isFixedPos);

        void onPicCleared();

        /** Pick another picture from the album. */
        void onFinished();
    }

    /**
     * May be null. Every call site checks it, so the dialog still works and closes without one.
     */
    private ReferPicCallback callback;
    /**
     * Grid position drawn with the red frame. -1 matches no position, so nothing is highlighted.
     */
    private int selectedId = -1;
    private boolean fixedPos;
    /**
     * Filled by the loader callback and read directly by the adapter, so a change shows only after
     * adapter.notifyDataSetChanged().
     */
    private final ArrayList<ImageInfo> images = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    public void setCallback(ReferPicCallback callback) {
        this.callback = callback;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    public void setFixedPos(boolean fixedPos) {
        this.fixedPos = fixedPos;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The padding is 8 dp converted to pixels with the screen density, e.g. 16 px at density
        // 2.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        CheckBox fixed = new CheckBox(context);
        fixed.setText(R.string.refer_pic_fixed);
        fixed.setChecked(fixedPos);
        // Keeps the field in step with the box, so the state held here matches what was reported.
        fixed.setOnCheckedChangeListener((button, isChecked) -> {
            fixedPos = isChecked;
            if (callback != null) {
                callback.onFixedPosChanged(isChecked);
            }
        });
        root.addView(fixed);

        TextView clear = new TextView(context);
        clear.setText(R.string.refer_pic_clear);
        clear.setPadding(0, pad, 0, pad);
        clear.setOnClickListener(v -> {
            if (callback != null) {
                callback.onPicCleared();
            }
            // dismissAllowingStateLoss lets the click close the dialog even after the host has
            // saved its state.
            dismissAllowingStateLoss();
        });
        root.addView(clear);

        TextView add = new TextView(context);
        add.setText(R.string.refer_pic_add);
        add.setPadding(0, pad, 0, pad);
        add.setOnClickListener(v -> {
            if (callback != null) {
                callback.onFinished();
            }
            dismissAllowingStateLoss();
        });
        root.addView(add);

        RecyclerView grid = new RecyclerView(context);
        // Cells are 80 dp tall and the grid is given the height of four cells below, so four rows
        // of four show before scrolling.
        grid.setLayoutManager(new GridLayoutManager(context, 4));
        final int cell = Math.round(80 * context.getResources().getDisplayMetrics().density);
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cell));
                // ViewHolder is abstract, hence the empty anonymous subclass around the bare
                // ImageView.
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ImageView imageView = (ImageView) holder.itemView;
                final ImageInfo image = images.get(position);
                // The 2 px padding lets the red background show as a frame around the selected
                // picture. Other cells are set to transparent explicitly because views are
                // recycled between positions.
                imageView.setBackgroundColor(position == selectedId ? Color.RED : Color.TRANSPARENT);
                imageView.setPadding(2, 2, 2, 2);
                // If Glide can't be had for this context, the cell stays without a picture instead
                // of failing the bind.
                try {
                    GlideUtil.getGlideFromContext(context).load(image.path).into(imageView);
                } catch (GlideUtil.GlideException ignore) {
                }
                imageView.setOnClickListener(v -> {
                    // The position is read at click time, not captured at bind, so it is still
                    // right if the list changed since.
                    int index = holder.getAdapterPosition();
                    selectedId = index;
                    if (callback != null) {
                        callback.onPicSelected(image.path, index);
                    }
                    dismissAllowingStateLoss();
                });
            }

            @Override
            public int getItemCount() {
                return images.size();
            }
        };
        grid.setAdapter(adapter);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cell * 4));

        MediaImageLoader loader = new MediaImageLoader(context, false);
        // Only the folder list is used; onImagesLoaded does nothing.
        loader.setCallback(new MediaImageLoader.LoadCallback() {
            @Override
            public void onImagesLoaded(ImageFolder folder) {
            }

            @Override
            public void onFoldersLoaded(ArrayList<ImageFolder> folders) {
                // Clearing first means a later report replaces the list instead of appending to
                // it.
                images.clear();
                // the first folder holds all pictures
                if (!folders.isEmpty() && folders.get(0).getDatas() != null) {
                    images.addAll(folders.get(0).getDatas());
                }
                adapter.notifyDataSetChanged();
            }
        });
        // The view is returned with an empty grid, which fills once onFoldersLoaded sets images
        // and notifies the adapter.
        loader.loadFoldersAsync();
        return root;
    }
}

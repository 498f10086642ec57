/*
 * Shows the layers of one group as RecyclerView rows, or the layers of a separate sparse array
 * when the group index is -1, and reports user actions through EventBus instead of changing paint
 * state itself. Binding colors each row by whether its layer is the current layer, then fills in
 * the name, blend mode, opacity, lock and clip-mask marks. When a row's thumbnail has not yet been
 * loaded for its layer, binding queues a ThumbnailTask on the paint view, which passes the pixels
 * to a PixelApplyTask posted back on the adapter's handler. Drag reordering rearranges the group
 * list in place on each onItemMove, and onItemClear posts the overall start and end positions once
 * the drag ends. The R.id.tagsview tag on each row root holds the id of the layer it shows, and
 * both tasks check it to drop results for rows that were rebound.
 */
package net.evretro.pandapaint.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.event.DimensionHolder;
import net.evretro.pandapaint.event.LayerItem;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.paint.layer.LayerManager;
import net.evretro.pandapaint.paint.layer.Layer;
import net.evretro.pandapaint.paint.model.DrawModel;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.view.paint.LayerImageView;

import org.greenrobot.eventbus.EventBus;

/**
 * Adapter for displaying layer items in a RecyclerView.
 * Handles:
 * - Binding layer data to view holders.
 * - Asynchronously loading layer thumbnails.
 * - Handling drag and drop (ItemTouchCallback).
 * - Visibility toggling, alpha locking, and clipping mask visualizations.
 */
public class LayerIemAdapter extends RecyclerView.Adapter<LayerIemAdapter.ViewHolder> implements View.OnClickListener, ItemTouchCallback {
    /**
     * Created on the thread that builds the adapter, so thumbnail results and deferred refreshes
     * posted here run on that thread's looper.
     */
    Handler handler = new Handler();
    /**
     * Read by both thumbnail tasks before reading and before applying pixels, so turning it off
     * makes pending tasks do nothing.
     */
    boolean thumbnailsEnabled;
    /**
     * The row currently tinted by a drag, kept so its tint can be cleared when a new drag starts
     * or the drag ends.
     */
    ViewHolder selectedHolder;
    private LayerManager layerManager;
    private PaintView paintView;
    private RecyclerView recyclerView;
    /**
     * Rows for the default group come from here through valueAt, in the array's index order, not
     * from layerManager.
     */
    private SparseArray<Layer> externalLayers;
    private Activity activity;
    private int itemSize;
    private int itemTextColor;
    private int timeTextColor;
    private int paintIconTint;
    private ColorDrawable addLayerBackground;
    private ColorDrawable accentBackground;
    private String[] blendModeNames;
    private boolean editable;

    /**
     * Ids of layers whose thumbnail task has been queued; a listed layer is queued again only when
     * a holder that showed another layer is bound to it.
     */
    private ArrayList<String> loadedLayerIds;

    /**
     * A value of -1 selects the default group backed by externalLayers.
     */
    private int groupIndex;

    /**
     * True from the first onItemMove of a drag until onItemClear.
     */
    private boolean dragging = false;

    /**
     * Set only on the first move of a drag, so it keeps the row the drag started from.
     */
    private int dragFromIndex = -1;

    /**
     * Overwritten on every move; a drag through 0→1 then 1→2 ends with from 0 and to 2.
     */
    private int dragToIndex = -1;

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // notifyDataSetChanged is not called during a layout pass or while scrolling; the
            // runnable instead reposts itself and retries on each later pass of the handler's
            // queue until the list is idle.
            if (!recyclerView.isComputingLayout()
                    && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                notifyDataSetChanged();
            } else {
                handler.post(this);
            }
        }
    };

    public LayerIemAdapter(Activity activity, LayerManager layerManager, PaintView paintView, RecyclerView recyclerView, int groupIndex, SparseArray<Layer> layerSparseArray) {
        this.activity = activity;
        this.layerManager = layerManager;
        this.paintView = paintView;
        this.recyclerView = recyclerView;
        blendModeNames = activity.getResources().getStringArray(R.array.blend_mode);
        loadedLayerIds = new ArrayList<>();
        thumbnailsEnabled = true;
        this.groupIndex = groupIndex;

        externalLayers = layerSparseArray;

        paintIconTint = ThemeUtils.resolveAttrFromContext(activity, R.attr.paint_icon_tink).data;
        final int addLayerBgColor = ThemeUtils.resolveAttrFromContext(activity, R.attr.add_layer_bg_color).data;
        addLayerBackground = new ColorDrawable(addLayerBgColor);
        int accentColor = ThemeUtils.resolveAttrFromContext(activity, R.attr.colorAccent).data;
        accentBackground = new ColorDrawable(accentColor);

        itemTextColor = ThemeUtils.resolveAttrFromContext(activity, R.attr.item_text_color).data;
        timeTextColor = ThemeUtils.resolveAttrFromContext(activity, R.attr.time_text_color).data;
    }

    private boolean isDefaultGroup() {
        return groupIndex == -1;
    }

    private boolean isEditable() {
        return editable;
    }


    /**
     * Refreshes right away when possible, otherwise falls back to the handler retries of
     * refreshRunnable.
     */
    private void refreshNow() {
        refreshRunnable.run();
    }

    public void clearLoadedLayerIds() {
        loadedLayerIds.clear();
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder holder, int proceState) {
        // Only the drag state tints a row; swipe and idle states return here without changes.
        if (holder == null) return;
        ViewHolder viewHolder = (ViewHolder) holder;
        if (proceState != ItemTouchHelper.ACTION_STATE_DRAG) return;
        if (selectedHolder != null) {
            // Clears the previous row's tint so that only one row is highlighted at a time.
            selectedHolder.foregroundView.setBackgroundColor(Color.TRANSPARENT);
        }
        selectedHolder = viewHolder;
        viewHolder.foregroundView.setBackgroundColor(553648128);
    }

    @Override
    public void onItemClear() {
        if (selectedHolder != null) {
            selectedHolder.foregroundView.setBackgroundColor(Color.TRANSPARENT);
        }
        dragging = false;
        // Sends the first source and last target of the whole drag; both are -1 if the drag ended
        // without any move.
        EventBus.getDefault().post(new DimensionHolder(dragFromIndex, dragToIndex));
        // Reset so that the next drag records its own start position.
        dragFromIndex = -1;
        dragToIndex = -1;
        refreshNow();
    }

    @Override
    public boolean onItemMove(int positionFrom, int positin) {
        if (!dragging) {
            dragging = true;
            dragFromIndex = positionFrom;
        }
        dragToIndex = positin;
        ArrayList<Layer> layers = layerManager.getGroupLayers(groupIndex);
        Layer removed = layers.get(positionFrom);
        if (positionFrom < positin) {
            for (int i = positionFrom + 1; i <= positin; i++) {
                Layer layer = layers.get(i);
                layers.set(i - 1, layer);
            }
        } else {
            for (int i = positionFrom - 1; i >= positin; i--) {
                Layer layer = layers.get(i);
                layers.set(i + 1, layer);
            }
        }
        layers.set(positin, removed);
        // Only a move is announced during the drag; the full refresh waits for onItemClear.
        notifyItemMoved(positionFrom, positin);
        return true;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Layer layer;
        if (isDefaultGroup()) {
            layer = externalLayers.valueAt(position);
        } else {
            layer = layerManager.getGroupLayer(groupIndex, position);
        }
        if (null == layer) return;
        // Compared by reference with the current layer for the paint view's MINE_KEY.
        boolean isActive = layer == layerManager.getCurrentLayer(paintView.MINE_KEY); // 当前激活图层
        if (isActive) {
            holder.nameText.setTextColor(0xfff2f3f5);
            holder.opacityText.setTextColor(0xffe5e5e5);
            holder.blendTypeText.setTextColor(0xffe5e5e5);
            holder.rootView.setBackground(accentBackground);
            holder.visibilityToggle.setColorFilter(0xfff2f3f5);
            holder.alphaLockFlag.setColorFilter(0xfff2f3f5);
            holder.lockFlag.setColorFilter(0xfff2f3f5);
            holder.clipMaskIcon.setColorFilter(0xfff2f3f5);
        } else {
            holder.nameText.setTextColor(itemTextColor);
            holder.opacityText.setTextColor(timeTextColor);
            holder.blendTypeText.setTextColor(timeTextColor);
            holder.rootView.setBackground(addLayerBackground);
            holder.visibilityToggle.setColorFilter(paintIconTint);
            holder.alphaLockFlag.setColorFilter(paintIconTint);
            holder.lockFlag.setColorFilter(paintIconTint);
            holder.clipMaskIcon.setColorFilter(paintIconTint);
        }
        holder.visibilityToggle.setSelected(layer.isVisible());
        String layerName = layer.getBuilder().getName();
        if (isDefaultGroup()) {
            holder.nameText.setText(layerName);
        } else {
            // In a regular group an unnamed layer shows the placeholder string followed by its
            // layer number; the default group shows the name as is, even when empty.
            if (TextUtils.isEmpty(layerName)) {
                holder.nameText.setText(ResourceHelper.getString(R.string.not_name_layer) + layer.getBuilder().getLayerNo());
            } else {
                holder.nameText.setText(layerName);
            }
        }
        // A value of 0 hides the label; any other value indexes the blend_mode string array, so it
        // must lie within that array.
        int blendModeValue = layer.build().getBlendModelValue();
        if (blendModeValue == 0) {
            holder.blendTypeText.setVisibility(View.GONE);
        } else {
            holder.blendTypeText.setVisibility(View.VISIBLE);
            holder.blendTypeText.setText(blendModeNames[blendModeValue]);
        }
        holder.rootView.setOnClickListener(this);
        // This plain tag carries the layer to onClick, separate from the R.id.tagsview keyed tag
        // that carries its id for thumbnails.
        holder.rootView.setTag(layer);

        int size = itemSize;
        // Keeps the canvas aspect ratio at a height of itemSize: a 2000×1000 canvas with itemSize
        // 100 gives 200×100, and the float result is truncated by the cast.
        int thumbnailWidth = (int) (layerManager.getCanvasWidth() * size * 1.0f / layerManager.getCanvasHeight());
        int thumbnailHeight = itemSize;

        // Reset thumbnail size programmatically
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        holder.layerImage.setLayoutParams(layoutParams);

        // Refresh the list when the finger is lifted.
        holder.rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = MotionEventCompat.getActionMasked(event);

                if (action == MotionEvent.ACTION_UP) { // 当手指离开屏幕触摸事件
                    notifyDataSetChanged();
                }
                return false;
            }
        });

        // A task is queued when thumbnails are enabled and either this holder last showed a
        // different layer or the layer's id is not yet listed, so a recycled holder reloads even
        // for a layer loaded before.
        boolean loaded = loadedLayerIds.contains(layer.getId());
        // We don't need to reload this layer if it was already loaded.
        if ((!layer.getId().equals(holder.rootView.getTag(R.id.tagsview)) || !loaded) && thumbnailsEnabled) {
            // We set this as the new tag for this holder.
            holder.rootView.setTag(R.id.tagsview, layer.getId());
            // The contains check keeps each id in the list once.
            if (!loaded) loadedLayerIds.add(layer.getId());
            // Queue a task on the paint view to read the pixels and set the holder's bitmap.
            paintView.queueEvent(new ThumbnailTask(this, layer, holder, thumbnailWidth, thumbnailHeight));
        }

        holder.visibilityToggle.setOnClickListener(this);
        holder.visibilityToggle.setTag(layer);

        if (layer.isLock()) {
            holder.lockFlag.setVisibility(View.VISIBLE);
        } else {
            holder.lockFlag.setVisibility(View.GONE);
        }


        if (layer.isLockAlpha()) {
            holder.alphaLockFlag.setVisibility(View.VISIBLE);
        } else {
            holder.alphaLockFlag.setVisibility(View.GONE);
        }

        if (layer.isLock()) {
            holder.lockFlag.setVisibility(View.VISIBLE);
        } else {
            holder.lockFlag.setVisibility(View.GONE);
        }

        // ... handle clipping mask icon ...
        DrawModel.LayerInfo.ClipMaskType cMaskType = layer.getClipMaskType();
        // Middle and top clip-mask layers show the icon; the bottom layer is marked by the
        // underline below instead.
        if (cMaskType == DrawModel.LayerInfo.ClipMaskType.MASK_MIDDLE ||
                cMaskType == DrawModel.LayerInfo.ClipMaskType.MASK_TOP) {
            holder.clipMaskIcon.setVisibility(View.VISIBLE);
        } else {
            holder.clipMaskIcon.setVisibility(View.GONE);
        }


        if (cMaskType == DrawModel.LayerInfo.ClipMaskType.MASK_BOTTOM) {
            // setFlags replaces every paint flag, which is why antialiasing is set again after
            // this branch.
            holder.nameText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        } else {
            holder.nameText.getPaint().setFlags(0);
        }

        holder.nameText.getPaint().setAntiAlias(true);

        // Full opacity hides the label; otherwise the percentage is truncated, so 0.456 shows as
        // 45.
        if (layer.getOpacity() != 1.0f) {
            holder.opacityText.setVisibility(View.VISIBLE);
            int ty = (int) (layer.getOpacity() * 100.0f);
            holder.opacityText.setText(ty + StringDecoder.decode("VQ=="));
        } else {
            holder.opacityText.setVisibility(View.GONE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_layer, parent, false);

        // Row height comes from the layer_preview_item_size dimension whatever the inflated layout
        // says.
        v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, ResourceHelper.getDimensionPixelSize(R.dimen.layer_preview_item_size)));

        return new ViewHolder(v);
    }

    public void setExternalLayers(SparseArray<Layer> layers) {
        externalLayers = layers;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
        // The rows now show different layers, so every thumbnail must be reloaded.
        loadedLayerIds.clear();
    }

    public void setEditable(boolean edit) {
        editable = edit;
    }

    public void setPaintView(PaintView paintView) {
        this.paintView = paintView;
    }

    public void setLayerManager(LayerManager layerManager) {
        this.layerManager = layerManager;
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    public void setThumbnailsEnabled(boolean enabled) {
        thumbnailsEnabled = enabled;
    }

    @Override
    public int getItemCount() {
        // With no layer manager the list is empty.
        if (layerManager == null) return 0;
        if (!isDefaultGroup()) {
            return layerManager.getGroupLayers(groupIndex).size();
        }
        return externalLayers.size();
    }

    @Override
    public long getItemId(int position) {
        if (!isDefaultGroup()) {
            ArrayList<Layer> layers = layerManager.getGroupLayers(groupIndex);
            if (position < layers.size()) {
                return layers.get(position).getId().hashCode();
            }
        } else {
            if (position < externalLayers.size()) {
                return externalLayers.valueAt(position).getId().hashCode();
            }
        }
        return super.getItemId(position);
    }


    @Override
    public void onClick(View v) {
        // The tag is the layer stored during binding for both the row and the visibility toggle.
        Layer layer = (Layer) v.getTag();
        int id = v.getId();
        if (id == R.id.item_layer) {
            // Selecting a row requires edit mode, while the visibility toggle below also works in
            // the default group.
            if (!isEditable())
                return;
            EventBus.getDefault().post(new LayerItem(1, layer));
        } else if (id == R.id.layerVisible) {
            if (!isEditable() && !isDefaultGroup())
                return;
            ImageView imageView = (ImageView) v;
            // Flips visibility on the layer and the icon immediately, then posts the event with
            // the default-group flag so listeners know which source the layer belongs to.
            boolean visible = !layer.isVisible();
            layer.setVisible2(visible);
            imageView.setSelected(visible);
            EventBus.getDefault().post(new LayerItem(2, layer, isDefaultGroup()));
        }
    }

    /**
     * Holds the views of one row, looked up once when the row is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public LayerImageView layerImage;
        public ImageView visibilityToggle;
        public ImageView foregroundView;
        public TextView nameText;
        public TextView blendTypeText;
        public ImageView lockFlag;
        public TextView opacityText;
        public ImageView clipMaskIcon;
        public ImageView alphaLockFlag;

        public ViewHolder(View v) {
            super(v);
            rootView = v;
            foregroundView = v.findViewById(R.id.layer_foreg);
            layerImage = v.findViewById(R.id.layerImg);
            visibilityToggle = v.findViewById(R.id.layerVisible);
            alphaLockFlag = v.findViewById(R.id.alpha_lock_flag);
            lockFlag = v.findViewById(R.id.lock_flag);
            blendTypeText = v.findViewById(R.id.layerBlendType);
            nameText = v.findViewById(R.id.layer_name);
            clipMaskIcon = v.findViewById(R.id.clip_mask);
            opacityText = v.findViewById(R.id.layer_opacity);
        }
    }
}

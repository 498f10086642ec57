/*
 * Reads a layer's pixels at thumbnail size on the paint view's queue and hands them to a
 * PixelApplyTask posted on the adapter's handler. It does nothing when the layer has no bitmap,
 * when the row has been rebound to another layer or when thumbnails are off.
 */
package net.evretro.pandapaint.adapters;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.paint.layer.Layer;

class ThumbnailTask implements Runnable {
    final Layer layer;
    final LayerIemAdapter.ViewHolder holder;
    final int width;
    final int height;
    final LayerIemAdapter adapter;

    ThumbnailTask(LayerIemAdapter adapter, Layer layer, LayerIemAdapter.ViewHolder holder, int width, int height) {
        this.adapter = adapter;
        this.layer = layer;
        this.holder = holder;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        if (!layer.hasBitmap()
                || !layer.getId().equals(holder.rootView.getTag(R.id.tagsview))
                || !adapter.thumbnailsEnabled) {
            return;
        }

        int[] pixels = layer.readPixels(width, height, 1);
        // A null read posts nothing, so the row keeps whatever image it had.
        if (pixels == null) return;

        adapter.handler.post(new PixelApplyTask(this, pixels));
    }
}

/*
 * Applies the pixels read by a ThumbnailTask to its row's image, running from the adapter's
 * handler. Before drawing it checks again that the row still shows the same layer, that thumbnails
 * are still enabled and that both sizes are positive, so late results for rebound or disabled rows
 * are dropped.
 */
package net.evretro.pandapaint.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import net.evretro.pandapaint.R;

class PixelApplyTask implements Runnable {
    final int[] pixels;
    final ThumbnailTask task;

    PixelApplyTask(ThumbnailTask task, int[] pixels) {
        this.task = task;
        this.pixels = pixels;
    }

    @Override
    public void run() {
        if (task.layer.getId().equals(task.holder.rootView.getTag(R.id.tagsview))
                && task.adapter.thumbnailsEnabled
                && task.width > 0 && task.height > 0) {
            Drawable drawable = task.holder.layerImage.getDrawable();

            // Reuse bitmap if possible, create bitmap if not
            Bitmap bitmap;
            // The current bitmap is reused only when it matches the task's exact size, so
            // setPixels fits it; otherwise a new ARGB_8888 bitmap is made.
            if (drawable instanceof BitmapDrawable && drawable.getIntrinsicWidth() == task.width && drawable.getIntrinsicHeight() == task.height) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                bitmap = Bitmap.createBitmap(task.width, task.height, Bitmap.Config.ARGB_8888);
            }

            // The row stride equals the width, so the array must hold at least width×height
            // values.
            bitmap.setPixels(pixels, 0, task.width, 0, 0, task.width, task.height);
            task.holder.layerImage.setImageBitmap(bitmap);
        }
    }
}

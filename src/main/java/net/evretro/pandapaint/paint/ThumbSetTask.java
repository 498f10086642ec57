/*
 * Sets a finished thumbnail on the main handler, but only if the holder still shows the frame the
 * load was made for. On success it clears needsThumb, so the next bind skips reloading.
 */
package net.evretro.pandapaint.paint;

import android.graphics.Bitmap;

class ThumbSetTask implements Runnable{

    final ThumbLoadTask loadTask;
    final Bitmap thumb;

    ThumbSetTask(ThumbLoadTask loadTask, Bitmap thumb) {
        this.loadTask = loadTask;
        this.thumb = thumb;
    }

    @Override
    public void run() {
        // Checked again because the holder can be recycled between generating the bitmap and
        // posting it.
        if(loadTask.adapter.matchesFrameId(loadTask.holder.itemView, loadTask.frameId)){
            loadTask.holder.thumbView.setImageBitmap(thumb);
            loadTask.holder.needsThumb = false;
        }
    }
}

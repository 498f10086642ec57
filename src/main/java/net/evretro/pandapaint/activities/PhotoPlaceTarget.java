/*
 * Glide target that receives the decoded bitmap for an image item and hands it to
 * PhotoPlaceRunnable; the placing flag decides whether the placement is finished immediately or
 * left open.
 */
package net.evretro.pandapaint.activities;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import net.evretro.pandapaint.utils.ImageUtils;

class PhotoPlaceTarget extends SimpleTarget<Bitmap> {

    final PaintActivity activity;
    final ImageUtils.ImageItem imageItem;
    final boolean placing;

    PhotoPlaceTarget(PaintActivity activity, ImageUtils.ImageItem imageItem, boolean placing) {
        this.activity = activity;
        this.imageItem = imageItem;
        this.placing = placing;
    }

    // Called once the bitmap has been loaded; placement runs on the paint view's render thread
    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        activity.paintView.queueEvent(new PhotoPlaceRunnable(this, bitmap));
        // When the placement is left open, the toolbar is updated right away with true and 0; a
        // finished placement leaves the toolbar as it is.
        if(!placing) {
            activity.updateToolbarState(true, 0);
        }
    }
}

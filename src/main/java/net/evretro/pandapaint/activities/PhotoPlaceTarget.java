package net.evretro.pandapaint.activities;

import android.graphics.Bitmap;

import com.bumptech.glide.request.OooOOOO.OooOOO0;
import com.bumptech.glide.request.OooOOOo.Oooo000;

import net.evretro.pandapaint.utils.ImageUtils;

class PhotoPlaceTarget extends OooOOO0<Bitmap> {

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
    public void OooO0O0(Bitmap bitmap, Oooo000<? super Bitmap> transition) {
        activity.paintView.queueEvent(new PhotoPlaceRunnable(this, bitmap));
        if(!placing) {
            activity.updateToolbarState(true, 0);
        }
    }
}

/*
 * Runs on the paint view's event queue: it starts placing the loaded bitmap through the activity's
 * placePhotoView, and if the target was built with placing set, ends the placement at once with
 * true.
 */
package net.evretro.pandapaint.activities;

import android.graphics.Bitmap;

import net.evretro.pandapaint.StringDecoder;

class PhotoPlaceRunnable implements Runnable {

    private final PhotoPlaceTarget target;
    private final Bitmap bitmap;

    PhotoPlaceRunnable(PhotoPlaceTarget target, Bitmap bitmap) {
        this.target = target;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        target.activity.paintView.beginPlacePhoto(bitmap, 0, target.activity.placePhotoView,
                StringDecoder.decode("").equals(target.imageItem.path), null);
        if(target.placing) {
            target.activity.paintView.endPlacePhoto(true);
        }
    }
}

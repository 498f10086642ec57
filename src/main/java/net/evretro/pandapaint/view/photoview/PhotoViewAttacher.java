package net.evretro.pandapaint.view.photoview;

import android.view.View;

/**
 * Touch handling of the zoomable preview pages; the previews hand single taps on a picture to an
 * OnViewTapListener (the image preview closes on it).
 */
public class PhotoViewAttacher {

    public interface OnViewTapListener {
        /**
         * @param x where the picture was tapped, in its view
         * @param y where the picture was tapped, in its view
         */
        void onViewTap(View view, float x, float y);
    }
}

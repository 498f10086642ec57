// Stands in for Banner 1.x (com.youth.banner, not served): a self-advancing image carousel.
// ImageLoader: how the banner loads one image into its view (the app's loader uses Glide).
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return view;
    }
}

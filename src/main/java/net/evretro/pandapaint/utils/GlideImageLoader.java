/*
 * Banner image loader that loads each path into the ImageView through Glide resolved from the
 * context; if GlideUtil rejects the context, the error is printed and nothing loads.
 */
package net.evretro.pandapaint.utils;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        try {
            GlideUtil.getGlideFromContext(context).load(path).into(imageView);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Glide transformation that center-crops an image to the target size, then redraws it with rounded
 * corners. The radius is given in dp and converted to pixels. The crop and the rounding each draw
 * into bitmaps taken from the pool.
 */
package net.evretro.pandapaint.common;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.security.MessageDigest;

import net.evretro.pandapaint.utils.DensityUtils2;

public class RoundedCornersTransformation extends CenterCrop {

    private float radius = 0f;

    public RoundedCornersTransformation(int radius) {
        this.radius = DensityUtils2.dpToPx(radius);
    }

    /**
     * Fills a rounded rectangle with a clamped shader of the source. Pixels inside the rectangle
     * are copied, and the corner areas outside it are not drawn. A null source returns null.
     */
    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        Bitmap bitmap = pool.get(source.getWidth(), source.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Creates a new bitmap when the pool returns none.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                    Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rect = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);

        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key uses the pixel radius rounded to an int. For example, 10.5 px becomes 11, so
        // radii that round to the same value share cache entries.
        String key = RoundedCornersTransformation.class.getName() + Math.round(radius);
        messageDigest.update(key.getBytes());
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap transformedBitmap = super.transform(pool, toTransform, outWidth, outHeight);
        return roundCorners(pool, transformedBitmap);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransformation && ((RoundedCornersTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // Uses only the class name. Objects that are equal under equals therefore always share a
        // hash.
        return RoundedCornersTransformation.class.getName().hashCode();
    }

}

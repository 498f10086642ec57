/*
 * Glide bitmap transformation that cuts the centered square of an image into a circle and filters
 * its colors by a saturation from 0 (gray) to 1 (unchanged). transform passes straight to
 * circleCrop. equals and the disk cache key both include the saturation, so images at different
 * saturations are not mixed up in Glide's caches.
 */
package net.evretro.pandapaint.view.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class CircleCropTransformation extends BitmapTransformation {

    /**
     * Clamped to [0, 1] by the constructor; for example −0.5 becomes 0 and 1.7 becomes 1.
     */
    private float saturation = 0;

    public CircleCropTransformation(float saturation) {
        this.saturation = saturation;
        if (saturation < 0) this.saturation = 0;
        else if (saturation > 1) this.saturation = 1;
    }

    /**
     * 将图片居中裁剪为圆形，并按饱和度调整颜色
     * @param bitmap 原资源图片
     * @return
     */
    private Bitmap circleCrop(BitmapPool pool, Bitmap bitmap) {

        if (bitmap == null) return null;

        // Example: a 300×200 bitmap gives size 200, x 50, y 0, so the middle 200×200 square is
        // used.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int x = (bitmap.getWidth() - size)/2;
        int y = (bitmap.getHeight() - size)/2;

        Bitmap src  = Bitmap.createBitmap(bitmap, x, y, size, size);
        // ARGB_8888 keeps an alpha channel for the corners that the circle leaves undrawn.
        Bitmap dest  = pool.get(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(saturation);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(filter);
        paint.setAntiAlias(true);
        // Radius is half the side and the center is (r, r), so the circle touches all four edges;
        // size 200 gives r = 100.
        float r = size/2f;
        canvas.drawCircle(r, r, r, paint);

        return dest;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key text is the class name followed by the clamped saturation, such as the name
        // followed by 0.5.
        messageDigest.update((CircleCropTransformation.class.getName() + saturation).getBytes());
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return circleCrop(pool, toTransform);
    }

    @Override
    public boolean equals(Object o) {
        // Comparison uses the clamped value, so objects built with 1.5 and 1.0 are equal.
        return (o instanceof CircleCropTransformation) && ((CircleCropTransformation) o).saturation == saturation;
    }


    @Override
    public int hashCode() {
        return CircleCropTransformation.class.getName().hashCode();
    }
}

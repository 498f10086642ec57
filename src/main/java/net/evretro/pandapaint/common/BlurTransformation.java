/*
 * Glide bitmap transformation that blurs images. It first draws the source scaled down by the
 * sampling factor into a pooled bitmap, then applies FastBlur's stack blur with the given radius.
 * The radius and sampling pair sets equals, hashCode and the disk cache key, so Glide reuses a
 * cached result only when both settings match.
 */
package net.evretro.pandapaint.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.utils.FastBlur;

public class BlurTransformation extends BitmapTransformation {

    private static final String cacheKeyPrefix = StringDecoder.decode("");
    /**
     * Default radius 25; sampling 1 means the source is blurred at full size.
     */
    private static int defaultRadius = 25;
    private static int defaultSampling = 1;
    private int radius;
    private int sampling;

    public BlurTransformation() {
        this(defaultRadius, defaultSampling);
    }

    public BlurTransformation(int radius) {
        this(radius, defaultSampling);
    }

    public BlurTransformation(int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Folds the prefix, radius and sampling into Glide's disk cache key, so each setting pair
        // caches its own output.
        messageDigest.update((cacheKeyPrefix + radius + sampling).getBytes(com.bumptech.glide.load.Key.CHARSET));
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Integer division shrinks the working bitmap. With a 1000x600 source and sampling 4 it
        // becomes 250x150. Sampling must be positive, because zero throws ArithmeticException
        // here.
        int scaledWidth = width / sampling;
        int scaledHeight = height / sampling;

        Bitmap bitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/sampling lets the full-size source drawn at the origin exactly
        // fill the smaller bitmap. The filter flag smooths that downscale.
        canvas.scale(1 / (float) sampling, 1 / (float) sampling);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);

        // The blur runs on the downsampled bitmap, so a larger sampling means fewer pixels to
        // process.
        return FastBlur.stackBlur(bitmap, radius, true);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BlurTransformation) {
            BlurTransformation transformation = (BlurTransformation) o;
            return transformation.radius == radius && transformation.sampling == sampling;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Matches equals, since equal objects share radius and sampling. For radius 25 and
        // sampling 1 it adds 25010 to the prefix hash.
        return cacheKeyPrefix.hashCode() + radius * 1000 + sampling * 10;
    }

    @Override
    public String toString() {
        return StringDecoder.decode("") + radius + StringDecoder.decode("") + sampling + StringDecoder.decode("");
    }
}

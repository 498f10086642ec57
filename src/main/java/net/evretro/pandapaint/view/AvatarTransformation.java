/*
 * Glide calls transform with the decoded bitmap and the target size; circleCrop yields the round
 * image and a stroke is drawn over its edge. Every instance draws the same result, so equals,
 * hashCode and the disk cache key treat all instances as one.
 */
package net.evretro.pandapaint.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Glide transformation for the user's avatar: crops it to a circle and rings it with a thin white
 * border.
 */
public class AvatarTransformation extends BitmapTransformation {

    private static final String ID = AvatarTransformation.class.getName();

    // 边框宽度占直径的比例
    private static final float BORDER_RATIO = 0.04f;

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        Canvas canvas = new Canvas(circle);
        float size = Math.min(circle.getWidth(), circle.getHeight());
        float border = Math.max(1f, size * BORDER_RATIO);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border);
        paint.setColor(Color.WHITE);
        // The stroke is centred on the path, so the radius is pulled in by half the border to keep
        // it inside the bitmap: a 100px avatar gets a 4px border on radius 48, covering 46 to 50.
        canvas.drawCircle(circle.getWidth() / 2f, circle.getHeight() / 2f, size / 2f - border / 2f, paint);
        // Detaches the canvas from the bitmap that is handed back to Glide.
        canvas.setBitmap(null);
        return circle;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AvatarTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}

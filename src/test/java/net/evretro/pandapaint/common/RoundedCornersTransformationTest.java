/*
 * Checks that Glide's memory cache keeps rounded-corner results apart by radius. A blank 40 x 40
 * PNG is written to the cache dir and loaded twice, with radius 2 and radius 20, and the two
 * bitmaps must be different objects. load is public and static, so other tests can reuse it to get
 * a transformed bitmap.
 */
package net.evretro.pandapaint.common;

import static org.junit.Assert.assertNotSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.evretro.pandapaint.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rounded corners through Glide, as the chat and album screens load their images. */
@RunWith(RobolectricTestRunner.class)
public class RoundedCornersTransformationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The file loaded through Glide with the transformation, at 40 x 40. */
    public static Bitmap load(File file, BitmapTransformation transformation) {
        // A one-element array lets the anonymous target hand the bitmap back to this method.
        final Bitmap[] out = new Bitmap[1];
        Glide.with(RuntimeEnvironment.getApplication()).asBitmap().load(file).transform(transformation)
                .into(new CustomTarget<Bitmap>(40, 40) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        out[0] = resource;
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
        // Glide delivers asynchronously, so this waits until onResourceReady has stored the
        // result.
        SignedIn.await(() -> out[0] != null);
        return out[0];
    }

    /** One image with two radii: the second load is rounded anew, not the first one's cached bitmap. */
    @Test
    public void otherRadiusIsNotTakenFromMemoryCache() throws IOException {
        File file = new File(app.getCacheDir(), "square.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap small = load(file, new RoundedCornersTransformation(2));
        // assertNotSame compares identity, so a memory cache hit for the first radius would return
        // the same bitmap object and fail.
        assertNotSame(small, load(file, new RoundedCornersTransformation(20)));
    }
}

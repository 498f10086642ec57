package net.evretro.pandapaint.view.transform;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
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
import org.robolectric.annotation.GraphicsMode;

/** Circle crop with a saturation through Glide, as the multiplayer room loads the players' avatars. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleCropTransformationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Bitmap load(File file, float saturation) {
        final Bitmap[] out = new Bitmap[1];
        Glide.with(app).asBitmap().load(file).transform(new CircleCropTransformation(saturation))
                .into(new CustomTarget<Bitmap>(40, 40) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        out[0] = resource;
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
        SignedIn.await(() -> out[0] != null);
        return out[0];
    }

    /** One red image in grey, then in full colour: the second load is red, not the grey one from the cache. */
    @Test
    public void fullColourAfterGreyIsNotTakenFromCache() throws IOException {
        File file = new File(app.getCacheDir(), "red.png");
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        load(file, 0f);
        assertEquals(Color.RED, load(file, 1f).getPixel(20, 20));
    }
}

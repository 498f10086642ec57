package net.evretro.pandapaint.view.transform;

import static net.evretro.pandapaint.common.RoundedCornersTransformationTest.load;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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

    /** One red image in grey, then in full colour: the second load is red, not the grey one from the cache. */
    @Test
    public void fullColourAfterGreyIsNotTakenFromCache() throws IOException {
        File file = new File(app.getCacheDir(), "red.png");
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        load(file, new CircleCropTransformation(0f));
        assertEquals(Color.RED, load(file, new CircleCropTransformation(1f)).getPixel(20, 20));
    }
}

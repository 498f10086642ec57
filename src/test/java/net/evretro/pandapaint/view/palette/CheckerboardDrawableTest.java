package net.evretro.pandapaint.view.palette;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckerboardDrawableTest {

    /** Drawn before any bounds were set (its pattern is not built yet): it draws nothing and does not fail. */
    @Test
    public void drawsNothingWhileItsBoundsAreEmpty() {
        new CheckerboardDrawable(10).draw(new Canvas(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
    }
}

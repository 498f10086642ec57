package net.evretro.pandapaint.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.evretro.pandapaint.paint.model.PaintVariables;
import net.evretro.pandapaint.paint.PaintView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        backend.Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.Backend.stop();
    }

    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(what, done.getAsBoolean());
    }

    @Test
    public void newCanvasStroke() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(FlashActivity.class).setup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(net.evretro.pandapaint.R.id.button_single_draw).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        PaintActivity activity = Robolectric.buildActivity(PaintActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onSizeConfirmed(200, 200, 72);
        PaintView view = activity.paintView;
        waitFor("canvas", view::isHasInitCanvas);
        System.out.println("layers " + view.getLayerCount() + " size " + view.getmWidth() + "x" + view.getmHeight()
                + " view " + view.getWidth() + "x" + view.getHeight());
    }
}

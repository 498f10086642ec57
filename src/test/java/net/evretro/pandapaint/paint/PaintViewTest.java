package net.evretro.pandapaint.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import net.evretro.pandapaint.activities.FlashActivity;
import net.evretro.pandapaint.paint.layer.Layer;
import net.evretro.pandapaint.paint.model.DrawModel;
import net.evretro.pandapaint.paint.model.PaintVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintViewTest {

    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        if (!done.getAsBoolean()) {
            for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                if (e.getKey().getName().startsWith("GL")) {
                    System.out.println("THREAD " + e.getKey().getName() + " " + e.getKey().getState());
                    for (StackTraceElement el : e.getValue()) System.out.println("   " + el);
                }
            }
        }
        assertTrue(what, done.getAsBoolean());
    }

    static void touch(PaintView view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    static int pixel(PaintView view, int x, int y) throws InterruptedException {
        AtomicReference<int[]> px = new AtomicReference<>();
        view.queueEvent(() -> px.set(view.getLayerManager().getCurrentLayer(view.MINE_KEY).readPixels(x, y, 1)));
        waitFor("pixel", () -> px.get() != null);
        return px.get()[0];
    }

    @Test
    public void explore() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((t, ex) -> { System.out.println("UNCAUGHT " + t.getName()); ex.printStackTrace(System.out); });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(FlashActivity.class).setup();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PaintView view = new PaintView(host);
        host.setContentView(view, new ViewGroup.LayoutParams(400, 400));
        view.setPaintVariables(new PaintVariables().setLoadMode(1));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("view " + view.getWidth() + "x" + view.getHeight() + " hw " + view.isHardwareAccelerated() + " attached " + view.isAttachedToWindow());
        view.queueEvent(() -> view.loadCanvas(200, 200, 72, null));
        waitFor("canvas", view::isHasInitCanvas);
        System.out.println("layers " + view.getLayerCount() + " w " + view.getmWidth() + " win " + view.getWindowWidth());
        System.out.println("px before " + Integer.toHexString(pixel(view, 100, 100)));
        touch(view, MotionEvent.ACTION_DOWN, 100, 200);
        for (int i = 0; i <= 10; i++) touch(view, MotionEvent.ACTION_MOVE, 100 + i * 20, 200);
        touch(view, MotionEvent.ACTION_UP, 300, 200);
        Thread.sleep(500);
        for (int y = 0; y < 200; y += 20) {
            StringBuilder sb = new StringBuilder();
            for (int x = 0; x < 200; x += 10) sb.append(pixel(view, x, y) == 0 ? '.' : '#');
            System.out.println(sb);
        }
    }
}

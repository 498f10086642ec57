package net.evretro.pandapaint.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import net.evretro.pandapaint.activities.FlashActivity;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.paint.model.BrushModel;
import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.paint.model.DrawModel;
import net.evretro.pandapaint.paint.model.PaintVariables;
import net.evretro.pandapaint.utils.PermissionUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test support: the host's part for the paint engine. The app is started as the launcher starts it; a canvas is a
 * PaintView in a window, as PaintActivity holds it. A device's renderer hands a TextureView its SurfaceTexture when it
 * first draws it; Robolectric's does not, so {@link #handSurface} does it.
 */
public final class PaintHost {
    private PaintHost() {
    }

    /** The app's start (FlashActivity: user, screen size, brushes, fonts) on a device with 4 GB and storage mounted. */
    public static void startApp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 2L << 30;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.permissionGroup1);
        Robolectric.buildActivity(FlashActivity.class).setup();
    }

    /** A canvas for the variables and draft; load mode 1 gets a new width x height canvas as PaintActivity queues it. */
    public static PaintView open(PaintVariables vars, DrawInfo draft, int width, int height) throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PaintView view = new PaintView(host);
        view.setDrawInfo(draft);
        view.setPaintVariables(vars);
        host.setContentView(view, new ViewGroup.LayoutParams(400, 400));
        handSurface(view);
        if (vars.getLoadMode() == PaintVariables.LOAD_MODE_CREATE_NEW_DRAFT) {
            view.queueEvent(() -> {
                view.setClipLayerId(-1);
                view.getHistoryHandler().setAutoSave(true);
                view.loadCanvas(width, height, 72, null);
            });
        }
        waitFor("the canvas", view::isHasInitCanvas);
        return view;
    }

    public static void handSurface(PaintView view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 400, 400);
    }

    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }

    /**
     * A tap with the bucket, as the paint_pot button sets it: the current layer is filled from the point with the pen's
     * colour. No brush package loads here (hidden SQL and asset names), so the pen that PaintActivity's pen button
     * takes from the selected package is put in the cache as that button puts it.
     */
    public static void fill(PaintView view, float x, float y) throws InterruptedException {
        AppState.brushCache.put(view.MINE_KEY, BrushModel.Brush.newBuilder().setColor(0xff000000));
        view.setLineType(DrawModel.DrawLine.LineType.PAINT_POT, view.MINE_KEY);
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        settle(view);
    }

    public static void touch(PaintView view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    /** Waits until what was queued on the GL thread before has run. */
    public static void settle(PaintView view) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        view.queueEvent(() -> done.set(true));
        waitFor("the GL thread", done::get);
    }

    public static Bitmap capture(PaintView view, boolean keepAlpha) throws InterruptedException {
        AtomicReference<Object> out = new AtomicReference<>();
        view.captureBitmap(1 << 24, keepAlpha, true, new PaintView.CaptureCallback() {
            public void onError(String msg) {
                out.set(msg);
            }

            public void onCaptured(Bitmap bitmap) {
                out.set(bitmap);
            }

            public void onCaptureProgress(Bitmap bitmap, int width, int height) {
            }
        });
        waitFor("the capture", () -> out.get() != null);
        return (Bitmap) out.get();
    }

    /** Saves the draft as pop_save_draft does; fails unless the save succeeded. */
    public static void save(PaintView view) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        view.saveDraft(new PaintView.PaintViewSaveListener() {
            public void onSaveFailed(int code) {
                result.set("failed " + code);
            }

            public void onSaveSucceeded() {
                result.set("saved");
            }

            public void onSaveDone() {
            }
        });
        waitFor("the save", () -> result.get() != null);
        assertEquals("saved", result.get());
    }
}

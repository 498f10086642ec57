package net.evretro.pandapaint.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** Test support: runs the app as the host would (launcher start, storage granted) and follows the screens it opens. */
final class AppRun {

    private AppRun() {
    }

    /** Starts the launcher activity with storage mounted, grants what it asks for and follows it to MainActivity. */
    static MainActivity startToMain() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), FlashActivity.class);
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class, launcher).setup().get();
        ShadowActivity.PermissionsRequest[] answered = new ShadowActivity.PermissionsRequest[1];
        Intent[] started = new Intent[1];
        waitFor("MainActivity", 15_000, () -> {
            ShadowActivity.PermissionsRequest request = shadowOf(flash).getLastRequestedPermission();
            if (request != null && request != answered[0]) {
                answered[0] = request;
                shadowOf(flash.getApplication()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                flash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            started[0] = shadowOf(flash).getNextStartedActivity();
            return started[0] != null;
        });
        return (MainActivity) open(started[0]);
    }

    /** The screen that {@code from} started (waiting up to ms), built and set up; fails if none was started. */
    static Activity next(Activity from, long ms) throws Exception {
        Intent[] started = new Intent[1];
        waitFor("a screen started by " + from.getClass().getSimpleName(), ms, () -> {
            started[0] = shadowOf(from).getNextStartedActivity();
            return started[0] != null;
        });
        return open(started[0]);
    }

    static Activity next(Activity from) throws Exception {
        return next(from, 5_000);
    }

    /** Builds and sets up the activity an intent names, as the system would start it. */
    static Activity open(Intent intent) throws Exception {
        assertNotNull(intent.getComponent());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets real threads (network, timers) and the main looper run until done holds (ms of wall-clock time). */
    static void waitFor(String what, long ms, BooleanSupplier done) {
        Instant end = Instant.now().plusMillis(ms);
        while (!done.getAsBoolean() && Instant.now().isBefore(end)) {
            LockSupport.parkNanos(20_000_000L); // the host's clock is fake: wait on the wall clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        System.out.println("DEBUG " + what + " interrupted=" + Thread.currentThread().isInterrupted() + " start " + end.minusMillis(ms) + " now " + Instant.now());
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }

    static void waitFor(String what, BooleanSupplier done) {
        waitFor(what, 10_000, done);
    }
}

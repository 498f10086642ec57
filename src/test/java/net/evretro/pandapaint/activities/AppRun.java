package net.evretro.pandapaint.activities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import androidx.core.content.FileProvider;

import net.evretro.pandapaint.Community;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** Test support: starts the app as the host would (launcher, storage granted) and follows the screens it opens. */
final class AppRun {

    private AppRun() {
    }

    /** Starts the launcher activity with storage mounted, grants what it asks for and follows it to MainActivity. */
    static MainActivity startToMain() throws Exception {
        // each test is a new device with new folders: FileProvider must not keep the folders of the one before
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), FlashActivity.class);
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class, launcher).setup().get();
        ShadowActivity.PermissionsRequest[] answered = new ShadowActivity.PermissionsRequest[1];
        Intent[] started = new Intent[1];
        Community.await("MainActivity", () -> {
            ShadowActivity.PermissionsRequest request = shadowOf(flash).getLastRequestedPermission();
            if (request != null && request != answered[0]) {
                answered[0] = request;
                shadowOf(flash.getApplication()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                flash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            if (started[0] == null || started[0].getComponent() == null) { // the permission request's own intent passes
                started[0] = shadowOf(flash).getNextStartedActivity();
            }
            return started[0] != null && started[0].getComponent() != null;
        });
        return (MainActivity) open(started[0]);
    }

    /** The screen that {@code from} started (waiting for it), built and set up; fails if none was started. */
    static Activity next(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        Community.await("a screen started by " + from.getClass().getSimpleName(),
                () -> started[0] != null || (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return open(started[0]);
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
}

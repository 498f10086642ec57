package net.evretro.pandapaint.activities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Map;

import androidx.core.content.FileProvider;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.utils.PermissionUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.permissionGroup1);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), FlashActivity.class);
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class, launcher).setup().get();
        Intent[] started = new Intent[1];
        Community.await("MainActivity", () -> {
            if (started[0] == null) {
                started[0] = shadowOf(flash).getNextStartedActivity();
            }
            return started[0] != null;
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

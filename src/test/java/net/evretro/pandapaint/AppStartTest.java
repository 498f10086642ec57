package net.evretro.pandapaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.activities.FlashActivity;
import net.evretro.pandapaint.activities.MainActivity;
import net.evretro.pandapaint.utils.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start command (README): does the host's part only. Robolectric creates the manifest's application; this starts
 * the launcher activity as a launcher would, grants what it asks for as a user would, follows each
 * screen the app opens by itself, prints it and saves a PNG of it under target/screens/, until MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends Community.BackendTest {

    @Test
    public void startsFromTheLauncherToMainActivity() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with its storage mounted
        // the user grants the storage permissions the start asks for; the groups' hidden names all read "", so this
        // grants every group
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.permissionGroup1);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), FlashActivity.class);
        List<String> reached = new ArrayList<>();
        Activity current = start(FlashActivity.class, launcher, reached);
        for (int step = 0; step < 10 && !(current instanceof MainActivity); step++) {
            Intent next = waitForNextScreen(current);
            if (next == null) {
                break;
            }
            current = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next, reached);
        }
        assertEquals(MainActivity.class.getSimpleName(), reached.get(reached.size() - 1));
    }

    /** Back pressed during the splash's countdown: the splash closes, and no main screen opens when it would have ended. */
    @Test
    public void backDuringTheCountdownOpensNoMainScreen() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.permissionGroup1);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), FlashActivity.class);
        ActivityController<FlashActivity> flash = Robolectric.buildActivity(FlashActivity.class, launcher).setup();
        flash.get().onBackPressed();
        flash.pause().stop().destroy();
        for (int second = 0; second < 5; second++) {
            Thread.sleep(1000); // the countdown runs on a real thread
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertNull(shadowOf(flash.get()).getNextStartedActivity());
    }

    private static <T extends Activity> Activity start(Class<T> type, Intent intent, List<String> reached) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        Activity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        reached.add(type.getSimpleName());
        System.out.println("screen " + reached.size() + ": " + type.getName());
        savePng(activity, reached.size() + "-" + type.getSimpleName());
        return activity;
    }

    private static Intent waitForNextScreen(Activity activity) throws InterruptedException {
        for (int second = 0; second < 15; second++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(1000); // the app's timers run on real threads
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return null;
    }

    private static void savePng(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = 1080, height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

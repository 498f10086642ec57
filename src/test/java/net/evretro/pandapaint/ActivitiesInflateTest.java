/*
 * Creates every activity listed in the manifest under Robolectric, one after another, each from
 * the same starting state. That state comes from running the launcher and main screens once, and
 * its shared preferences are saved and written back before each screen. Each screen runs through
 * setup, pending main-thread work and teardown inside a try, and failures are collected by class
 * name. The test passes only if the failures equal the KNOWN list, reasons included.
 */
package net.evretro.pandapaint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.evretro.pandapaint.activities.FlashActivity;
import net.evretro.pandapaint.activities.MainActivity;
import net.evretro.pandapaint.utils.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Every activity of the manifest is created, resumed and destroyed after the app's start state (launcher and main
 * screen, logged out): its layout inflates with the views and types its class looks up. The screens that can't start
 * for a reason outside the resources are listed with it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesInflateTest extends Community.BackendTest {

    /**
     * Maps each full class name to the reason expected in the failure map; a TreeMap keeps the
     * printed order stable.
     */
    private static final Map<String, String> KNOWN = new TreeMap<>();

    static {
        known("hidden string: Color.parseColor of a hidden colour",
                "activities.CreateDrawIdeaActivity", "activities.DrawIdeaDetailActivity", "activities.ReadAlbumActivity",
                "activities.UserCenterActivity", "activities.WorkDetailActivity");
        known("hidden string: the brush packages' SQL is hidden, so none load", "activities.ChooseBrushActivity");
        known("hidden string: the region list is hidden JSON", "activities.ZoneActivity");
        known("hidden string: the emoji asset folders are hidden, so the emoji panel's tabs never load", "im.ui.ChatActivity");
        known("needs its notice and role extras, both under hidden keys: the role overwrites the notice",
                "activities.NoticeDetailActivity");
        known("needs the PaintVariables extra (started from MainActivity: see HomeMenuTest)", "activities.PaintActivity");
        known("needs the group extra it manages (started from GroupManagerActivity)", "im.ui.group.manager.GroupAdminsActivity");
        known("needs a video path extra, and the host's MediaPlayer a registered data source", "im.ui.VideoActivity");
    }

    /**
     * Names are given relative to the app package, and the package prefix is added here.
     */
    private static void known(String reason, String... activities) {
        for (String activity : activities) {
            KNOWN.put("net.evretro.pandapaint." + activity, reason);
        }
    }

    @Test
    public void everyActivityOfTheManifestSetsUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.permissionGroup1);
        Robolectric.buildActivity(FlashActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        Context app = RuntimeEnvironment.getApplication();
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Taken after the start screens have run and before any other screen changes the
        // preferences.
        Map<String, Map<String, ?>> startPrefs = prefs();
        Map<String, String> failed = new TreeMap<>();
        for (ActivityInfo info : activities) {
            restore(startPrefs);
            ActivityController<? extends Activity> screen =
                    Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class));
            try {
                screen.setup();
                // Runs posted work while still inside the try, so errors from it count against
                // this screen.
                shadowOf(Looper.getMainLooper()).idle();
                screen.pause().stop().destroy();
            } catch (Throwable e) {
                closeQuietly(screen);
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                System.out.println("FAILED " + info.name + "\n" + trace);
                // A listed screen records its listed reason; any other records the exception's
                // text, which then shows up in the assertion's diff.
                failed.put(info.name, KNOWN.getOrDefault(info.name, String.valueOf(e)));
            }
        }
        System.out.println(failed.size() + " of " + activities.length + " failed");
        // Fails on any unexpected failure, and also when a listed screen now starts or fails for a
        // different reason.
        assertEquals(KNOWN, failed);
    }

    /** A screen that failed leaves no window behind that the next screen's layout pass would measure. */
    private static void closeQuietly(ActivityController<? extends Activity> screen) {
        try {
            // A controller can throw again when its activity never finished setup, hence the
            // catch.
            screen.destroy();
        } catch (Throwable ignored) {
            // it failed already; its own fault is the one recorded
        }
    }

    /** The app's preferences, file by file. */
    private static Map<String, Map<String, ?>> prefs() {
        Context app = RuntimeEnvironment.getApplication();
        Map<String, Map<String, ?>> all = new HashMap<>();
        String[] files = new File(app.getDataDir(), "shared_prefs").list();
        // list() returns null when the shared_prefs folder does not exist yet; that is treated as
        // no files.
        for (String file : files == null ? new String[0] : files) {
            // Turns file names such as "x.xml" into the preferences name "x" that
            // getSharedPreferences expects.
            String name = file.replaceAll("\\.xml$", "");
            // Copied into a new HashMap, so the saved start state does not follow later edits.
            all.put(name, new HashMap<>(app.getSharedPreferences(name, Context.MODE_PRIVATE).getAll()));
        }
        return all;
    }

    /**
     * Each screen starts from the start state's preferences: the hidden keys all read as "", so one screen's value
     * would reach the next under another type.
     */
    @SuppressWarnings("unchecked")
    private static void restore(Map<String, Map<String, ?>> start) {
        Context app = RuntimeEnvironment.getApplication();
        // Goes over the files that exist now, so a file created by an earlier screen is cleared,
        // and with no saved entries it stays empty.
        for (String name : prefs().keySet()) {
            SharedPreferences.Editor editor = app.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear();
            for (Map.Entry<String, ?> e : start.getOrDefault(name, new HashMap<>()).entrySet()) {
                Object v = e.getValue();
                // Each value is written back with the setter of its own type; anything else is
                // treated as a String.
                if (v instanceof Boolean) editor.putBoolean(e.getKey(), (Boolean) v);
                else if (v instanceof Integer) editor.putInt(e.getKey(), (Integer) v);
                else if (v instanceof Long) editor.putLong(e.getKey(), (Long) v);
                else if (v instanceof Float) editor.putFloat(e.getKey(), (Float) v);
                else if (v instanceof Set) editor.putStringSet(e.getKey(), (Set<String>) v);
                else editor.putString(e.getKey(), (String) v);
            }
            // commit writes synchronously, so the next screen reads the restored values.
            editor.commit();
        }
    }
}

package net.evretro.pandapaint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.evretro.pandapaint.activities.FlashActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Every activity of the manifest is created, started and resumed after the app's start state (logged out).
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesInflateTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        backend.Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.Backend.stop();
    }

    @Test
    public void everyActivityOfTheManifestSetsUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(FlashActivity.class).setup();
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        Map<String, Map<String, ?>> startPrefs = prefs();
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : activities) {
            restore(startPrefs);
            try {
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup();
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Throwable e) {
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                System.out.println("FAILED " + info.name + "\n" + trace);
                failed.add(info.name);
            }
        }
        System.out.println("failed " + failed.size() + " of " + activities.length + ": " + failed);
        assertEquals(new ArrayList<String>(), failed);
    }

    /** The app's preferences, file by file. */
    private static Map<String, Map<String, ?>> prefs() {
        Context app = RuntimeEnvironment.getApplication();
        Map<String, Map<String, ?>> all = new HashMap<>();
        String[] files = new File(app.getDataDir(), "shared_prefs").list();
        for (String file : files == null ? new String[0] : files) {
            String name = file.replaceAll("\\.xml$", "");
            all.put(name, new HashMap<>(app.getSharedPreferences(name, Context.MODE_PRIVATE).getAll()));
        }
        return all;
    }

    /**
     * Each activity starts from the start state's preferences: the hidden keys all read as "", so one screen's value
     * would reach the next under another type.
     */
    private static void restore(Map<String, Map<String, ?>> start) {
        Context app = RuntimeEnvironment.getApplication();
        for (String name : prefs().keySet()) {
            SharedPreferences.Editor editor = app.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear();
            for (Map.Entry<String, ?> e : start.getOrDefault(name, new HashMap<>()).entrySet()) {
                Object v = e.getValue();
                if (v instanceof Boolean) editor.putBoolean(e.getKey(), (Boolean) v);
                else if (v instanceof Integer) editor.putInt(e.getKey(), (Integer) v);
                else if (v instanceof Long) editor.putLong(e.getKey(), (Long) v);
                else if (v instanceof Float) editor.putFloat(e.getKey(), (Float) v);
                else if (v instanceof Set) editor.putStringSet(e.getKey(), (Set<String>) v);
                else editor.putString(e.getKey(), (String) v);
            }
            editor.commit();
        }
    }
}

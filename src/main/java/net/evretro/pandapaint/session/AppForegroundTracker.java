/*
 * Tracks whether the app is in the foreground by watching every activity's pause and resume. A
 * pause marks the app paused and schedules a check 500 ms later. A resume inside that window
 * cancels the check, so moving between activities never counts as leaving. foregroundShown drops
 * to false only when the check runs while the app is still paused. register must be called with
 * the Application before any of this runs.
 */
package net.evretro.pandapaint.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.BaseActivity;

public class AppForegroundTracker implements Application.ActivityLifecycleCallbacks {

    private static AppForegroundTracker instance = new AppForegroundTracker();

    private static String TAG = AppForegroundTracker.class.getSimpleName();

    /**
     * Built with no looper argument while the class loads, so the delayed check runs on the looper
     * of the thread that loaded it.
     */
    private Handler handler = new Handler();

    /**
     * The single scheduled check, kept so that a later pause or resume can cancel it.
     */
    private Runnable pendingCheck;

    private boolean foregroundShown = false;

    private boolean paused = true;

    private AppForegroundTracker() {
    }

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static AppForegroundTracker getInstance() {
        return instance;
    }

    public boolean hasShownForeground() {
        return foregroundShown;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
        }
        // Example: activity A pauses at 0 ms and B resumes at 200 ms, which removes the check, so
        // foregroundShown stays true; with no resume by 500 ms it becomes false.
        handler.postDelayed(pendingCheck = new Runnable() {
            @Override
            public void run() {
                if (foregroundShown && paused) {
                    foregroundShown = false;
                    Log.i(TAG, StringDecoder.decode(""));
                } else {
                    Log.i(TAG, StringDecoder.decode(""));
                }
            }
        }, 500);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        if (!foregroundShown) {
            foregroundShown = true;
        }
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
        }
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).shouldCheckFangchenmi();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

}

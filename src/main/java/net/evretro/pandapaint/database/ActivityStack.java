/*
 * Tracks the app's live activities through Application lifecycle callbacks once init registers
 * this singleton. Creating an activity pushes it onto a stack and destroying it removes it. Each
 * start records that activity as the current one through a weak reference. Other code asks whether
 * a non-paused BaseActivity exists, fetches the current activity, or finishes every activity on
 * exit after usage time is saved.
 */
package net.evretro.pandapaint.database;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Stack;

import net.evretro.pandapaint.activities.BaseActivity;

public class ActivityStack implements Application.ActivityLifecycleCallbacks {
    public static ActivityStack instance;

    public Stack<Activity> activityStack = null;

    private WeakReference<Activity> currentActivityRef = null;

    /**
     * Double-checked lazy creation; the instance holds no stack until init runs, so init must come
     * before any other call.
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true as soon as one BaseActivity is neither finishing nor flagged as paused by
     * getBasePauseFlag; activities of other types never count.
     */
    public static boolean hasActiveActivity() {
        for (Activity activity : getInstance().activityStack) {
            if (activity instanceof BaseActivity && !activity.isFinishing() && !((BaseActivity) activity).getBasePauseFlag()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Usage time is folded in and written before activities are finished, so the final session is
     * kept.
     */
    public void onAppExit() {
        AppUsedTimeManager manager = AppUsedTimeManager.getInstance();
        manager.updateUsedTime();
        manager.save();
        finishAll();
    }

    public void finishAll() {
        int len = activityStack.size();
        for (int i = 0; i < len; i++) {
            if (null != activityStack.get(i)) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * @return the most recently started activity, or null if it is gone.
     */
    public Activity getCurrentActivity() {
        if (currentActivityRef == null || currentActivityRef.get() == null) {
            return null;
        } else {
            return currentActivityRef.get();
        }
    }

    /**
     * Registers this instance for the application's activity lifecycle callbacks.
     */
    public void init(Application app) {
        activityStack = new Stack<>();
        app.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityStack.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Set on start rather than on resume; the weak reference does not keep a destroyed
        // activity alive.
        currentActivityRef = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityStack.remove(activity);
    }
}

// Stands in for UpdatePlugin (org.lzh.framework.updatepluginlib, with its base, model and util packages; not served):
// asks a URL for the newest version, offers it, downloads and installs it.
// ActivityManager: the application and the activity in front (to show the dialog on).
package org.lzh.framework.updatepluginlib.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class ActivityManager implements Application.ActivityLifecycleCallbacks {
    private static ActivityManager instance;
    private Application application;
    private WeakReference<Activity> top = new WeakReference<>(null);

    public static synchronized ActivityManager get() {
        if (instance == null) {
            instance = new ActivityManager();
            instance.attach(currentApplication());
        }
        return instance;
    }

    /** The running application, as the framework's ActivityThread knows it. */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    private void attach(Application app) {
        if (app != null && application == null) {
            application = app;
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    public Context getApplicationContext() {
        return application;
    }

    public Activity topActivity() {
        Activity a = top.get();
        return a == null || a.isFinishing() ? null : a;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        top = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        top = new WeakReference<>(activity);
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
        if (top.get() == activity) {
            top.clear();
        }
    }
}

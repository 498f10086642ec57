// Stands in for UpdatePlugin (org.lzh.framework.updatepluginlib, whose root the callers name by the shortened package
// OooO0o0.OooO0O0.OooO00o.OooO00o; not served): asks a URL for the newest version, offers it, downloads and installs it.
// util.OooO00o_2 is its ActivityManager: the application and the activity in front (to show the dialog on).
package org.lzh.framework.updatepluginlib.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class OooO00o_2 implements Application.ActivityLifecycleCallbacks {
    private static OooO00o_2 instance;
    private Application application;
    private WeakReference<Activity> top = new WeakReference<>(null);

    public static synchronized OooO00o_2 OooO00o() {
        if (instance == null) {
            instance = new OooO00o_2();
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

    public Context OooO0O0() {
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

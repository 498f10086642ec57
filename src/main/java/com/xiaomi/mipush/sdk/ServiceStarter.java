/*
 * Builds an explicit intent for the XMPushService class inside this app's package, tags it with
 * the app's package name, and posts a ServiceStartTask so the start happens on the job thread.
 */
package com.xiaomi.mipush.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.push.JobScheduler;

/**
 * Starts the app's own push service from the job thread.
 */
class ServiceStarter {
    static void start(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.xiaomi.push.service.XMPushService"));
        intent.putExtra("mipush_app_package", context.getPackageName());
        JobScheduler.getInstance(context).post(new ServiceStartTask(context, intent));
    }
}

/*
 * Runnable that starts a service with a captured intent, so the start can be posted to another
 * thread or handler.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import app.log.api.Logger;

final class ServiceStartTask implements Runnable {
    final Context context;
    final Intent intent;

    ServiceStartTask(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            this.context.startService(this.intent);
        } catch (Exception e) {
            Logger.logInfo(e.getMessage());
        }
    }
}

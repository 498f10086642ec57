/*
 * Content observer that reacts to each change by reading the service's extreme power mode. When
 * the mode is on, it queues a CloseConnectionJob with code 23; when it is off, it asks the service
 * to schedule a reconnect.
 */
package com.xiaomi.push.service;

import android.database.ContentObserver;
import android.os.Handler;

import app.log.api.Logger;

class ExtremePowerObserver extends ContentObserver {
    final XMPushService service;

    ExtremePowerObserver(XMPushService xMPushService, Handler handler) {
        super(handler);
        this.service = xMPushService;
    }

    @Override // android.database.ContentObserver
    public void onChange(boolean z) {
        super.onChange(z);

        // The change flag z plays no part; the current mode is read fresh from the service on
        // every notification.
        boolean extremePowerMode = this.service.isExtremePowerMode();
        Logger.logInfo("ExtremePowerMode:" + extremePowerMode);

        if (extremePowerMode) {
            this.service.executeJob(this.service.new CloseConnectionJob(23, null));
        } else {
            this.service.scheduleConnect(true);
        }
    }
}

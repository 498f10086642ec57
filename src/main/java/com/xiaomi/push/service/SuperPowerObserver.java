/*
 * Content observer that re-reads super power mode on each change and refreshes the service state.
 * It then queues a CloseConnectionJob with code 24 when the mode is on, or schedules a reconnect
 * when it is off.
 */
package com.xiaomi.push.service;

import android.database.ContentObserver;
import android.os.Handler;

import app.log.api.Logger;

class SuperPowerObserver extends ContentObserver {

    final XMPushService service;


    SuperPowerObserver(XMPushService xMPushService, Handler handler) {
        super(handler);
        this.service = xMPushService;
    }

    @Override // android.database.ContentObserver
    public void onChange(boolean z) {
        super.onChange(z);

        boolean superPowerMode = this.service.isSuperPowerMode();
        Logger.logInfo("SuperPowerMode:" + superPowerMode);


        // Unlike ExtremePowerObserver, this one updates the service state before acting on the
        // mode.
        this.service.updateServiceState();

        if (superPowerMode) {
            this.service.executeJob(this.service.new CloseConnectionJob(24, null));
        } else {
            this.service.scheduleConnect(true);
        }
    }
}

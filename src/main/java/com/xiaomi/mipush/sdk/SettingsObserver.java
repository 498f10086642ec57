/*
 * Observes a settings change for the push switch on behalf of PushServiceManager and stores the
 * current switch value in its pushSwitchCache.
 */
package com.xiaomi.mipush.sdk;

import android.database.ContentObserver;
import android.os.Handler;

import com.xiaomi.push.service.PushSwitchSettings;

import com.xiaomi.push.NetworkUtils;

class SettingsObserver extends ContentObserver {
    final PushServiceManager owner;

    SettingsObserver(PushServiceManager pushServiceManager, Handler handler) {
        super(handler);
        this.owner = pushServiceManager;
    }

    @Override
    public void onChange(boolean selfChange) {
        PushServiceManager pushServiceManager = this.owner;
        pushServiceManager.pushSwitchCache = PushSwitchSettings.getInstance(pushServiceManager.context).getSwitchValue();
        // With a non-zero switch the observer unregisters itself, and pending intents are sent
        // only if the network is connected. With zero it stays registered and waits for the next
        // change.
        if (this.owner.pushSwitchCache.intValue() != 0) {
            this.owner.context.getContentResolver().unregisterContentObserver(this);
            if (NetworkUtils.isConnected(this.owner.context)) {
                this.owner.sendPendingIntent();
            }
        }
    }
}

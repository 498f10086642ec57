/*
 * ServiceConnection that stores the bound IAlixPay interface in the holder and wakes one thread
 * waiting on the holder's lock; disconnect clears the field.
 */
package com.alipay.sdk.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

final class AlixServiceConnection implements ServiceConnection {
    final /* synthetic */ PayServiceHolder outer;

    AlixServiceConnection(PayServiceHolder payServiceHolder) {
        this.outer = payServiceHolder;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        synchronized (this.outer.lock) {
            this.outer.service = IAlixPay.Stub.asInterface(iBinder);
            // notify must run inside the synchronized block, since it needs the lock's monitor and
            // otherwise throws IllegalMonitorStateException.
            this.outer.lock.notify();
        }
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        this.outer.service = null;
    }
}

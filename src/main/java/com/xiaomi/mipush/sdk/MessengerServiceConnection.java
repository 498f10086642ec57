/*
 * Receives the bind callbacks for the push service and works directly on PushServiceManager's
 * shared fields. On connect it wraps the binder in a Messenger, clears the binding flag and sends
 * every message queued while unbound, in list order. On disconnect it drops the Messenger so later
 * sends are queued again.
 */
package com.xiaomi.mipush.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.log.api.Logger;

class MessengerServiceConnection implements ServiceConnection {
    final PushServiceManager pushServiceManager;

    MessengerServiceConnection(PushServiceManager instance) {
        this.pushServiceManager = instance;
    }

    @Override
    public void onServiceConnected(ComponentName component, IBinder binder) {
        // Locks the manager so that messages cannot be added to the queue while it is being
        // flushed.
        synchronized (pushServiceManager) {
            pushServiceManager.serviceMessenger = new Messenger(binder);
            pushServiceManager.binding = false;

            // Flush the messages queued while the service was not bound
            for (Message msg : pushServiceManager.pendingServiceMessages) {
                try {
                    pushServiceManager.serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    Logger.logException(e);
                }
            }

            // The queue is cleared even if some sends failed, so those messages are dropped rather
            // than retried.
            pushServiceManager.pendingServiceMessages.clear();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName component) {
        // Unlike connect, these writes are made without holding the manager's lock.
        pushServiceManager.serviceMessenger = null;
        pushServiceManager.binding = false;
    }
}

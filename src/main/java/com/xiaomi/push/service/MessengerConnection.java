/*
 * Binds a MessengerClient to its remote service. When the binding completes, it wraps the binder
 * in a Messenger, clears the client's binding flag and sends every message that was queued in
 * pendingMessages while unbound. On disconnect it drops the Messenger and clears the flag.
 */
package com.xiaomi.push.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Iterator;

import app.log.api.Logger;

class MessengerConnection implements ServiceConnection {

    final MessengerClient owner;

    MessengerConnection(MessengerClient client) {
        this.owner = client;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        // Holds the client's monitor so the Messenger, the flag and the queue change together for
        // any code that also locks the client.
        synchronized (this.owner) {
            this.owner.messenger = new Messenger(binder);
            this.owner.binding = false;
            // 发送连接前缓存的消息
            Iterator iterator = this.owner.pendingMessages.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    // The queue is cleared only after every queued message was tried; a message
                    // whose send throws RemoteException is logged and still dropped.
                    this.owner.pendingMessages.clear();
                    return;
                }
                Message msg = (Message) iterator.next();
                try {
                    this.owner.messenger.send(msg);
                } catch (RemoteException e) {
                    Logger.logException(e);
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Unlike onServiceConnected, this runs without the client's monitor.
        this.owner.messenger = null;
        this.owner.binding = false;
    }
}

package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Wraps PushMessageHandler.startHandling so it can be posted elsewhere.
 */
final class MessageHandleStartTask implements Runnable {
    final Context context;

    MessageHandleStartTask(Context context) {
        this.context = context;
    }

    @Override // java.lang.Runnable
    public void run() {
        PushMessageHandler.startHandling(this.context);
    }
}

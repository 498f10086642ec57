/*
 * Runnable that defers PushMessageHandler.processIntent for a captured context and intent, so the
 * processing happens on whichever thread or handler runs it.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

final class MessageDispatchTask implements Runnable {
    final Context context;
    final Intent intent;

    MessageDispatchTask(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override // java.lang.Runnable
    public void run() {
        PushMessageHandler.processIntent(this.context, this.intent);
    }
}

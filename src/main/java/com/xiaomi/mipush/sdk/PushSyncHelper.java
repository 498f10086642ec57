package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * At registration, sends the register intent held back while offline or switched off.
 */
class PushSyncHelper {
    static void syncOnStart(Context context) {
        PushServiceManager.getInstance(context).sendPendingIntentIfAny();
    }
}

package com.xiaomi.push.service.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.PushServiceManager;
import com.xiaomi.push.ContextHolder;
import com.xiaomi.push.NetworkUtils;

/**
 * When the network comes back, sends the register intent held while offline.
 */
public class NetworkStatusReceiver extends BroadcastReceiver {
    private static volatile boolean connected = true;

    public NetworkStatusReceiver(Object unused) {
    }

    public static boolean isNetworkConnected() {
        Context context = ContextHolder.getContext();
        if (context != null) {
            connected = NetworkUtils.isNetworkAvailable(context);
        }
        return connected;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        connected = NetworkUtils.isNetworkAvailable(context);
        if (connected) {
            PushServiceManager.getInstance(context).sendPendingIntentIfAny();
        }
    }
}

/*
 * Reports the active network type and logs traffic records.
 */
package com.xiaomi.push;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.log.api.Logger;

/**
 * Traffic accounting of the connection.
 */
public class ConnectionStats {
    /**
     * 0 mobile, 1 wifi, -1 none or unknown.
     */
    public static int getNetworkType(Context context) {
        // Any exception while querying connectivity reads as -1.
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // A network that exists but is not connected also gives -1.
            if (info == null || !info.isConnected()) {
                return -1;
            }
            // Every connected type other than wifi counts as mobile, so ethernet, for example,
            // gives 0.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Only writes a debug line with the stat id, byte count and direction.
     */
    public static void recordTraffic(Context context, String statId, long bytes, boolean received, boolean ok, long time) {
        Logger.logDebug("traffic " + statId + " " + bytes + (received ? " in" : " out"));
    }
}

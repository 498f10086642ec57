// Stands in for RxTools' RxNetTool (com.vondear.rxtools, not served; members whose library name isn't known here have
// plain names for what they do): whether a network is up, and the type of the active one
// (ConnectivityManager.TYPE_*, -1 for none).
package com.vondear.rxtools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class RxNetTool {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static int getNetworkType(Context context, boolean includeConnecting) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !(info.isConnected() || (includeConnecting && info.isConnectedOrConnecting()))) {
            return -1;
        }
        return info.getType();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}

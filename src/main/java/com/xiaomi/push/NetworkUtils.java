/*
 * Answers connectivity questions from the active network that ConnectivityManager reports, and
 * fetches a URL's body as text. Every check goes through active(), which yields null when the
 * service is missing or the lookup throws, so each check answers "not connected" instead of
 * failing. isConnected, isNetworkConnected and isCurrentNetwork all return exactly what
 * isNetworkAvailable returns. httpGet stands apart from the checks and does not consult them
 * before connecting.
 */
package com.xiaomi.push;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {
    /**
     * Any exception from the lookup becomes null, which callers treat the same as having no active
     * network.
     */
    private static NetworkInfo active(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = active(context);
        // Being connected is not enough: the type must be WIFI, so a connected mobile network
        // gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * "WIFI", the mobile subtype name, or "" without network.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = active(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Any connected network that is not WiFi returns its subtype name instead of a fixed
        // label, so the result is not limited to "WIFI" and "".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getSubtypeName();
    }

    /**
     * True when the network is still the one a connection was made on (any connected network).
     */
    public static boolean isCurrentNetwork(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * Reads the whole response body with a 10 s connect timeout and a 15 s read timeout and
     * decodes it as UTF-8; the context argument is not used. An error status makes getInputStream
     * throw, and the finally block disconnects in every case, including that one.
     */
    public static String httpGet(Context context, URL url) throws java.io.IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // The loop ends when read returns -1 at end of stream; each chunk of up to 4096 bytes
            // is appended as it arrives.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}

package com.alipay.sdk.app.stat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

/**
 * The fields of one cashier statistics record, and the info and error entries logged while it is
 * open, collected in extra.
 */
final class StatSender {
    String appId;
    String lastRecord;
    String apdid = "-";
    String tid = "-";
    String utdid = "-";
    String platform = "android";
    String osVersion;
    String sdkVersion = "15.8.12";
    String network;
    String extra = "";

    StatSender(Context context) {
        appId = formatField(context.getPackageName());
        osVersion = formatField(Build.VERSION.RELEASE);
        network = "";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            network = formatField(info.getTypeName());
        }
    }

    /**
     * "-" for empty text; otherwise the text without the record's separators [ ] ( ) and commas.
     */
    static String formatField(String value) {
        if (TextUtils.isEmpty(value)) {
            return "-";
        }
        return value.replaceAll("[\\[\\](),]", "");
    }

    private void add(String entry) {
        extra = extra.length() == 0 ? entry : extra + "^" + entry;
    }

    void info(String category, String name, String value) {
        add(formatField(category) + "," + formatField(name) + "," + formatField(value));
    }

    void error(String category, String name, Throwable error) {
        add(formatField(category) + "," + formatField(name) + "," + formatField(String.valueOf(error)));
    }
}

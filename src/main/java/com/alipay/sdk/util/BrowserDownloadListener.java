/*
 * WebView download listener that passes each download URL to an app handling a VIEW intent,
 * ignoring the other arguments.
 */
package com.alipay.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

final class BrowserDownloadListener implements DownloadListener {
    final /* synthetic */ Context context;

    BrowserDownloadListener(Context context) {
        this.context = context;
    }

    public final void onDownloadStart(String str, String str2, String str3, String str4, long j) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
            // The new-task flag lets startActivity work from a non-Activity context; any failure,
            // such as no matching app, is swallowed and the download is dropped.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        } catch (Throwable th) {
        }
    }
}

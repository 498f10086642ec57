package com.alipay.sdk.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web client of the H5 cashier. A certificate error asks the user once: going on is remembered,
 * leaving cancels the payment and closes the page.
 */
class WebPayClient extends WebViewClient {
    final Activity activity;
    boolean sslAccepted;

    WebPayClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (sslAccepted) {
            handler.proceed();
            return;
        }
        WebPayOwner owner = new WebPayOwner(this, handler);
        new AlertDialog.Builder(activity)
                .setTitle(android.R.string.dialog_alert_title)
                .setPositiveButton(android.R.string.ok, new ProceedClickListener(owner))
                .setNegativeButton(android.R.string.cancel, new CancelClickListener(owner))
                .setCancelable(false)
                .show();
    }
}

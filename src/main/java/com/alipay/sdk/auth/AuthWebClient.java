package com.alipay.sdk.auth;

import android.app.AlertDialog;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web client of the sign-in page. A certificate error asks the user once: going on is remembered,
 * leaving answers the redirect URL with result code 150 and closes the page.
 */
class AuthWebClient extends WebViewClient {
    final AuthActivity activity;

    AuthWebClient(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (activity.sslProceeded) {
            handler.proceed();
            return;
        }
        AuthDialogHolder holder = new AuthDialogHolder(this, handler);
        new AlertDialog.Builder(activity)
                .setTitle(android.R.string.dialog_alert_title)
                .setPositiveButton(android.R.string.ok, new ProceedClickListener(holder))
                .setNegativeButton(android.R.string.cancel, new CancelClickListener(holder))
                .setCancelable(false)
                .show();
    }
}

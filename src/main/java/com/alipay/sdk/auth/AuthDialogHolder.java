package com.alipay.sdk.auth;

import android.webkit.SslErrorHandler;

/**
 * One certificate warning of the sign-in page: its client and the handler that proceeds or
 * cancels the load.
 */
final class AuthDialogHolder {
    final AuthWebClient webClient;
    final SslErrorHandler handler;

    AuthDialogHolder(AuthWebClient webClient, SslErrorHandler handler) {
        this.webClient = webClient;
        this.handler = handler;
    }
}

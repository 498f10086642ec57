package com.alipay.sdk.app;

import android.webkit.SslErrorHandler;

/**
 * One certificate warning of the H5 cashier: the page's client and the handler that proceeds or
 * cancels the load.
 */
final class WebPayOwner {
    final WebPayClient host;
    final SslErrorHandler sslHandler;

    WebPayOwner(WebPayClient host, SslErrorHandler sslHandler) {
        this.host = host;
        this.sslHandler = sslHandler;
    }
}

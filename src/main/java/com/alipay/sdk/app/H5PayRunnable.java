/*
 * Runs the H5 payment for the URL and loading flag, then hands the result to the callback on the
 * same thread that ran the payment.
 */
package com.alipay.sdk.app;

import com.alipay.sdk.util.PayResult;

final class H5PayRunnable implements Runnable {
    final PayTask task;
    final H5PayCallback callback;
    final String url;
    final boolean loading;

    H5PayRunnable(PayTask task, String url, boolean loading,
            H5PayCallback callback) {
        this.task = task;
        this.url = url;
        this.loading = loading;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PayResult result = this.task.h5Pay(this.url, this.loading);
        this.callback.onPayResult(result);
    }
}

/*
 * Routes a cancel signal from PayHelper to the PayTask that owns the payment, which then cancels
 * it.
 */
package com.alipay.sdk.app;

import com.alipay.sdk.util.PayHelper.CancelCallback;

final class PayTaskCallback implements CancelCallback {
    final PayTask task;

    PayTaskCallback(PayTask payTask) {
        this.task = payTask;
    }

    @Override // com.alipay.sdk.util.PayHelper.CancelCallback
    public final void onCancel() {
        this.task.cancelPay();
    }
}

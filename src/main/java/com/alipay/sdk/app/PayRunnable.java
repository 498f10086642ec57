/*
 * Starts the payment flow on whichever thread runs this task.
 */
package com.alipay.sdk.app;

final class PayRunnable implements Runnable {
    final PayFlow flow;

    PayRunnable(PayFlow payFlow) {
        this.flow = payFlow;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.flow.startPay();
    }
}

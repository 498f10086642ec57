package com.alipay.sdk.app;

/**
 * One payment of an order. Alipay and its server can't be had here, so the payment ends as the
 * cashier ends when the user leaves it: cancelled, unpaid; only a test's PayTask.setTestPaid(true)
 * makes it succeed.
 */
final class PayFlow {
    private final PayTask task;
    private final String orderInfo;
    String result;

    PayFlow(PayTask task, String orderInfo) {
        this.task = task;
        this.orderInfo = orderInfo;
    }

    void startPay() {
        if (PayTask.testPaid && !task.cancelled) {
            ResultStatus status = ResultStatus.SUCCEEDED;
            result = PayResults.formatResult(status.code, status.memo, orderInfo);
        } else {
            result = PayResults.getCancelledResult();
        }
        PayResults.lastResult = result;
    }
}

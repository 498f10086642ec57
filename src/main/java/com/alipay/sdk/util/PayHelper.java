package com.alipay.sdk.util;

public final class PayHelper {

    /**
     * Told when the user leaves a payment.
     */
    public interface CancelCallback {
        void onCancel();
    }
}

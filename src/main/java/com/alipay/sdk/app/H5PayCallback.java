/*
 * Receives the PayResult of one H5 cashier payment.
 */
package com.alipay.sdk.app;

import com.alipay.sdk.util.PayResult;

public interface H5PayCallback {
    void onPayResult(PayResult result);
}

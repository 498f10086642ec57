package com.alipay.sdk.util;

import com.alipay.android.app.IAlixPay;

/**
 * The Alipay app's pay service once bound; binders wait on lock until it connects.
 */
final class PayServiceHolder {
    final Object lock = new Object();
    IAlixPay service;
}

package com.alipay.sdk.util;

/**
 * The answer of an H5 cashier payment: its result code and the page to return to.
 */
public class PayResult {
    public String resultCode;
    public String returnUrl;
}

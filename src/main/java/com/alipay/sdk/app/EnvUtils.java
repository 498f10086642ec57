package com.alipay.sdk.app;

/**
 * Whether the SDK talks to Alipay's sandbox gateway; the app never asks for it.
 */
public class EnvUtils {
    public static boolean isSandbox() {
        return false;
    }
}

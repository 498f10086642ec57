package com.alipay.sdk.app;

/**
 * Whether the SDK talks to Alipay's sandbox gateway; off unless set.
 */
public class EnvUtils {
    private static volatile boolean sandbox;

    public static void setSandbox(boolean value) {
        sandbox = value;
    }

    public static boolean isSandbox() {
        return sandbox;
    }
}

package com.xiaomi.mipush.sdk;

/**
 * Told of the result of registerApp when the app passes one; the default does nothing.
 */
public class PushRegisterCallback {
    public void onResult(long resultCode, String reason, String regId) {
    }
}

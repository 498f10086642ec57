package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Which assembled vendor channels this app carries, and the callback registerApp was given.
 */
class PushChannelConfig {
    private static PushChannelConfig instance;
    private final Context context;
    private PushRegisterCallback registerCallback;

    private PushChannelConfig(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static synchronized PushChannelConfig getInstance(Context context) {
        if (instance == null) {
            instance = new PushChannelConfig(context);
        }
        return instance;
    }

    /**
     * A channel is on when its manager class is in the app.
     */
    boolean isChannelEnabled(AssemblePushChannel channel) {
        return PushManagerLoader.getPushManager(context, channel) != null;
    }

    void setRegisterCallback(PushRegisterCallback callback) {
        this.registerCallback = callback;
    }

    PushRegisterCallback getRegisterCallback() {
        return registerCallback;
    }
}

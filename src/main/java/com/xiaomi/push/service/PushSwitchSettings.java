/*
 * Reads the system's push switch as an integer and gives the switch's settings URI, so callers can
 * observe the setting for changes; one shared instance holds the context it reads through.
 */
package com.xiaomi.push.service;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

/**
 * The system's push switch (Settings.Global "mipush_switch"): 0 off, else on; on when unset.
 */
public class PushSwitchSettings {
    private static PushSwitchSettings instance;
    private final Context context;

    private PushSwitchSettings(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold an
        // activity or service alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static synchronized PushSwitchSettings getInstance(Context context) {
        if (instance == null) {
            instance = new PushSwitchSettings(context);
        }
        return instance;
    }

    public Integer getSwitchValue() {
        return Settings.Global.getInt(context.getContentResolver(), "mipush_switch", 1);
    }

    public Uri getSwitchUri() {
        return Settings.Global.getUriFor("mipush_switch");
    }
}

package com.xiaomi.push.service;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * The system's notification settings that push notifications follow.
 */
public class SettingsHelper {
    /**
     * Whether the system draws its own header (app name, title) over custom notification layouts:
     * Settings.System "mipush_notification_header" 1; off when unset.
     */
    public static boolean isHeaderEnabled(ContentResolver resolver) {
        return Settings.System.getInt(resolver, "mipush_notification_header", 0) == 1;
    }
}

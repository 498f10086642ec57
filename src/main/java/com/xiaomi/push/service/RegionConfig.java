package com.xiaomi.push.service;

import android.content.Context;

import com.xiaomi.mipush.sdk.ClientConfigStore;

import java.util.Locale;

/**
 * The region the app was registered in (from the registration answer, "" before it) and the
 * device's country code.
 */
public class RegionConfig {
    private static RegionConfig instance;
    private final Context context;

    private RegionConfig(Context context) {
        this.context = context;
    }

    public static synchronized RegionConfig getInstance(Context context) {
        if (instance == null) {
            instance = new RegionConfig(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public String getRegion() {
        return ClientConfigStore.getPreferences(context).getString("appRegion", "");
    }

    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}

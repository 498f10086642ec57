/*
 * Reads and writes single values in named shared preference files opened in multi-process mode,
 * through one instance holding the Context from its first getInstance call. Methods are
 * synchronized, which serializes calls within this process only; reads fall back to the default,
 * while writes commit synchronously and let errors propagate.
 */
package com.xiaomi.push;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    private static volatile PrefsStore instance;
    private Context context;

    public static PrefsStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PrefsStore.class) {
                if (instance == null) {
                    instance = new PrefsStore(context);
                }
            }
        }
        return instance;
    }

    private PrefsStore(Context context) {
        this.context = context;
    }

    public synchronized long getLong(String prefsName, String key, long defaultValue) {
        try {
            // Any read error yields defaultValue.
            return this.context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS).getLong(key, defaultValue);
        } catch (Throwable th) {
            return defaultValue;
        }
    }

    public synchronized String getString(String prefsName, String key, String defaultValue) {
        try {
            // Mode 4 is Context.MODE_MULTI_PROCESS, the same mode getLong names.
            return this.context.getSharedPreferences(prefsName, 4).getString(key, defaultValue);
        } catch (Throwable th) {
            return defaultValue;
        }
    }

    public synchronized void putLong(String prefsName, String key, long value) {
        SharedPreferences.Editor edit = this.context.getSharedPreferences(prefsName, 4).edit();
        edit.putLong(key, value);
        // commit writes synchronously, blocking the caller until done.
        edit.commit();
    }

    public synchronized void putString(String prefsName, String key, String value) {
        SharedPreferences.Editor edit = this.context.getSharedPreferences(prefsName, 4).edit();
        edit.putString(key, value);
        edit.commit();
    }
}

/*
 * Keeps one int in a private preferences file under a key decoded in the constructor. getInstance
 * uses double-checked locking on the volatile field, so concurrent first callers build only one
 * shared instance. The Context from that first call is the one kept, and later contexts are
 * ignored.
 */
package net.evretro.pandapaint.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import net.evretro.pandapaint.StringDecoder;

public class SettingsStore {

    private static volatile SettingsStore instance;
    private final SharedPreferences prefs;
    private final String key;

    public SettingsStore(Context context) {
        StringDecoder.decode("");
        this.key = StringDecoder.decode("");
        StringDecoder.decode("");
        Locale locale = Locale.ENGLISH;
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = context.getSharedPreferences(StringDecoder.decode(""), 0);
    }

    public static SettingsStore getInstance(Context context) {
        if (instance == null) {
            synchronized (SettingsStore.class) {
                if (instance == null) {
                    instance = new SettingsStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns 0 when nothing has been stored.
     */
    public int getStoredInt() {
        return prefs.getInt(this.key, 0);
    }

    /**
     * apply() updates the value in memory at once and writes to disk asynchronously, unlike
     * PrefsHelper's commit().
     */
    public void setStoredInt(int value) {
        prefs.edit().putInt(this.key, value).apply();
    }
}

/*
 * Reads and writes one boolean in a private preferences file named by the caller. putBoolean uses
 * apply(), which updates memory at once and writes to disk in the background. getBoolean returns
 * true for a key that was never written.
 */
package net.evretro.pandapaint.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

    public static void putBoolean(Context context, String prefsName, String prefKey, boolean prefValue) {
        SharedPreferences mPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putBoolean(prefKey, prefValue);
        mEditor.apply();
    }

    public static boolean getBoolean(Context context, String prefsName, String prefKey) {
        SharedPreferences mPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return mPreferences.getBoolean(prefKey, true);
    }
}

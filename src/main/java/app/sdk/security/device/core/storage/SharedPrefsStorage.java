/*
 * Reads and writes string values in a named, private SharedPreferences file of the given context.
 */
package app.sdk.security.device.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public final class SharedPrefsStorage {

    public static String getString(Context context, String prefsName, String key, String defaultValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putAll(Context context, String prefsName, Map<String, String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        // All entries go into one editor, so they are written together by the single commit below.
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // commit writes synchronously, so the call blocks until the values are stored.
        editor.commit();
    }
}

/*
 * Saves the editor's changes with apply, which returns at once and writes to disk in the
 * background.
 */
package com.xiaomi.push;

import android.content.SharedPreferences;

public class PreferenceCommitUtils {
    public static void commit(SharedPreferences.Editor editor) {
        editor.apply();
    }
}

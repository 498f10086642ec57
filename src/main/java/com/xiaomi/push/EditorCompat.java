/*
 * Commits editor changes asynchronously through apply instead of commit.
 */
package com.xiaomi.push;

import android.content.SharedPreferences;

public class EditorCompat {
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}

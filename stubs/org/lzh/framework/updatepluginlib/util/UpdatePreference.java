// Stands in for UpdatePlugin (org.lzh.framework.updatepluginlib, with its base, model and util packages; not served):
// asks a URL for the newest version, offers it, downloads and installs it.
// UpdatePreference: the version codes the user chose to ignore.
package org.lzh.framework.updatepluginlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class UpdatePreference {
    private static final String PREFS = "update_preference";
    private static final String KEY_IGNORED = "ignored_versions";

    private static SharedPreferences prefs() {
        return ActivityManager.get().getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static Set<String> getIgnoreVersions() {
        return new HashSet<>(prefs().getStringSet(KEY_IGNORED, new HashSet<>()));
    }

    public static void saveIgnoreVersion(int versionCode) {
        Set<String> ignored = getIgnoreVersions();
        ignored.add(String.valueOf(versionCode));
        prefs().edit().putStringSet(KEY_IGNORED, ignored).apply();
    }
}

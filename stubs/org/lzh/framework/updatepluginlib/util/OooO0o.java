// Stands in for UpdatePlugin (org.lzh.framework.updatepluginlib, whose root the callers name by the shortened package
// OooO0o0.OooO0O0.OooO00o.OooO00o; not served): asks a URL for the newest version, offers it, downloads and installs it.
// util.OooO0o is its UpdatePreference: the version codes the user chose to ignore.
package org.lzh.framework.updatepluginlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class OooO0o {
    private static final String PREFS = "update_preference";
    private static final String KEY_IGNORED = "ignored_versions";

    private static SharedPreferences prefs() {
        return OooO00o_2.OooO00o().OooO0O0().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static Set<String> OooO00o() {
        return new HashSet<>(prefs().getStringSet(KEY_IGNORED, new HashSet<>()));
    }

    public static void OooO0OO(int versionCode) {
        Set<String> ignored = OooO00o();
        ignored.add(String.valueOf(versionCode));
        prefs().edit().putStringSet(KEY_IGNORED, ignored).apply();
    }
}

// Stands in for PlayerBase (com.kk.taurus.playerbase, not served): video playback on the host's MediaPlayer.
// OooO0OO_2 is its PlayerLibrary: keeps the application context.
package com.kk.taurus.playerbase.OooO0O0;

import android.content.Context;

public class OooO0OO_2 {
    private static Context appContext;

    public static void OooO00o(Context context) {
        appContext = context.getApplicationContext();
    }
}

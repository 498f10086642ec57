// Stands in for PlayerBase (com.kk.taurus.playerbase, not served): video playback on the host's MediaPlayer.
// OooO0OO_2 is its PlayerLibrary: the host's MediaPlayer needs no set-up.
package com.kk.taurus.playerbase.OooO0O0;

import android.content.Context;

public class OooO0OO_2 {
    public static void OooO00o(Context context) {
    }
}

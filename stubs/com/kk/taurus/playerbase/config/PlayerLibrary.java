// Stands in for PlayerBase (com.kk.taurus.playerbase, not served): video playback on the host's MediaPlayer.
// PlayerLibrary: the host's MediaPlayer needs no set-up.
package com.kk.taurus.playerbase.config;

import android.content.Context;

public class PlayerLibrary {
    public static void init(Context context) {
    }
}

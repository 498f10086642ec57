// Stands in for PlayerBase (com.kk.taurus.playerbase, not served): video playback on the host's MediaPlayer.
// OnPlayerEventListener: the player's events, by code.
package com.kk.taurus.playerbase.event;

import android.os.Bundle;

public interface OnPlayerEventListener {
    /** The first video frame is shown. */
    int PLAYER_EVENT_ON_VIDEO_RENDER_START = -99015;
    /** Playback reached the end. */
    int PLAYER_EVENT_ON_PLAY_COMPLETE = -99016;

    void onPlayerEvent(int eventCode, Bundle bundle);
}

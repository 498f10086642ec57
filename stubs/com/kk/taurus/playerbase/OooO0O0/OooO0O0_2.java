// Stands in for PlayerBase (com.kk.taurus.playerbase, not served): video playback on the host's MediaPlayer.
// OooO0O0_2 is its PlayerConfig: whether the player resumes a stream when the network comes back, and whether it
// remembers where each source was left off.
package com.kk.taurus.playerbase.OooO0O0;

public class OooO0O0_2 {
    private static boolean networkEvents;
    private static boolean playRecord;

    public static void OooO(boolean useDefaultNetworkEventProducer) {
        networkEvents = useDefaultNetworkEventProducer;
    }

    public static void OooO0oO(boolean open) {
        playRecord = open;
    }

    public static boolean isNetworkEventsOn() {
        return networkEvents;
    }

    public static boolean isPlayRecordOpen() {
        return playRecord;
    }
}

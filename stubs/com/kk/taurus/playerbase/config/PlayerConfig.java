// Stands in for PlayerBase (com.kk.taurus.playerbase, not served): video playback on the host's MediaPlayer.
// PlayerConfig: whether the player resumes a stream when the network comes back, and whether it
// remembers where each source was left off.
package com.kk.taurus.playerbase.config;

public class PlayerConfig {
    private static boolean networkEvents;
    private static boolean playRecord;

    public static void setUseDefaultNetworkEventProducer(boolean useDefaultNetworkEventProducer) {
        networkEvents = useDefaultNetworkEventProducer;
    }

    public static void playRecord(boolean open) {
        playRecord = open;
    }

    public static boolean isNetworkEventsOn() {
        return networkEvents;
    }

    public static boolean isPlayRecordOpen() {
        return playRecord;
    }
}

// Stands in for PlayerBase (com.kk.taurus.playerbase, not served): video playback on the host's MediaPlayer.
// PlayRecordManager: remembers where each source was left off (the most recent ones, up to a count).
package com.kk.taurus.playerbase.record;

import java.util.LinkedHashMap;
import java.util.Map;

public class PlayRecordManager {
    private static RecordConfig config = new RecordConfig.Builder().build();
    private static final LinkedHashMap<String, Integer> records = new LinkedHashMap<String, Integer>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Integer> eldest) {
            return size() > config.maxRecordCount;
        }
    };

    public static void setRecordConfig(RecordConfig recordConfig) {
        config = recordConfig;
    }

    public static synchronized void record(String key, int positionMs) {
        records.put(key, positionMs);
    }

    public static synchronized int get(String key) {
        Integer v = records.get(key);
        return v == null ? 0 : v;
    }

    public static synchronized void reset(String key) {
        records.remove(key);
    }

    /** The record config. */
    public static class RecordConfig {
        final int maxRecordCount;

        RecordConfig(int maxRecordCount) {
            this.maxRecordCount = maxRecordCount;
        }

        public static class Builder {
            private int maxRecordCount = 200;

            public Builder setMaxRecordCount(int maxRecordCount) {
                this.maxRecordCount = maxRecordCount;
                return this;
            }

            public RecordConfig build() {
                return new RecordConfig(maxRecordCount);
            }
        }
    }
}

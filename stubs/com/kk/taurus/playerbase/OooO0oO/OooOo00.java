// Stands in for PlayerBase (com.kk.taurus.playerbase, not served): video playback on the host's MediaPlayer.
// OooOo00 is its PlayRecordManager: remembers where each source was left off (the most recent ones, up to a count).
package com.kk.taurus.playerbase.OooO0oO;

import java.util.LinkedHashMap;
import java.util.Map;

public class OooOo00 {
    private static OooO00o_2 config = new OooO00o_2.OooO00o_3().OooO00o();
    private static final LinkedHashMap<String, Integer> records = new LinkedHashMap<String, Integer>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Integer> eldest) {
            return size() > config.maxRecordCount;
        }
    };

    public static void OooO0o0(OooO00o_2 recordConfig) {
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
    public static class OooO00o_2 {
        final int maxRecordCount;

        OooO00o_2(int maxRecordCount) {
            this.maxRecordCount = maxRecordCount;
        }

        public static class OooO00o_3 {
            private int maxRecordCount = 200;

            public OooO00o_3 OooO0O0(int maxRecordCount) {
                this.maxRecordCount = maxRecordCount;
                return this;
            }

            public OooO00o_2 OooO00o() {
                return new OooO00o_2(maxRecordCount);
            }
        }
    }
}

// Stands in for the QQ open SDK's log helpers (com.tencent.open.a, not served): level masks and external storage.
package com.tencent.open.a;

import android.os.Environment;
import android.os.StatFs;

public final class d {

    public static final class a {
        /** Whether the level is in the mask. */
        public static boolean a(int mask, int level) {
            return (mask & level) == level;
        }
    }

    public static final class b {
        /** External storage if mounted, else null. */
        public static c b() {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return null;
            }
            try {
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                return new c(stat.getAvailableBytes());
            } catch (Throwable t) {
                return null;
            }
        }
    }

    public static final class c {
        private final long available;

        c(long available) {
            this.available = available;
        }

        /** Free bytes. */
        public long c() {
            return available;
        }
    }
}

/*
 * Holds tiny-data values in one process-wide map until registration; the singleton Holder guards
 * each put and remove with its own lock.
 */
package com.xiaomi.mipush.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Tiny-data values waiting for registration, by key.
 */
class TinyDataHelper {
    static class Holder {
        private static final Holder INSTANCE = new Holder();
        private final Map<String, Object> pending = new HashMap<>();

        static Holder getInstance() {
            return INSTANCE;
        }

        /**
         * A second put for the same key replaces the earlier value.
         */
        synchronized void put(String key, Object value) {
            pending.put(key, value);
        }

        synchronized Object remove(String key) {
            return pending.remove(key);
        }
    }
}

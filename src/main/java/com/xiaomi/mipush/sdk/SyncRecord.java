package com.xiaomi.mipush.sdk;

/**
 * A pending sync key and its attempt count; equal when the keys are.
 */
class SyncRecord {
    String key;
    int count;

    @Override
    public boolean equals(Object o) {
        return o instanceof SyncRecord && android.text.TextUtils.equals(key, ((SyncRecord) o).key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }
}

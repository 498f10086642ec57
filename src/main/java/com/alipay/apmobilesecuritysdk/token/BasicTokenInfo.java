/*
 * Immutable holder of a device token's apdid, hash and timestamp, set once in the constructor and
 * read through getters; FullTokenInfo extends it.
 */
package com.alipay.apmobilesecuritysdk.token;

/**
 * The device token's apdid, hash and timestamp.
 */
public class BasicTokenInfo {
    private final String apdid;
    private final String hash;
    /**
     * Kept as text; no format is checked.
     */
    private final String timestamp;

    public BasicTokenInfo(String apdid, String hash, String timestamp) {
        this.apdid = apdid;
        this.hash = hash;
        this.timestamp = timestamp;
    }

    public String getApdid() {
        return apdid;
    }

    public String getHash() {
        return hash;
    }

    public String getTimestamp() {
        return timestamp;
    }
}

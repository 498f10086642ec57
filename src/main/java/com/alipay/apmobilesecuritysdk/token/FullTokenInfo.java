/*
 * Adds tid and utdid to the basic token fields. Every field is fixed at construction, with the
 * first three passed up to BasicTokenInfo.
 */
package com.alipay.apmobilesecuritysdk.token;

/**
 * The basic token fields plus tid and utdid.
 */
public class FullTokenInfo extends BasicTokenInfo {
    private final String tid;
    private final String utdid;

    public FullTokenInfo(String apdid, String hash, String timestamp, String tid, String utdid) {
        super(apdid, hash, timestamp);
        this.tid = tid;
        this.utdid = utdid;
    }

    public String getTid() {
        return tid;
    }

    public String getUtdid() {
        return utdid;
    }
}

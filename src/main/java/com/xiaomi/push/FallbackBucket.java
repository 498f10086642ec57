package com.xiaomi.push;

import java.util.ArrayList;

/**
 * What GslbHostManager.getBucket gives for a host without a valid bucket: the host's bucket as it
 * stands at each use (one resolved since, else the stale one it was made with), or the host alone
 * when there is none.
 */
class FallbackBucket extends FallbackInfo {
    private final GslbHostManager manager;
    private final FallbackInfo cached;

    FallbackBucket(GslbHostManager manager, String host, FallbackInfo cached) {
        super(host);
        this.manager = manager;
        this.cached = cached;
    }

    private FallbackInfo current() {
        FallbackInfo bucket = this.manager.getCachedBucket(this.host);
        return bucket != null ? bucket : this.cached;
    }

    @Override
    public ArrayList<String> getSortedHosts(boolean withPort) {
        FallbackInfo bucket = current();
        return bucket != null ? bucket.getSortedHosts(withPort) : super.getSortedHosts(withPort);
    }

    @Override
    public void updateStat(String hostName, RequestStat stat) {
        FallbackInfo bucket = current();
        if (bucket != null) {
            bucket.updateStat(hostName, stat);
        } else {
            super.updateStat(hostName, stat);
        }
    }

    @Override
    public boolean isValid() {
        FallbackInfo bucket = current();
        return bucket != null && bucket.isValid();
    }
}

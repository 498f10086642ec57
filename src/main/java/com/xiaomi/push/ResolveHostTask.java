/*
 * Background job from getHostRecord that fetches one host's bucket again with the true flag.
 */
package com.xiaomi.push;

class ResolveHostTask implements Runnable {
    final String host;

    ResolveHostTask(AbstractConnection2 abstractConnection2, String str) {
        this.host = str;
    }

    @Override
    public void run() {
        GslbHostManager.getInstance().getBucket(host, true);
    }
}

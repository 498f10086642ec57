/*
 * Job that resets account state and then replays a pending request. In order, it clears the stored
 * account, resets the ConnectionManager clients with "5", resets the Logger with the stored code,
 * and restores the default connection config. It then hands the saved payload and package name to
 * handleRequest.
 */
package com.xiaomi.push.service;

import com.xiaomi.push.ConnectionConfig;

class ClearAccountCacheJob extends XMPushService.Job {
    final int code;
    final byte[] payload;
    final String packageName;

    final XMPushService service;


    ClearAccountCacheJob(XMPushService xMPushService, int i, int i2, byte[] bArr, String str) {
        // The first int goes to the base job; the second is kept as the code later passed to
        // Logger.reset.
        super(i);
        this.service = xMPushService;
        this.code = i2;
        this.payload = bArr;
        this.packageName = str;
    }

    @Override // com.xiaomi.push.service.XMPushService.Job
    public String getDesc() {
        return "clear account cache.";
    }

    @Override // com.xiaomi.push.service.XMPushService.Job
    public void process() {
        AccountHelper.clearAccount(this.service);
        ConnectionManager.getInstance().resetClients("5");
        com.xiaomi.push.Logger.reset(this.code);
        this.service.connectionConfig.update(ConnectionConfig.getDefault());
        // Runs last, so the request is handled against the cleared account and the default config.
        this.service.handleRequest(this.payload, this.packageName);
    }
}

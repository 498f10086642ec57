/*
 * Job that prepares the push account through PacketHelper and then asks the service to schedule a
 * connection, but only when the device reports network connectivity.
 */
package com.xiaomi.push.service;

import com.xiaomi.push.NetworkUtils;

class PrepareAccountJob extends XMPushService.Job {
    final XMPushService service;

    PrepareAccountJob(XMPushService xMPushService, int i) {
        super(i);
        this.service = xMPushService;
    }

    @Override // com.xiaomi.push.service.XMPushService.Job
    public String getDesc() {
        return "prepare the mi push account.";
    }

    @Override // com.xiaomi.push.service.XMPushService.Job
    public void process() {
        PacketHelper.prepareAccount(this.service);
        // Without a network, the account is still prepared but no connect is scheduled by this
        // job.
        if (NetworkUtils.isNetworkConnected(this.service)) {
            this.service.scheduleConnect(true);
        }
    }
}

/*
 * Job that sends a raw payload for a package through PacketHelper.sendPacket. A PushException is
 * logged and the service disconnects with code 10, the same handling BatchSendJob uses.
 */
package com.xiaomi.push.service;

import app.log.api.Logger;
import com.xiaomi.push.PushException;

class SendMessageJob extends XMPushService.Job {
    final XMPushService service;
    final String packageName;
    final byte[] payload;

    SendMessageJob(XMPushService xMPushService, int i, String str, byte[] bArr) {
        super(i);
        this.service = xMPushService;
        this.packageName = str;
        this.payload = bArr;
    }

    @Override // com.xiaomi.push.service.XMPushService.Job
    public String getDesc() {
        return "send mi push message";
    }

    @Override // com.xiaomi.push.service.XMPushService.Job
    public void process() {
        try {
            // Only PushException is caught here; any other exception leaves process and reaches
            // whatever runs the job.
            PacketHelper.sendPacket(this.service, this.packageName, this.payload);
        } catch (PushException e) {
            Logger.logException(e);
            this.service.disconnect(10, e);
        }
    }
}

/*
 * Job that sends a whole array of packets through the push service in one sendPackets call when
 * the job runs. A PushException from that send is logged and turned into a service disconnect with
 * code 10, and this job does not retry the batch itself.
 */
package com.xiaomi.push.service;

import app.log.api.Logger;
import com.xiaomi.push.BasePacket;
import com.xiaomi.push.PushException;

class BatchSendJob extends XMPushService.Job {
    private BasePacket[] packets;
    private XMPushService service;

    public BatchSendJob(XMPushService xMPushService, BasePacket[] basePacketArr) {
        super(4);
        this.service = null;
        this.service = xMPushService;
        this.packets = basePacketArr;
    }

    @Override // com.xiaomi.push.service.XMPushService.Job
    public String getDesc() {
        return "batch send message.";
    }

    @Override // com.xiaomi.push.service.XMPushService.Job
    public void process() {
        try {
            // A null array makes the job a no-op, with no send and no disconnect.
            if (this.packets != null) {
                this.service.sendPackets(this.packets);
            }
        } catch (PushException e) {
            Logger.logException(e);
            this.service.disconnect(10, e);
        }
    }
}

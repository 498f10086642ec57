/*
 * Job that acknowledges a received envelope by decrypting it through PacketHelper.decrypt and
 * sending the result straight back. A PushException from either step is logged and makes the
 * service disconnect with reason 10.
 */
package com.xiaomi.push.service;

import com.xiaomi.push.PushEnvelope;
import com.xiaomi.push.PushException;

import app.log.api.Logger;

final class SendAckJob extends XMPushService.Job {
    final XMPushService service;
    final PushEnvelope message;

    SendAckJob(int actionId, XMPushService service, PushEnvelope message) {
        super(actionId);
        this.service = service;
        this.message = message;
    }

    @Override
    public String getDesc() {
        return "send ack message for message.";
    }

    @Override
    public void process() {
        try {
            PushEnvelope enc = PacketHelper.decrypt(this.service, this.message);
            PacketHelper.sendEnvelope(this.service, enc);
        }

        catch (PushException e) {
            Logger.logException(e);
            this.service.disconnect(10, e);
        }
    }
}

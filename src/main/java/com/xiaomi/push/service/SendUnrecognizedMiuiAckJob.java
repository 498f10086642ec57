/*
 * Job that decrypts a received envelope, sets the extra "miui_message_unrecognized" to "1" on its
 * notification, and sends it back as the acknowledgement. Apart from that one extra, it works like
 * SendAckJob. A PushException is logged and makes the service disconnect with reason 10.
 */
package com.xiaomi.push.service;

import com.xiaomi.push.PushEnvelope;
import com.xiaomi.push.PushException;

import app.log.api.Logger;

final class SendUnrecognizedMiuiAckJob extends XMPushService.Job {
    final XMPushService service;
    final PushEnvelope message;

    SendUnrecognizedMiuiAckJob(int actionId, XMPushService service, PushEnvelope message) {
        super(actionId);
        this.service = service;
        this.message = message;
    }
    @Override
    public String getDesc() {
        return "send ack message for unrecognized new miui message.";
    }

    @Override
    public void process() {
        try {
            PushEnvelope enc = PacketHelper.decrypt(this.service, this.message);
            enc.getNotification().putExtra("miui_message_unrecognized", "1");
            PacketHelper.sendEnvelope(this.service, enc);
        } catch (PushException e) {
            Logger.logException(e);
            this.service.disconnect(10, e);
        }
    }
}

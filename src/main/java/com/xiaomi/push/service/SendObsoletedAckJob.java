/*
 * Job that decrypts a received envelope, sets the extra "message_obsleted" to "1" on its
 * notification, and sends it back as the acknowledgement. The extra is added after decryption, so
 * it goes out on the decrypted envelope. A PushException is logged and makes the service
 * disconnect with reason 10.
 */
package com.xiaomi.push.service;

import com.xiaomi.push.PushEnvelope;
import com.xiaomi.push.PushException;

import app.log.api.Logger;

final class SendObsoletedAckJob extends XMPushService.Job {
    final XMPushService service;
    final PushEnvelope message;

    SendObsoletedAckJob(int actionId, XMPushService service, PushEnvelope message) {
        super(actionId);
        this.service = service;
        this.message = message;
    }

    @Override
    public String getDesc() {
        return "send ack message for obsleted message.";
    }

    @Override
    public void process() {
        try {
            PushEnvelope enc = PacketHelper.decrypt(this.service, this.message);
            enc.getNotification().putExtra("message_obsleted", "1");
            PacketHelper.sendEnvelope(this.service, enc);
        }

        catch (PushException e) {
            Logger.logException(e);
            this.service.disconnect(10, e);
        }
    }
}

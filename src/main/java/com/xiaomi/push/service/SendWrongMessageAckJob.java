/*
 * Job that decrypts a received envelope, puts the constructor's errorCode and reason into its
 * notification as the extras "error" and "reason", and sends it back as the acknowledgement. Both
 * extras are added after decryption and before sending. A PushException is logged and makes the
 * service disconnect with reason 10.
 */
package com.xiaomi.push.service;

import com.xiaomi.push.PushEnvelope;
import com.xiaomi.push.PushException;

import app.log.api.Logger;

final class SendWrongMessageAckJob extends XMPushService.Job {
    final XMPushService service;
    final PushEnvelope message;
    final String errorCode;
    final String reason;

    SendWrongMessageAckJob(int actionId, XMPushService service, PushEnvelope message, String errorCode, String reason) {
        super(actionId);
        this.service = service;
        this.message = message;
        this.errorCode = errorCode;
        this.reason = reason;
    }

    @Override
    public String getDesc() {
        return "send wrong message ack for message.";
    }

    @Override
    public void process() {
        try {
            PushEnvelope enc = PacketHelper.decrypt(this.service, this.message);
            // The notification field is used directly here, where the other ack jobs call
            // getNotification.
            enc.notification.putExtra("error", this.errorCode);
            enc.notification.putExtra("reason", this.reason);
            PacketHelper.sendEnvelope(this.service, enc);

        }
        catch (PushException e) {
            Logger.logException(e);
            this.service.disconnect(10, e);
        }

    }
}

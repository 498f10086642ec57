/*
 * Job that, when run by the push service, builds an ack for the stored envelope, adds the absent
 * package name under the "absent_target_package" metadata key and sends it. If building or sending
 * throws PushException, the error is logged and the service disconnects with reason 10.
 */
package com.xiaomi.push.service;

import app.log.api.Logger;

import com.xiaomi.push.PushEnvelope;
import com.xiaomi.push.PushException;

// Sends an ack for a message whose target package is absent.
final class AbsentAckJob extends XMPushService.Job {
   final XMPushService service;
   final PushEnvelope message;
   final String packageName;

   AbsentAckJob(int jobType, XMPushService service, PushEnvelope message, String packageName) {
        super(jobType);
        this.service = service;
        this.message = message;
        this.packageName = packageName;
    }

    @Override
    public String getDesc() {
        return "send app absent ack message for message.";
    }

    @Override
    public void process() {
        try {
            PushEnvelope ack = PacketHelper.createAck(this.service, this.message);
            ack.getMetadata().put(
                    "absent_target_package", this.packageName);
            PacketHelper.sendEnvelope(this.service, ack);
        } catch (PushException e) {
            Logger.logException(e);
            this.service.disconnect(10, e);
        }
    }
}

/*
 * Job that answers a received envelope with one built by PacketHelper.createAbsentEnvelope from
 * the received message's package name and app id; nothing else from that message is used. A
 * PushException during sending is logged and makes the service disconnect with reason 10.
 */
package com.xiaomi.push.service;

import com.xiaomi.push.PushEnvelope;
import com.xiaomi.push.PushException;

import app.log.api.Logger;

final class SendAppAbsentJob extends XMPushService.Job {
    final XMPushService service;
    final PushEnvelope message;

    SendAppAbsentJob(int actionId, XMPushService service, PushEnvelope message) {
        super(actionId);
        this.service = service;
        this.message = message;
    }
    @Override
    public String getDesc() {
        return "send app absent message.";
    }

    @Override
    public void process() {
        try {
            PacketHelper.sendEnvelope(this.service, PacketHelper.createAbsentEnvelope(this.message.getPackageName(), this.message.getAppId()));
        } catch (PushException e) {
            Logger.logException(e);
            this.service.disconnect(10, e);
        }
    }

}

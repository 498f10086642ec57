/*
 * Job that acknowledges a clear-push request. It builds a NotificationMessage of type
 * CancelPushMessageACK that echoes the request's package, app id, message id and topic. It wraps
 * that message in a Notification envelope and sends it. A PushException is logged and makes the
 * service disconnect with reason 10.
 */
package com.xiaomi.push.service;

import com.xiaomi.push.ClientNotification;
import com.xiaomi.push.CommandType;
import com.xiaomi.push.NotificationMessage;
import com.xiaomi.push.PushEnvelope;
import com.xiaomi.push.PushException;
import com.xiaomi.push.ReportEventType;

import app.log.api.Logger;

final class SendClearPushAckJob extends XMPushService.Job {
    final ClientNotification clearPushMessage;
    final PushEnvelope message;
    final XMPushService service;

    SendClearPushAckJob(int actionId, ClientNotification clearPushMessage, PushEnvelope message, XMPushService service) {
        super(actionId);
        this.clearPushMessage = clearPushMessage;
        this.message = message;
        this.service = service;
    }

    @Override
    public String getDesc() {
        return "send ack message for clear push message.";
    }

    @Override
    public void process() {
        try {
            //取消推送通知消息
            NotificationMessage notificationMessage = new NotificationMessage();
            notificationMessage.setReportType(ReportEventType.CancelPushMessageACK.value);
            //设置包名*
            notificationMessage.setPackageName(this.clearPushMessage.getPackageName());
            //设置appid*
            notificationMessage.setAppId(this.clearPushMessage.getAppId());
            //设置要删除的消息id*
            notificationMessage.setMessageId(this.clearPushMessage.getMessageId());
            notificationMessage.setTopic(this.clearPushMessage.getTopic());
            // A timestamp of 0 is sent instead of the current time, with a fixed success
            // description, because the acknowledgement only reports that the clear was handled.
            notificationMessage.setTimestamp(0L);
            notificationMessage.setDescription("success clear push message.");
            // The envelope is addressed with the package and app id of the enclosing message,
            // while the body carries those of clearPushMessage; the two pairs come from different
            // constructor arguments.
            PushEnvelope ack = PacketHelper.buildEnvelope(this.message.getPackageName(), this.message.getAppId(),
                    notificationMessage, CommandType.Notification);
            PacketHelper.sendEnvelope(this.service, ack);
        } catch (PushException e) {
            Logger.logError("clear push message. " + e);
            this.service.disconnect(10, e);
        }
    }
}

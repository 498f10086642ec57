/*
 * Turns a received PushEnvelope into a typed PushMessage. The envelope's command type picks an
 * empty message object, and ThriftSerializer then fills it from the envelope's payload bytes. An
 * empty envelope, or a command type with no mapped class, gives null instead of a message, so
 * callers must handle null. A payload that fails to decode can surface as the DecodeException
 * declared by buildPacket.
 */
package com.xiaomi.push.service;

import android.content.Context;

import com.xiaomi.push.AckMessage;
import com.xiaomi.push.ClientNotification;
import com.xiaomi.push.CommandType;
import com.xiaomi.push.ConfigMessage;
import com.xiaomi.push.DecodeException;
import com.xiaomi.push.NotificationMessage;
import com.xiaomi.push.PushEnvelope;
import com.xiaomi.push.PushMessage;
import com.xiaomi.push.RegistrationRequest;
import com.xiaomi.push.ReportFeedbackRequest;
import com.xiaomi.push.SendMessageRequest;
import com.xiaomi.push.SubscriptionRequest;
import com.xiaomi.push.ThriftSerializer;
import com.xiaomi.push.UnRegistrationRequest;
import com.xiaomi.push.UnSubscriptionRequest;

public class PushMessageFactory
{
    public static PushMessage buildPacket(Context context, PushEnvelope packet)
        throws DecodeException
    {
        // Checked before the payload or type is read, so an empty envelope never reaches the type
        // switch.
        if (packet.isEmpty())
            return null;

        // 解码消息的身体
        byte[] payload = packet.getPayload();
        // The clientNotify flag only changes the result for Notification envelopes.
        PushMessage body = createByType(packet.getType(), packet.clientNotify);
        if (body == null)
            return null;

        ThriftSerializer.deserialize(body, payload);

        return body;
    }

    /**
     * Maps each command type to a fresh, empty message object. SetConfig and Command both map to
     * ConfigMessage, so those two types decode with the same layout.
     */
    private static PushMessage createByType(CommandType type, boolean clientNotification)
    {
        switch (type)
        {
            case Registration:
                return new RegistrationRequest();
            case UnRegistration:
                return new UnRegistrationRequest();
            case Subscription:
                return new SubscriptionRequest();
            case UnSubscription:
                return new UnSubscriptionRequest();
            case SendMessage:
                return new SendMessageRequest();
            case AckMessage:
                return new AckMessage();
            case SetConfig:
                return new ConfigMessage();
            case ReportFeedback:
                return new ReportFeedbackRequest();
            case Notification: {
                if (clientNotification == true)
                    return new ClientNotification();
                // A Notification not flagged by clientNotification still decodes as a
                // NotificationMessage, put into client mode before the payload is read into it.
                NotificationMessage msg = new NotificationMessage();
                msg.setClientMode(true);
                return msg;

            }
            case Command:
                return new ConfigMessage();
        }

        // Any other command type ends here, and buildPacket then returns null without
        // deserializing the payload.
        return null;
    }

}

/*
 * Builds the envelopes the service sends on its own behalf and sends envelopes over the
 * connection. buildEnvelope serializes a message with ThriftSerializer into an unencrypted
 * payload. sendPacket decodes raw bytes from an app into an envelope, and every send goes through
 * sendEnvelope, which refuses while the service is not connected. prepareAccount and saveRequest
 * tie the stored account to a channel tagged "5" in ConnectionManager.
 */
package com.xiaomi.push.service;

import android.content.Context;

import com.xiaomi.push.AckMessage;
import com.xiaomi.push.ClientNotification;
import com.xiaomi.push.CommandType;
import com.xiaomi.push.ConnectionHelper;
import com.xiaomi.push.DecodeException;
import com.xiaomi.push.PushEnvelope;
import com.xiaomi.push.PushException;
import com.xiaomi.push.PushMessage;
import com.xiaomi.push.ThriftSerializer;

import java.nio.ByteBuffer;

/**
 * Builds the service's own envelopes (acks, absent-app notices, notifications) and sends
 * envelopes up the connection.
 */
public class PacketHelper {

    public static String getPermission(String packageName) {
        // For example, "com.example.app" gives "com.example.app.permission.MIPUSH_RECEIVE".
        return packageName + ".permission.MIPUSH_RECEIVE";
    }

    /**
     * An envelope carrying msg unencrypted, for the app packageName.
     */
    public static <T extends PushMessage<T, ?>> PushEnvelope buildEnvelope(String packageName, String appId, T msg, CommandType type) {
        PushEnvelope envelope = new PushEnvelope();
        byte[] bytes = ThriftSerializer.serialize(msg);
        // If the message can't be serialized, the envelope is still built, just without a payload.
        if (bytes != null) {
            envelope.setPayload(ByteBuffer.wrap(bytes));
        }
        envelope.setCommandType(type);
        envelope.setEncrypted(false);
        envelope.setPackageName(packageName);
        envelope.setAppId(appId);
        // Set only for a ClientNotification payload, such as the one createAbsentEnvelope builds.
        envelope.clientNotify = msg instanceof ClientNotification;
        return envelope;
    }

    /**
     * The ack of a delivered envelope, carrying its message id.
     */
    public static PushEnvelope createAck(Context context, PushEnvelope message) {
        AckMessage ack = new AckMessage();
        // Without meta info the ack carries a null id.
        ack.setId(message.getMetaInfo() != null ? message.getMetaInfo().getId() : null);
        ack.setAppId(message.getAppId());
        ack.setPackageName(message.getPackageName());
        return buildEnvelope(message.getPackageName(), message.getAppId(), ack, CommandType.AckMessage);
    }

    /**
     * The ack sent back for a received envelope.
     */
    public static PushEnvelope decrypt(Context context, PushEnvelope message) {
        // Returns the same ack envelope createAck builds; the message itself is not changed.
        return createAck(context, message);
    }

    public static PushEnvelope createAbsentEnvelope(String packageName, String appId) {
        // Each notice takes a new id from IdGenerator and is typed "app_absent".
        ClientNotification notification = new ClientNotification(IdGenerator.nextId(), false);
        notification.setType("app_absent");
        notification.setAppId(appId);
        notification.setPackageName(packageName);
        return buildEnvelope(packageName, appId, notification, CommandType.Notification);
    }

    public static void sendEnvelope(XMPushService service, PushEnvelope envelope) throws PushException {
        // Checked before every send, so a closed connection surfaces here as a PushException and
        // never reaches ConnectionHelper.
        if (!service.isConnected()) {
            throw new PushException("the push connection is not open.");
        }
        ConnectionHelper.send(service, envelope);
    }

    public static void sendPacket(XMPushService service, String packageName, byte[] bytes) throws PushException {
        PushEnvelope envelope = new PushEnvelope();
        try {
            // The bytes must hold a serialized PushEnvelope or a subclass of it; anything else
            // becomes a PushException that names the package.
            ThriftSerializer.deserialize(envelope, bytes);
        } catch (DecodeException e) {
            throw new PushException("bad envelope from " + packageName, e);
        }
        // A package name already in the bytes is kept; only a missing one is filled in with the
        // sender's.
        if (envelope.getPackageName() == null) {
            envelope.setPackageName(packageName);
        }
        sendEnvelope(service, envelope);
    }

    public static void sendPayload(XMPushService service, String appId, byte[] payload) throws PushException {
        // appId is not used; the payload is sent as an envelope under the service's own package
        // name.
        sendPacket(service, service.getPackageName(), payload);
    }

    /**
     * Keeps the bound channel's id with the account, for the next start of the service.
     */
    public static void saveRequest(Context context, ConnectionManager.RequestEvent event) {
        // The requestId has the form userId@appId, as AccountInfo.createRequestEvent builds it;
        // AccountHelper.clearAccount removes it along with the account.
        context.getSharedPreferences("mipush_account", 0).edit().putString("request_id", event.requestId).commit();
    }

    /**
     * Puts the channel of a known account on the connection, so that a reconnect binds it.
     */
    public static void prepareAccount(XMPushService service) {
        AccountInfo account = AccountHelper.getAccount(service);
        // Adds a channel only when an account is stored and no channel tagged "5" exists yet, so
        // repeated calls never replace a channel that may already be bound.
        if (account != null && ConnectionManager.getInstance().getEventsByTag("5").isEmpty()) {
            ConnectionManager.RequestEvent event = account.createRequestEvent(service);
            saveRequest(service, event);
            ConnectionManager.getInstance().addEvent(event);
        }
    }
}

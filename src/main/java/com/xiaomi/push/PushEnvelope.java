/*
 * A serializable container for one push exchange: a command type, the payload bytes with an
 * encrypted flag, the target app and package, a header and meta info. The setters store values as
 * given, except setPayload, which copies the buffer's bytes. The meta info and its extras map are
 * created lazily by getNotification and getMetadata, so callers of those two methods never see
 * null.
 */
package com.xiaomi.push;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * What travels between the client and the push service: a command type, the (maybe encrypted)
 * bytes of one PushMessage, who it is for, and the meta info of a delivered message.
 */
public class PushEnvelope extends PushMessage<PushEnvelope, Object> {
    public CommandType action;
    public boolean encrypted;
    /**
     * An acknowledgement is requested unless a sender calls setNeedAck(false).
     */
    public boolean needAck = true;
    public byte[] payload;
    public String appId;
    public String packageName;
    public MessageHeader header;
    public PushMetaInfo notification;
    /**
     * For Notification: true when the payload is a ClientNotification, false for a
     * NotificationMessage.
     */
    public boolean clientNotify = true;

    public void setHeader(MessageHeader header) {
        this.header = header;
    }

    /**
     * Copies the bytes between position and limit through a duplicate, so the caller's buffer
     * position stays where it was; for example, position 4 and limit 10 yield a 6-byte payload.
     */
    public void setPayload(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        this.payload = bytes;
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * Only a null payload counts as empty; a zero-length array does not.
     */
    public boolean isEmpty() {
        return payload == null;
    }

    public void setCommandType(CommandType type) {
        this.action = type;
    }

    public CommandType getCommandType() {
        return action;
    }

    /**
     * Reads the same action field as getCommandType.
     */
    public CommandType getType() {
        return action;
    }

    public void setNeedAck(boolean needAck) {
        this.needAck = needAck;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setMetaInfo(PushMetaInfo metaInfo) {
        this.notification = metaInfo;
    }

    public PushMetaInfo getMetaInfo() {
        return notification;
    }

    /**
     * Unlike getMetaInfo, this creates and stores an empty PushMetaInfo on the first call, so it
     * never returns null and later calls return the same instance.
     */
    public PushMetaInfo getNotification() {
        if (notification == null) {
            notification = new PushMetaInfo();
        }
        return notification;
    }

    /**
     * Returns the live extras map of the meta info and creates both the meta info and the map when
     * they are absent, so changes to the map change the envelope.
     */
    public Map<String, String> getMetadata() {
        PushMetaInfo meta = getNotification();
        if (meta.extra == null) {
            meta.extra = new HashMap<>();
        }
        return meta.extra;
    }
}

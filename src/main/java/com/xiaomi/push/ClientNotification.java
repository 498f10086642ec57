/*
 * A mutable notification built by chained setters; each setter stores one public field and returns
 * this. Several methods are aliases over a single field: setId and setMessageId share id, setType
 * and setReportType share eventType, setRequireAck and setRequestReceipt share requireAck, and
 * setExtra and setExtras share extra, each with matching getters. The two-argument constructor
 * sets only id and requireAck.
 */
package com.xiaomi.push;

/**
 * A notification from the client: an event type (see ReportEventType), its extras and payload.
 */
public class ClientNotification extends PushMessage<ClientNotification, Object> {
    public String id;
    public String appId;
    public String eventType;
    public boolean requireAck;
    public byte[] payload;
    public String packageName;
    public String topic;
    public String category;
    /**
     * Null until a setter or putExtra assigns it.
     */
    public java.util.Map<String, String> extra;

    public ClientNotification setId(String id) {
        this.id = id;
        return this;
    }

    public ClientNotification setMessageId(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return id;
    }

    public String getMessageId() {
        return id;
    }

    public ClientNotification setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public ClientNotification setType(String eventType) {
        this.eventType = eventType;
        return this;
    }

    public ClientNotification setReportType(String eventType) {
        this.eventType = eventType;
        return this;
    }

    public String getType() {
        return eventType;
    }

    public ClientNotification setRequireAck(boolean requireAck) {
        this.requireAck = requireAck;
        return this;
    }

    public ClientNotification setRequestReceipt(boolean requireAck) {
        this.requireAck = requireAck;
        return this;
    }

    public ClientNotification setPayload(byte[] payload) {
        this.payload = payload;
        return this;
    }

    public byte[] getPayload() {
        return payload;
    }

    public ClientNotification setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public ClientNotification setTopic(String topic) {
        this.topic = topic;
        return this;
    }

    public String getTopic() {
        return topic;
    }

    public ClientNotification setCategory(String category) {
        this.category = category;
        return this;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Keeps the caller's map itself, so the caller's later changes show up here and putExtra
     * writes into that same map.
     */
    public ClientNotification setExtra(java.util.Map<String, String> extra) {
        this.extra = extra;
        return this;
    }

    public ClientNotification setExtras(java.util.Map<String, String> extra) {
        this.extra = extra;
        return this;
    }

    public java.util.Map<String, String> getExtra() {
        return extra;
    }

    public java.util.Map<String, String> getExtras() {
        return extra;
    }

    public ClientNotification() {
    }

    /**
     * SyncInfoJob calls this with a fresh id and requireAck false.
     */
    public ClientNotification(String id, boolean requireAck) {
        this.id = id;
        this.requireAck = requireAck;
    }

    public void putExtra(String key, String value) {
        // A HashMap is created on the first put, and a later put with the same key replaces the
        // value.
        if (extra == null) {
            extra = new java.util.HashMap<>();
        }
        extra.put(key, value);
    }
}

/*
 * Holds the fields of a server-side notification. Each setter stores its value as given and
 * returns this so that calls can be chained, and each getter returns the stored value unchanged.
 * Unset strings stay null, the timestamp stays 0 and silent stays false.
 */
package com.xiaomi.push;

/**
 * A notification sent by the server side (acks, clear-push answers).
 */
public class NotificationMessage extends PushMessage<NotificationMessage, Object> {
    public String id;
    public String appId;
    public String eventType;
    public String packageName;
    public String topic;
    public long timestamp;
    public String description;
    public boolean silent;

    public NotificationMessage setMessageId(String id) {
        this.id = id;
        return this;
    }

    public String getMessageId() {
        return id;
    }

    public NotificationMessage setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * The report type is kept in the eventType field, which getReportType reads back.
     */
    public NotificationMessage setReportType(String eventType) {
        this.eventType = eventType;
        return this;
    }

    public String getReportType() {
        return eventType;
    }

    public NotificationMessage setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public NotificationMessage setTopic(String topic) {
        this.topic = topic;
        return this;
    }

    public String getTopic() {
        return topic;
    }

    /**
     * The timestamp is stored as given, with no unit check or conversion.
     */
    public NotificationMessage setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public NotificationMessage setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Writes the same silent field as setClientMode, so whichever of the two is called last
     * decides the value.
     */
    public NotificationMessage setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    /**
     * Another setter for the silent flag; it has no separate client-mode field.
     */
    public NotificationMessage setClientMode(boolean silent) {
        this.silent = silent;
        return this;
    }
}

/*
 * Serializable value object for one delivered message: its id and payload, how it was addressed,
 * pass-through and arrival flags, notification details and a map of string extras.
 * PushMessageHandler builds one from a decoded send request and passes it under "key_message".
 * PushMessageReceiver reads passThrough and arrived to choose which hook gets the message. Every
 * field is a plain get/set pair with no validation.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.Map;

/**
 * A message delivered to the app: its content, how it was addressed (messageType 1 alias, 2 topic,
 * 3 user account, 0 the whole app) and how it was shown.
 */
public class MiPushMessage implements Serializable {
    /**
     * PushMessageHandler uses this id to drop repeated arrivals. A null or empty id never counts
     * as a repeat, so such messages are always handed on.
     */
    private String messageId;
    private int messageType;
    private String content;
    private String alias;
    private String topic;
    private String userAccount;
    /**
     * PushMessageReceiver treats exactly 1 as pass-through; any other value, 0 included, sends the
     * message down the notification path.
     */
    private int passThrough;
    private int notifyType;
    private int notifyId;
    /**
     * Read by PushMessageReceiver only when passThrough is not 1: true goes to the arrived hook,
     * false to the clicked hook.
     */
    private boolean arrived;
    private String description;
    private String title;
    private String category;
    /**
     * Kept as the reference the setter received, and may be null.
     */
    private Map<String, String> extra;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public int getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(int passThrough) {
        this.passThrough = passThrough;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public boolean isArrived() {
        return arrived;
    }

    public void setArrived(boolean arrived) {
        this.arrived = arrived;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        // Lists every field for logging. The extras print through the map's own toString, and
        // nulls print as "null".
        return "MiPushMessage{"
                + "messageId=" + messageId
                + ", messageType=" + messageType
                + ", content=" + content
                + ", alias=" + alias
                + ", topic=" + topic
                + ", userAccount=" + userAccount
                + ", passThrough=" + passThrough
                + ", notifyType=" + notifyType
                + ", notifyId=" + notifyId
                + ", arrived=" + arrived
                + ", description=" + description
                + ", title=" + title
                + ", category=" + category
                + ", extra=" + extra
                + "}";
    }
}

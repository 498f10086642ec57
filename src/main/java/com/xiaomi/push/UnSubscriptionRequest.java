/*
 * Request to unsubscribe from a topic, built by chaining setters: each one stores a public field
 * and returns this. The same object later carries the server's answer in errorCode and reason.
 */
package com.xiaomi.push;

/**
 * Unsubscription from a topic; extra carries the category. The answer carries errorCode and reason.
 */
public class UnSubscriptionRequest extends PushMessage<UnSubscriptionRequest, Object> {
    /**
     * Set by setRequestId and read by getId, although their names differ.
     */
    public String id;
    public String appId;
    public String topic;
    public String packageName;
    public String extra;
    /**
     * Stays 0 until setErrorCode is called, because nothing else assigns it.
     */
    public long errorCode;
    public String reason;

    public UnSubscriptionRequest setRequestId(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return id;
    }

    public UnSubscriptionRequest setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public UnSubscriptionRequest setTopic(String topic) {
        this.topic = topic;
        return this;
    }

    public String getTopic() {
        return topic;
    }

    public UnSubscriptionRequest setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public UnSubscriptionRequest setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Returns the same field as getExtra. There is no separate category field, so setExtra is how
     * a category gets set.
     */
    public String getCategory() {
        return extra;
    }

    public UnSubscriptionRequest setErrorCode(long errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public long getErrorCode() {
        return errorCode;
    }

    public UnSubscriptionRequest setReason(String reason) {
        this.reason = reason;
        return this;
    }

    public String getReason() {
        return reason;
    }
}

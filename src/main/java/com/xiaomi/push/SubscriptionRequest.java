/*
 * Request for subscribing to a topic, built by chaining setters: each one stores a public field
 * and returns this. The same object later carries the server's answer in errorCode and reason.
 */
package com.xiaomi.push;

/**
 * Subscription to a topic; extra carries the category. The answer carries errorCode and reason.
 */
public class SubscriptionRequest extends PushMessage<SubscriptionRequest, Object> {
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

    public SubscriptionRequest setRequestId(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return id;
    }

    public SubscriptionRequest setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public SubscriptionRequest setTopic(String topic) {
        this.topic = topic;
        return this;
    }

    public String getTopic() {
        return topic;
    }

    public SubscriptionRequest setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public SubscriptionRequest setExtra(String extra) {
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

    public SubscriptionRequest setErrorCode(long errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public long getErrorCode() {
        return errorCode;
    }

    public SubscriptionRequest setReason(String reason) {
        this.reason = reason;
        return this;
    }

    public String getReason() {
        return reason;
    }
}

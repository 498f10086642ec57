/*
 * Request to unregister an app, built by chaining setters: each one stores a public field and
 * returns this. Besides the ids, it carries the app's token and secret, and the server's answer
 * arrives in errorCode and reason.
 */
package com.xiaomi.push;

/**
 * Unregistration of an app; the answer carries errorCode and reason.
 */
public class UnRegistrationRequest extends PushMessage<UnRegistrationRequest, Object> {
    /**
     * Set by setRequestId and read by getId, although their names differ.
     */
    public String id;
    public String appId;
    public String appToken;
    public String appSecret;
    public String packageName;
    /**
     * Stays 0 until setErrorCode is called, because nothing else assigns it.
     */
    public long errorCode;
    /**
     * Null until the answer is filled in with setReason.
     */
    public String reason;

    public UnRegistrationRequest setRequestId(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return id;
    }

    public UnRegistrationRequest setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public UnRegistrationRequest setAppToken(String appToken) {
        this.appToken = appToken;
        return this;
    }

    public String getAppToken() {
        return appToken;
    }

    public UnRegistrationRequest setAppSecret(String appSecret) {
        this.appSecret = appSecret;
        return this;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public UnRegistrationRequest setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public UnRegistrationRequest setErrorCode(long errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public long getErrorCode() {
        return errorCode;
    }

    public UnRegistrationRequest setReason(String reason) {
        this.reason = reason;
        return this;
    }

    public String getReason() {
        return reason;
    }
}

/*
 * A plain holder for an acknowledgement. Each setter stores one public field and returns this so
 * calls can be chained, and each getter reads that field back.
 */
package com.xiaomi.push;

/**
 * Acknowledges a delivered message.
 */
public class AckMessage extends PushMessage<AckMessage, Object> {
    public String id;
    public String appId;
    public String packageName;
    /**
     * Zero until setErrorCode is called.
     */
    public long errorCode;

    public AckMessage setId(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return id;
    }

    public AckMessage setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public AckMessage setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public AckMessage setErrorCode(long errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public long getErrorCode() {
        return errorCode;
    }
}

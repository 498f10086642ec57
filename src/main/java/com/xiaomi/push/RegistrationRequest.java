/*
 * Carries a registration exchange as public fields with setters that return this and plain
 * getters. One object holds both the outgoing request data (ids, app key, random key, app and SDK
 * versions, message type, extra, accept time and offset) and the reply data (error code, reason,
 * registration id and secret, and region), so the same type is filled on either side. Nothing is
 * validated: every setter stores its argument as given, nulls included. Numeric fields default to
 * 0 and object fields to null until set, so an unset field cannot be told apart from one set to
 * that default.
 */
package com.xiaomi.push;

/**
 * Registration of an app. The client fills the request fields; the answer comes back in the
 * same type with errorCode, reason, regId, regSecret and region.
 */
public class RegistrationRequest extends PushMessage<RegistrationRequest, Object> {
    public String id;
    public String appId;
    public String appKey;
    public String packageName;
    public String randomKey;
    public String appVersion;
    /**
     * The numeric version code is held alongside the version name in appVersion; the two are set
     * separately and never checked against each other.
     */
    public int appVersionCode;
    public String sdkVersion;
    /**
     * The numeric SDK version code is held alongside the SDK version name in sdkVersion, and
     * neither is derived from the other.
     */
    public int sdkVersionCode;
    /**
     * Typed as ClientReportType and null until setMessageType is called.
     */
    public ClientReportType messageType;
    public String extra;
    public String acceptTime;
    /**
     * An int that defaults to 0, so an offset that was never set reads the same as an explicit
     * zero.
     */
    public int offset;
    /**
     * A long that stays 0 when the reply never set it, which is indistinguishable from an explicit
     * zero code.
     */
    public long errorCode;
    public String reason;
    public String regId;
    public String regSecret;
    public String region;

    /**
     * Stores the request id in the id field, which getId reads back.
     */
    public RegistrationRequest setRequestId(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return id;
    }

    public RegistrationRequest setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public RegistrationRequest setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    public RegistrationRequest setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public RegistrationRequest setRandomKey(String randomKey) {
        this.randomKey = randomKey;
        return this;
    }

    public String getRandomKey() {
        return randomKey;
    }

    public RegistrationRequest setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public RegistrationRequest setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
        return this;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public RegistrationRequest setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public RegistrationRequest setSdkVersionCode(int sdkVersionCode) {
        this.sdkVersionCode = sdkVersionCode;
        return this;
    }

    public int getSdkVersionCode() {
        return sdkVersionCode;
    }

    public RegistrationRequest setMessageType(ClientReportType messageType) {
        this.messageType = messageType;
        return this;
    }

    public ClientReportType getMessageType() {
        return messageType;
    }

    public RegistrationRequest setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public String getExtra() {
        return extra;
    }

    public RegistrationRequest setAcceptTime(String acceptTime) {
        this.acceptTime = acceptTime;
        return this;
    }

    public String getAcceptTime() {
        return acceptTime;
    }

    public RegistrationRequest setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public int getOffset() {
        return offset;
    }

    public RegistrationRequest setErrorCode(long errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public long getErrorCode() {
        return errorCode;
    }

    public RegistrationRequest setReason(String reason) {
        this.reason = reason;
        return this;
    }

    public String getReason() {
        return reason;
    }

    public RegistrationRequest setRegId(String regId) {
        this.regId = regId;
        return this;
    }

    public String getRegId() {
        return regId;
    }

    public RegistrationRequest setRegSecret(String regSecret) {
        this.regSecret = regSecret;
        return this;
    }

    public String getRegSecret() {
        return regSecret;
    }

    public RegistrationRequest setRegion(String region) {
        this.region = region;
        return this;
    }

    public String getRegion() {
        return region;
    }
}

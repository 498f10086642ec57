/*
 * Chainable setters and plain getters for the fields of a command answer. When ConnectionHelper
 * answers a command, it fills id, appId, cmdName, cmdArgs, category and packageName. errorCode and
 * reason stay at their defaults, 0 and null.
 */
package com.xiaomi.push;

/**
 * The answer to a command: its name and arguments, errorCode, reason and category.
 */
public class ConfigMessage extends PushMessage<ConfigMessage, Object> {
    public String id;
    public String appId;
    public String cmdName;
    public java.util.List<String> cmdArgs;
    public long errorCode;
    public String reason;
    public String category;
    public String packageName;

    public ConfigMessage setId(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return id;
    }

    public ConfigMessage setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public ConfigMessage setCmdName(String cmdName) {
        this.cmdName = cmdName;
        return this;
    }

    public String getCmdName() {
        return cmdName;
    }

    /**
     * Gives the same value as getCmdName.
     */
    public String getTarget() {
        return cmdName;
    }

    public ConfigMessage setCmdArgs(java.util.List<String> cmdArgs) {
        this.cmdArgs = cmdArgs;
        return this;
    }

    public java.util.List<String> getCmdArgs() {
        return cmdArgs;
    }

    public ConfigMessage setErrorCode(long errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public long getErrorCode() {
        return errorCode;
    }

    public ConfigMessage setReason(String reason) {
        this.reason = reason;
        return this;
    }

    public String getReason() {
        return reason;
    }

    public ConfigMessage setCategory(String category) {
        this.category = category;
        return this;
    }

    public String getCategory() {
        return category;
    }

    public ConfigMessage setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }
}

/*
 * Carries one tiny-data report item as public fields with setters that return this and plain
 * getters. Nothing is validated or filled in: strings stay null, type and timestamp stay 0, and
 * immediate stays false until set.
 */
package com.xiaomi.push;

/**
 * One tiny-data item of the client report.
 */
public class ReportData extends PushMessage<ReportData, Object> {
    public String category;
    public String channel;
    /**
     * A long code stored as given, 0 when unset.
     */
    public long type;
    public String content;
    /**
     * False by default; only setImmediate or a direct assignment turns it on.
     */
    public boolean immediate;
    /**
     * Not stamped automatically; it stays 0 unless the caller supplies a time.
     */
    public long timestamp;
    /**
     * packageName and sourcePackage are two separate fields, each set on its own, and neither is
     * derived from the other.
     */
    public String packageName;
    public String sourcePackage;
    public String deviceInfo;
    public String qualityTag;

    public ReportData setCategory(String category) {
        this.category = category;
        return this;
    }

    public String getCategory() {
        return category;
    }

    public ReportData setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public ReportData setType(long type) {
        this.type = type;
        return this;
    }

    public long getType() {
        return type;
    }

    public ReportData setContent(String content) {
        this.content = content;
        return this;
    }

    public String getContent() {
        return content;
    }

    public ReportData setImmediate(boolean immediate) {
        this.immediate = immediate;
        return this;
    }

    public boolean isImmediate() {
        return immediate;
    }

    /**
     * Stores the given value unchanged, with no unit conversion.
     */
    public ReportData setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ReportData setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public ReportData setSourcePackage(String sourcePackage) {
        this.sourcePackage = sourcePackage;
        return this;
    }

    public String getSourcePackage() {
        return sourcePackage;
    }

    public ReportData setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
        return this;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public ReportData setQualityTag(String qualityTag) {
        this.qualityTag = qualityTag;
        return this;
    }

    public String getQualityTag() {
        return qualityTag;
    }
}

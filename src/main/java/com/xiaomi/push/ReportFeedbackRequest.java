/*
 * A three-field feedback record (message id, app id and package name), each with a setter that
 * returns this for chaining and a plain getter; nothing is checked.
 */
package com.xiaomi.push;

/**
 * Feedback on a delivered message.
 */
public class ReportFeedbackRequest extends PushMessage<ReportFeedbackRequest, Object> {
    public String id;
    public String appId;
    public String packageName;

    public ReportFeedbackRequest setId(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return id;
    }

    public ReportFeedbackRequest setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public ReportFeedbackRequest setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }
}

package com.xiaomi.push.service;

/**
 * The push account the service holds for the app: the user id the server gave and the app's
 * credentials.
 */
public class AccountInfo {
    public final String userId;
    public final String appId;
    public final String appKey;
    public final String packageName;

    public AccountInfo(String userId, String appId, String appKey, String packageName) {
        this.userId = userId;
        this.appId = appId;
        this.appKey = appKey;
        this.packageName = packageName;
    }

    /**
     * The app's request channel on the connection, tagged "5", not yet bound.
     */
    public ConnectionManager.RequestEvent createRequestEvent(XMPushService service) {
        ConnectionManager.RequestEvent event = new ConnectionManager.RequestEvent(service);
        event.tag = "5";
        event.appId = appId;
        event.packageName = packageName;
        event.chid = "5";
        event.requestId = userId + "@" + appId;
        return event;
    }
}

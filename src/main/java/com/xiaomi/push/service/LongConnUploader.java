package com.xiaomi.push.service;

/**
 * Uploads tiny data over the push service's own connection.
 */
public class LongConnUploader {
    final XMPushService service;

    public LongConnUploader(XMPushService service) {
        this.service = service;
    }

    /**
     * The app id of a registered package, from the service's account.
     */
    public String getAppId(String packageName) {
        AccountInfo account = AccountHelper.getAccount(service);
        return account == null ? null : account.appId;
    }
}

// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMOfflinePushToken: the phone's push token and its business id, for offline pushes.
package com.tencent.imsdk;

public class TIMOfflinePushToken {
    final long businessId;
    final String token;

    public TIMOfflinePushToken(long businessId, String token) {
        this.businessId = businessId;
        this.token = token;
    }
}

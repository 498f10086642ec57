// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMUserConfig: the listeners the app hands to TIMManager.setUserConfig before login.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.message.TIMMessageRevokedListener;

public class TIMUserConfig {
    boolean autoReportDisabled;
    TIMUserStatusListener userStatusListener;
    TIMConnListener connectionListener;
    TIMGroupEventListener groupEventListener;
    TIMRefreshListener refreshListener;
    protected TIMMessageRevokedListener revokedListener;

    public TIMUserConfig() {
    }

    protected TIMUserConfig(TIMUserConfig other) {
        if (other != null) {
            autoReportDisabled = other.autoReportDisabled;
            userStatusListener = other.userStatusListener;
            connectionListener = other.connectionListener;
            groupEventListener = other.groupEventListener;
            refreshListener = other.refreshListener;
            revokedListener = other.revokedListener;
        }
    }

    /** Off: read marks are kept on this device only (the server keeps them anyway here). */
    public TIMUserConfig disableAutoReport(boolean disable) {
        autoReportDisabled = disable;
        return this;
    }

    public TIMUserConfig setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
        return this;
    }

    public TIMUserConfig setConnectionListener(TIMConnListener listener) {
        connectionListener = listener;
        return this;
    }

    public TIMUserConfig setGroupEventListener(TIMGroupEventListener listener) {
        groupEventListener = listener;
        return this;
    }

    public TIMUserConfig setRefreshListener(TIMRefreshListener listener) {
        refreshListener = listener;
        return this;
    }
}

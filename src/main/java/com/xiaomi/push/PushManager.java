package com.xiaomi.push;

import com.xiaomi.push.service.OcConfigStore;

/**
 * The service's push settings. The host resolver query carries the service's device id only while
 * the remote data collection switch is on (on a MIUI ROM when it is unset, as for the client).
 */
public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public boolean isDeviceIdEnabled() {
        return OcConfigStore.getInstance(ContextHolder.getContext())
                .getBoolean(UploadSetting.DataCollectionSwitch.getCode(), SystemUtils.isMiuiRom());
    }
}

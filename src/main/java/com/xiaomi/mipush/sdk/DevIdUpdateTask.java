package com.xiaomi.mipush.sdk;

import com.xiaomi.push.DeviceInfoUtils;

/**
 * Works out the device id once, off the calling thread, so later reads find it cached.
 */
class DevIdUpdateTask implements Runnable {
    @Override
    public void run() {
        if (PushClient.appContext != null) {
            DeviceInfoUtils.getDeviceId(PushClient.appContext);
        }
    }
}

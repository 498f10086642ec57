package com.xiaomi.push;

import android.content.Context;

/**
 * Picks the device id provider of the system; none of the vendor id services is on this device,
 * so the provider gives no ids (type 0).
 */
class DeviceIdFactory {
    static int idType = 0;

    static DeviceIdProvider create(Context context) {
        idType = 0;
        return new DeviceIdProvider() {
            @Override
            public String getUdid() {
                return null;
            }

            @Override
            public String getOaid() {
                return null;
            }

            @Override
            public String getVaid() {
                return null;
            }

            @Override
            public String getAaid() {
                return null;
            }

            @Override
            public boolean isSupported() {
                return false;
            }
        };
    }
}

package com.xiaomi.push;

/**
 * The vendor's anonymous device ids (udid, oaid, vaid, aaid).
 */
public interface DeviceIdProvider {
    String getUdid();

    String getOaid();

    String getVaid();

    String getAaid();

    boolean isSupported();
}

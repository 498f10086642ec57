package com.xiaomi.push.service.module;

/**
 * Regions of the push server; China is served by the domestic hosts.
 */
public enum PushChannelRegion {
    China
}

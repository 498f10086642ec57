/*
 * Numbered setting keys; each constant carries one int, from 1 to 11 in declaration order.
 */
package com.xiaomi.push;

/**
 * Keys of the remote ("oc") settings that OcConfigStore keeps.
 */
public enum UploadSetting {
    DataCollectionSwitch(1),
    OcVersionCheckFrequency(2),
    SyncInfoFrequency(3),
    ServiceBootMode(4),
    AggregatePushSwitch(5),
    AwakeInfoUploadWaySwitch(6),
    AppIsInstalledList(7),
    PerfUploadSwitch(8),
    EventUploadNewSwitch(9),
    PerfUploadFrequency(10),
    EventUploadFrequency(11);

    private final int value;

    UploadSetting(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * getValue, getKey and getCode all return the same number, so any of them can be used to look
     * up a setting.
     */
    public int getKey() {
        return value;
    }

    public int getCode() {
        return value;
    }
}

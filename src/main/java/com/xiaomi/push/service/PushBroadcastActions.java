/*
 * Holds two mutable static broadcast action strings, one ending in UNINSTALL and one ending in
 * PACKAGE_DATA_CLEARED.
 */
package com.xiaomi.push.service;

public abstract class PushBroadcastActions {
    public static String uninstallAction = "com.xiaomi.xmsf.push.UNINSTALL";
    public static String packageDataClearedAction = "com.xiaomi.xmsf.push.PACKAGE_DATA_CLEARED";
}

/*
 * Intent extra keys for push requests; the CLEAR_NOTIFICATION action reads the id to cancel under
 * EXTRA_NOTIFY_ID.
 */
package com.xiaomi.push.service;

public class PushConstants {
    public static final String EXTRA_PACKAGE_NAME = "ext_pkg_name";
    public static final String EXTRA_NOTIFY_ID = "ext_notify_id";
    public static final String EXTRA_CLEAR_KEY = "ext_clicked_button";
    public static final String EXTRA_CLEAR_VALUE = "ext_clicked_value";
    public static final String EXTRA_PACKAGE_HASH = "ext_pkg_hash";
}

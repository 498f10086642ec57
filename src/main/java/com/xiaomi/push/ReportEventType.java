/*
 * Pairs each event constant with the lowercase wire string it carries in its value field.
 */
package com.xiaomi.push;

/**
 * Event names a ClientNotification carries in its type.
 */
public enum ReportEventType {
    Invalid("invalid"),
    ClientInfoUpdate("client_info_update"),
    /**
     * The wire string here is the short "pull", which does not follow the constant's name.
     */
    PullOfflineMessage("pull"),
    ClientABTest("client_ab_test"),
    DailyCheckClientConfig("daily_check_client_config"),
    EnablePushMessage("enable_push"),
    DisablePushMessage("disable_push"),
    ThirdPartyRegUpdate("3rd_party_reg_update"),
    CancelPushMessageACK("clear_push_message_ack"),
    UploadTinyData("upload_tiny_data"),
    SyncInfo("sync_info"),
    SyncInfoResult("sync_info_result");

    /**
     * Set once per constant; matching against a received string has to use this value, since
     * name() returns the Java identifier instead.
     */
    public final String value;

    ReportEventType(String value) {
        this.value = value;
    }
}

// Stands in for TalkingData's analytics agent (com.tendcloud.tenddata, not served; its server can't be had here):
// takes the app's page, event and login calls and records nothing anywhere.
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {

    public static void init(Context context, String appId, String channel) {
    }

    public static void setReportUncaughtExceptions(boolean report) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onLogin(String accountId, TDAccount.AccountType type, String name) {
    }
}

package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.push.PushReportUtils;
import com.xiaomi.push.ReportData;

/**
 * Sends the client report's items to the push service as tiny data.
 */
class ResourceTextHelper implements PushReportUtils.ReportCallback {
    @Override
    public void onReport(Context context, ReportData report) {
        PushServiceManager.getInstance(context).sendTinyData(report);
    }
}

package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.push.PushReportUtils;
import com.xiaomi.push.service.OcConfigStore;

import report.scheduler.ReportApi;

/**
 * When the remote settings change, applies the report switches and frequencies again.
 */
class PerfEventJob extends OcConfigStore.OcCallback {
    private final Context context;

    PerfEventJob(int id, String name, Context context) {
        super(id, name);
        this.context = context;
    }

    @Override
    protected void execute() {
        ReportApi.updateConfig(context, PushReportUtils.buildUploadConfig(context));
    }
}

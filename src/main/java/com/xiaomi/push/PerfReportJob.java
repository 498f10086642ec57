package com.xiaomi.push;

import android.content.Context;

import report.scheduler.ReportManager;

/**
 * Periodic job of the client report: records the run time that ReportManager reads back, then
 * uploads the cached perf files.
 */
public class PerfReportJob extends JobScheduler.Job {
    private final Context context;

    public PerfReportJob(Context context) {
        this.context = context;
    }

    @Override
    public String getJobKey() {
        return "100887";
    }

    @Override
    public void run() {
        PrefsStore.getInstance(context).putLong("sp_client_report_status", "perf_last_upload_time",
                System.currentTimeMillis());
        ReportManager.getInstance(context).uploadPerfs();
    }
}

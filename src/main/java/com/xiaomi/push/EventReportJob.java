package com.xiaomi.push;

import android.content.Context;

import report.scheduler.ReportManager;

/**
 * Periodic job of the client report: records the run time that ReportManager reads back, then
 * uploads the cached event files.
 */
public class EventReportJob extends JobScheduler.Job {
    private final Context context;

    public EventReportJob(Context context) {
        this.context = context;
    }

    @Override
    public String getJobKey() {
        return "100886";
    }

    @Override
    public void run() {
        PrefsStore.getInstance(context).putLong("sp_client_report_status", "event_last_upload_time",
                System.currentTimeMillis());
        ReportManager.getInstance(context).uploadEvents();
    }
}

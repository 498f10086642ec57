/*
 * Singleton that builds push statistics records through PushReportUtils, stamps them with the
 * package name and SDK version "3_7_9", and submits them through ReportApi. The status helpers
 * fill in a fixed code and the current time and funnel into reportMessage. reportTiming builds its
 * record with createConfig instead.
 */
package com.xiaomi.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import report.scheduler.ReportApi;
import app.stats.model.EventReport;
import app.stats.model.PerfReport;
import app.stats.model.ReportBase;

public class PushStatManager
{
    /**
     * volatile supports the double-checked locking in getInstance. The first caller's context is
     * kept, and contexts passed later are ignored.
     */
    private static volatile PushStatManager instance;
    private Context context;

    private PushStatManager(Context context)
    {
        this.context = context;
    }

    public static PushStatManager getInstance(Context context)
    {
        if (instance == null) {
            synchronized (PushStatManager.class) {
                if (instance == null) {
                    instance = new PushStatManager(context);
                }
            }
        }
        return instance;
    }
    private void uploadStat(ReportBase reportBase)
    {
        // PerfReport records go to submitEvent and EventReport records to submitRecord. Any other
        // ReportBase type is not submitted.
        if ((reportBase instanceof PerfReport)) {
            ReportApi.submitEvent(this.context, (PerfReport)reportBase);
        } else if ((reportBase instanceof EventReport)) {
            ReportApi.submitRecord(this.context, (EventReport)reportBase);
        }
    }
    public void reportCodedEvent(String packageName, String messageType, String messageId, int code, String content)
    {
        reportMessage(packageName, messageType, messageId, code, System.currentTimeMillis(), content);
    }

    public void reportIntentEvent(String packageName, Intent intent, int code, String content)
    {
        if (intent == null) return;
        String messageId = intent.getStringExtra("messageId");
        // A missing eventMessageType extra becomes -1 before it is converted to a prefix.
        reportMessage(packageName, PushReportUtils.codeToPrefix(intent.getIntExtra("eventMessageType", -1)), messageId, code, System.currentTimeMillis(), content);
    }

    public void reportMessage(String packageName, String messageType, String  messageId, int code, long time, String content)
    {
        // Nothing is reported when the type or id is empty, for example when an intent lacks a
        // messageId extra.
        if ((TextUtils.isEmpty(messageType)) || (TextUtils.isEmpty(messageId))) return;
        ReportBase reportBase = PushReportUtils.buildReportRecord(this.context, messageType, messageId, code, time, content);
        reportBase.setPkgName(packageName);
        reportBase.setSdkVersion("3_7_9");
        uploadStat(reportBase);
    }

    /**
     * Same as reportIntentEvent but fixed to code 5001, the code reportError uses.
     */
    public void reportIntentError(String packageName, Intent intent, String content) {
        if (intent == null) return;
        String messageId = intent.getStringExtra("messageId");
        reportMessage(packageName, PushReportUtils.codeToPrefix(intent.getIntExtra("eventMessageType", -1)), messageId, 5001, System.currentTimeMillis(), content);
    }

    public void reportSuccess(String packageName, String messageType, String messageId, String content)
    {
        // Fixed codes: 5002 for success, 4002 for failure, 5001 for error.
        reportMessage(packageName, messageType, messageId, 5002, System.currentTimeMillis(), content);
    }

    public void reportFailure(String packageName, String messageType, String messageId, String content)
    {
        reportMessage(packageName, messageType, messageId, 4002, System.currentTimeMillis(), content);
    }

    public void reportError(String packageName, String messageType, String messageId, String content)
    {
        reportMessage(packageName, messageType, messageId, 5001, System.currentTimeMillis(), content);
    }
    public void reportTiming(String packageName, int code, long measureTime, long time)
    {
        // Negative codes or times are ignored, as is a measureTime of 0 or less. For example,
        // reportTiming(pkg, 1, 0, 100) sends nothing.
        if ((code < 0) || (time < 0L) || (measureTime <= 0L)) return;
        ReportBase reportBase = PushReportUtils.createConfig(this.context, code, measureTime, time);
        reportBase.setPkgName(packageName);
        reportBase.setSdkVersion("3_7_9");
        uploadStat(reportBase);
    }
}

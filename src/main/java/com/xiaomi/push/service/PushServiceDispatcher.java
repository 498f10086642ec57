package com.xiaomi.push.service;

import android.content.Context;

import com.xiaomi.push.ReportData;
import com.xiaomi.push.TaskExecutor;

/**
 * Inside the push service's own package a report is kept as tiny data of the service, under
 * the file lock of TinyDataLockTask.
 */
public class PushServiceDispatcher {
    public static void send(Context context, ReportData report) {
        TaskExecutor.execute(new TinyDataLockTask(context, report));
    }
}

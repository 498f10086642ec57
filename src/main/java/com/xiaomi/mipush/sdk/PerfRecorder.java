/*
 * Buffers perf reports in a static list until a caller passes that list to flushCache, which
 * submits each report to the report API. All three methods lock the class, so recording and
 * flushing never interleave.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import app.stats.model.PerfReport;

import java.util.ArrayList;
import java.util.List;

import report.scheduler.ReportApi;

/**
 * Perf events recorded before the report was set up; flushed once registration has run.
 */
class PerfRecorder {
    /**
     * Null before the first record and again after the live list is flushed, so getPendingCache
     * can return null.
     */
    private static List<PerfReport> pending;

    static synchronized void record(PerfReport report) {
        if (pending == null) {
            pending = new ArrayList<>();
        }
        pending.add(report);
    }

    static synchronized List<PerfReport> getPendingCache() {
        return pending;
    }

    static synchronized void flushCache(Context context, List<PerfReport> cache) {
        for (PerfReport report : cache) {
            ReportApi.submitEvent(context, report);
        }
        // Clears the buffer only when the flushed list is the live one. Reports added to that same
        // list after getPendingCache are submitted too.
        if (cache == pending) {
            pending = null;
        }
    }
}

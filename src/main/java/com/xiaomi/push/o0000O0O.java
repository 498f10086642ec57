package com.xiaomi.push;

import android.content.Context;

import app.event.cache.CacheTask;

/**
 * Runs one upload pass of a report cache on the report executor.
 */
public class o0000O0O implements Runnable {
    private Context context;
    private CacheTask cacheTask;

    public void OooO00o(Context context) {
        this.context = context;
    }

    public void OooO0O0(CacheTask cacheTask) {
        this.cacheTask = cacheTask;
    }

    @Override
    public void run() {
        if (context != null && cacheTask != null) {
            cacheTask.uploadPendingFiles();
        }
    }
}

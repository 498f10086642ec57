package com.xiaomi.push;

import android.content.Context;

import app.event.cache.CacheTask;

/**
 * Runs one upload pass of a report cache on the report executor.
 */
public class UploadCacheTask implements Runnable {
    private Context context;
    private CacheTask cacheTask;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCacheTask(CacheTask cacheTask) {
        this.cacheTask = cacheTask;
    }

    @Override
    public void run() {
        if (context != null && cacheTask != null) {
            cacheTask.uploadPendingFiles();
        }
    }
}

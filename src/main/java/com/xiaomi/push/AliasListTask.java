/*
 * PerfStorage subclass whose upload passes each batch of cached strings to
 * PushReportUtils.reportAll with the stored context.
 */
package com.xiaomi.push;

import android.content.Context;

import app.event.cache.PerfStorage;

import java.util.List;

public class AliasListTask extends PerfStorage {
    public AliasListTask(Context context) {
        super(context);
    }

    @Override
    public void upload(List<String> list) {
        PushReportUtils.reportAll(this.context, list);
    }
}

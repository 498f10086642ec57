/*
 * Runnable that finishes the captured Activity when whichever thread or queue runs it executes it.
 */
package com.alipay.sdk.util;

import android.app.Activity;

final class ActivityFinisher implements Runnable {
    final /* synthetic */ Activity activity;

    ActivityFinisher(Activity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.finish();
    }
}

// Stands in for the QQ open SDK's logcat tracer (com.tencent.open.a, not served): writes each line to logcat.
package com.tencent.open.a;

import android.util.Log;

public class e extends i {

    public static final e a = new e();

    @Override
    public void b(int level, Thread thread, long time, String tag, String msg, Throwable tr) {
        switch (level) {
            case 1: Log.v(tag, msg, tr); break;
            case 2: Log.d(tag, msg, tr); break;
            case 4: Log.i(tag, msg, tr); break;
            case 8: Log.w(tag, msg, tr); break;
            case 16: Log.e(tag, msg, tr); break;
            default: Log.println(Log.ASSERT, tag, msg + (tr == null ? "" : '\n' + Log.getStackTraceString(tr)));
        }
    }
}

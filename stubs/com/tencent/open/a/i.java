// Stands in for the QQ open SDK's tracer (com.tencent.open.a, not served): where log lines go.
package com.tencent.open.a;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class i {

    /** Takes one log line: level (1 verbose, 2 debug, 4 info, 8 warn, 16 error, 32 header), thread, time. */
    public abstract void b(int level, Thread thread, long time, String tag, String msg, Throwable tr);

    static String line(int level, Thread thread, long time, String tag, String msg, Throwable tr) {
        StringBuilder sb = new StringBuilder();
        sb.append(new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(new Date(time)))
                .append(' ').append(levelName(level)).append(" [").append(thread.getName()).append("] ")
                .append(tag).append(": ").append(msg);
        if (tr != null) {
            sb.append('\n').append(android.util.Log.getStackTraceString(tr));
        }
        return sb.append('\n').toString();
    }

    static String levelName(int level) {
        switch (level) {
            case 1: return "V";
            case 2: return "D";
            case 4: return "I";
            case 8: return "W";
            case 16: return "E";
            default: return "A";
        }
    }
}

// Stands in for MobTech's NLog (com.mob.tools.log, not served): an SDK's logger, kept per SDK tag, writing to
// logcat. A collector can be attached; nothing is uploaded.
package com.mob.tools.log;

import android.util.Log;

import com.mob.commons.logcollector.LogsCollector;

import java.util.HashMap;
import java.util.Locale;

public abstract class NLog {

    private static final HashMap<String, NLog> LOGGERS = new HashMap<>();

    private LogsCollector collector;

    protected NLog() {
        synchronized (LOGGERS) {
            LOGGERS.put(getSDKTag(), this);
        }
    }

    protected abstract String getSDKTag();

    protected void setCollector(String sdkTag, LogsCollector collector) {
        this.collector = collector;
    }

    /** The logger made for the SDK tag; a plain one is made if none is and create is set, else null. */
    public static NLog getInstanceForSDK(final String sdkTag, boolean create) {
        synchronized (LOGGERS) {
            NLog log = LOGGERS.get(sdkTag);
            if (log == null && create) {
                log = new NLog() {
                    @Override
                    protected String getSDKTag() {
                        return sdkTag;
                    }
                };
            }
            return log;
        }
    }

    public int d(Object format, Object... args) {
        return Log.d(getSDKTag(), args.length == 0 ? String.valueOf(format)
                : String.format(Locale.ROOT, String.valueOf(format), args));
    }

    public int w(Throwable t) {
        return Log.w(getSDKTag(), t);
    }
}

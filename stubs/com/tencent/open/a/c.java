// Stands in for the QQ open SDK's log settings (com.tencent.open.a, not served) that the in-tree logger f reads.
package com.tencent.open.a;

public final class c {

    /** Levels written to the log file: debug and up (see f's levels 1 verbose .. 32 header). */
    public static final int b = 2 | 4 | 8 | 16 | 32;
    /** Name of the file tracer's writer thread. */
    public static final String c = "OpenSDK.File.Tracer";
    /** Folder of the log files. */
    public static final String d = "tencent/opensdk/logs";
    /** Extension of the log files. */
    public static final String e = ".log";
    /** Free external space (bytes) below which the logs stay in the app's files folder. */
    public static final long f = 8L * 1024 * 1024;
    /** Buffered characters before a write. */
    public static final int g = 8 * 1024;
    /** Largest log file (bytes) before the next one is started. */
    public static final int h = 1024 * 1024;
    /** Longest time (ms) a line waits in the buffer. */
    public static final long i = 10 * 1000L;
    /** Log files kept. */
    public static final int m = 24;
    /** How long (ms) a log file is kept. */
    public static final long n = 7L * 24 * 60 * 60 * 1000;
}

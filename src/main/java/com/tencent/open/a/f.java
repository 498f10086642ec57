/*
 * Sends log messages by level through a single lazily created logger instance. Each message goes
 * to e.a, and also to the writer b_3 when d.a.a(c.b, level) accepts that level. The writer is
 * built around the shared configuration c_3, which the static block creates before any instance
 * exists. b() runs a() and b() on the writer, drops it and clears the instance, so the next call
 * builds a fresh one.
 */
package com.tencent.open.a;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.open.utils.Global;

import java.io.File;

public class f {
    public static f a_3;
    private static boolean d_3;
    protected static final b c_3;
    protected a b_3 = new a(c_3);

    static {
        int m = c.m;
        long n = c.n;
        File file = c();
        c_3 = new b(file, m, c.g, c.h, c.c, c.i, 10, c.e, n);
    }

    private f() {
    }

    /**
     * Double-checked creation; setting d_3 here makes each new instance print the header again.
     */
    public static f a() {
        if (a_3 == null) {
            synchronized (f.class) {
                if (a_3 == null) {
                    a_3 = new f();
                    d_3 = true;
                }
            }
        }
        return a_3;
    }

    /**
     * Levels are 1, 2, 4, 8 and 16 for a, b, c, d and e; the Throwable overloads use 2 and 16.
     */
    public static final void a(String tag, String msg) {
        a().a(1, tag, msg, null);
    }

    public static final void b(String tag, String msg) {
        a().a(2, tag, msg, null);
    }

    public static final void a(String tag, String msg, Throwable ex) {
        a().a(2, tag, msg, ex);
    }

    public static final void c(String tag, String msg) {
        a().a(4, tag, msg, null);
    }

    public static final void d(String tag, String msg) {
        a().a(8, tag, msg, null);
    }

    public static final void e(String tag, String msg) {
        a().a(16, tag, msg, null);
    }

    public static final void b(String tag, String msg, Throwable e) {
        a().a(16, tag, msg, e);
    }

    protected static File c() {
        String logFileFolderName = c.d;
        boolean useSdCard = false;
        d.c logConfig = d.b.b();
        // External storage is used only when a config exists and its c() value exceeds c.f.
        if (logConfig == null || logConfig.c() <= c.f) {
            useSdCard = false;
        } else {
            useSdCard = true;
        }
        if (useSdCard) {
            return new File(Environment.getExternalStorageDirectory(), logFileFolderName);
        }
        return new File(Global.getFilesDir(), logFileFolderName);
    }

    protected void d() {
        if (this.b_3 != null) {
            this.b_3.a();
            this.b_3.b();
            this.b_3 = null;
        }
    }

    /**
     * Calling a() here creates an instance if none exists, just to shut it down.
     */
    public static void b() {
        synchronized (f.class) {
            a().d();
            if (a_3 != null) {
                a_3 = null;
            }
        }
    }

    protected void a(int logLevel, String tag, String msg, Throwable tr) {
        // The first message after creating the logger is preceded by a header line
        if (d_3) {
            String packageName = Global.getPackageName();
            // With an empty package name the header is skipped and d_3 stays true, so the next
            // message retries it.
            if (!TextUtils.isEmpty(packageName)) {
                String header = packageName + " SDK_VERSION:2.9.3";
                // With no writer, this message is dropped entirely, not even sent to e.a.
                if (this.b_3 == null) {
                    return;
                }
                e.a.b(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", header, null);
                this.b_3.b(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", header, null);
                d_3 = false;
            }
        }
        e.a.b(logLevel, Thread.currentThread(), System.currentTimeMillis(), tag, msg, tr);
        if (d.a.a(c.b, logLevel)) {
            i writer = this.b_3;
            if (writer == null) {
                return;
            }
            writer.b(logLevel, Thread.currentThread(), System.currentTimeMillis(), tag, msg, tr);
        }
    }
}

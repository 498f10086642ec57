// Stands in for the QQ open SDK's file-log settings (com.tencent.open.a, not served): where and how the file
// tracer a writes. The thread name and priority are for a writer thread; the tracer here writes on the caller's
// thread.
package com.tencent.open.a;

import java.io.File;

public class b {

    final File folder;
    final int maxFiles;
    final int bufferSize;
    final int maxFileSize;
    final long flushInterval;
    final String extension;
    final long keepPeriod;

    public b(File folder, int maxFiles, int bufferSize, int maxFileSize, String threadName, long flushInterval,
             int threadPriority, String extension, long keepPeriod) {
        this.folder = folder;
        this.maxFiles = maxFiles;
        this.bufferSize = bufferSize;
        this.maxFileSize = maxFileSize;
        this.flushInterval = flushInterval;
        this.extension = extension;
        this.keepPeriod = keepPeriod;
    }
}

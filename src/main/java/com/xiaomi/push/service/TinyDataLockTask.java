/*
 * Runnable that saves one ReportData through TinyDataStore.save while holding two locks: the
 * TinyDataStore.lock monitor and an exclusive file lock on tiny_data.lock in the app's files
 * directory. The lock file is created if it is absent. Any failure is logged rather than thrown,
 * and the file lock is released and the file closed afterwards.
 */
package com.xiaomi.push.service;

import android.content.Context;

import app.log.api.Logger;
import com.xiaomi.push.FileUtils;
import com.xiaomi.push.ReportData;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

final class TinyDataLockTask implements Runnable {
    final Context context;
    final ReportData reportData;

    TinyDataLockTask(Context context, ReportData reportData) {
        this.context = context;
        this.reportData = reportData;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The monitor is needed as well as the file lock, because FileChannel locks are held per
        // process and would not keep two threads of this process apart.
        synchronized (TinyDataStore.lock) {
            FileLock fileLock = null;
            RandomAccessFile randomAccessFile = null;
            try {
                File file = new File(this.context.getFilesDir(), "tiny_data.lock");
                FileUtils.createFileIfAbsent(file);
                randomAccessFile = new RandomAccessFile(file, "rw");
                // 通过文件锁保证跨进程写入互斥
                fileLock = randomAccessFile.getChannel().lock();
                TinyDataStore.save(this.context, this.reportData);
            } catch (Exception e) {
                Logger.logException(e);
            } finally {
                // The lock is released only if it was actually acquired and is still valid, and
                // the file is closed after the release.
                if (fileLock != null && fileLock.isValid()) {
                    try {
                        fileLock.release();
                    } catch (IOException e2) {
                        Logger.logException(e2);
                    }
                }
                FileUtils.closeQuietly(randomAccessFile);
            }
        }
    }
}

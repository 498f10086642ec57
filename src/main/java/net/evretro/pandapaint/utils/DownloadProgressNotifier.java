/*
 * Shows the progress of a downloading update in a single notification and in toasts, by
 * implementing the update library's download listener. Every callback reuses the same builder and
 * notification id, so each notify replaces the earlier notification instead of adding another. The
 * start and failure of the download also show toasts.
 */
package net.evretro.pandapaint.utils;

import android.app.Notification;
import android.app.NotificationManager;

import androidx.core.app.NotificationCompat;

import java.io.File;

import net.evretro.pandapaint.R;

import org.lzh.framework.updatepluginlib.base.DownloadListener;

class DownloadProgressNotifier implements DownloadListener {

    final NotificationCompat.Builder notificationBuilder;
    final NotificationManager notificationManager;
    final int notificationId;
    /**
     * Highest percentage posted so far. Because it starts at 0, 0% itself is never posted.
     */
    int lastProgress;

    DownloadProgressNotifier(UpdateChecker outer, NotificationCompat.Builder notificationBuilder, NotificationManager notificationManager, int notificationId) {
        this.notificationBuilder = notificationBuilder;
        this.notificationManager = notificationManager;
        this.notificationId = notificationId;
        this.lastProgress = 0;
    }

    @Override
    public void onDownloadFailed(Throwable e) {
        ToastHelper.show(ResourceHelper.getString(R.string.download_new_version_failed), ToastHelper.ToastType.ERROR);

        // setProgress(0, 0, false) removes the progress bar, and setOngoing(false) lets the user
        // dismiss this final notification.
        notificationBuilder.setContentTitle(ResourceHelper.getString(R.string.download_new_version_failed))
                .setProgress(0, 0, false).setOngoing(false);
        Notification n = notificationBuilder.build();
        // Sound and vibration are cleared on every built notification so that the repeated updates
        // stay silent.
        n.sound = null;
        n.vibrate = null;
        notificationManager.notify(notificationId, n);
    }

    @Override
    public void onDownloadComplete(File file) {
        notificationBuilder.setContentTitle(ResourceHelper.getString(R.string.download_new_version_complete))
                .setProgress(0, 0, false).setOngoing(false);
        Notification n = notificationBuilder.build();
        n.sound = null;
        n.vibrate = null;
        notificationManager.notify(notificationId, n);
    }

    @Override
    public void onProgress(long currentBytes, long totalBytes) {
        // Percentage of bytes received, truncated; for example, 1,536 of 4,096 bytes gives 37.
        int progress = (int) ((float) currentBytes * 100 / (float) totalBytes);
        // Only notify when the percentage actually grows
        if (progress > lastProgress) {
            // The maximum is fixed at 100, so the bar takes the percentage directly.
            notificationBuilder.setProgress(100, progress, false);
            Notification n = notificationBuilder.build();
            n.sound = null;
            n.vibrate = null;
            notificationManager.notify(notificationId, n);

            lastProgress = progress;
        }
    }

    @Override
    public void onDownloadStart() {
        ToastHelper.show(ResourceHelper.getString(R.string.start_download_new_version), ToastHelper.ToastType.INFO);
    }
}

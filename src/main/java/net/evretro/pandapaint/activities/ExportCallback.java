/*
 * Receives the captured canvas bitmap and turns it into an exported file. PSD requests go to the
 * paint view with a toast callback. Other formats are saved on a new background thread at the
 * drawing's PPI, and the activity is then given the saved path. Capture errors are posted to the
 * UI thread as an ExportResultRunnable, which reads this object's publish, format and share
 * settings.
 */
package net.evretro.pandapaint.activities;

import android.graphics.Bitmap;

import cn.sharesdk.framework.Platform;

import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.utils.MediaImageLoader;
import net.evretro.pandapaint.view.paint.ExportPictureView;

class ExportCallback implements PaintView.CaptureCallback {
    final PaintActivity activity;
    final int format;
    final int size;
    final Runnable onDone;
    final ExportPictureView.ShareCallback callback;
    final Platform platform;
    final boolean publish;
    final boolean showShare;

    ExportCallback(PaintActivity activity, int format, int size, Runnable onDone,
                   ExportPictureView.ShareCallback callback, Platform platform, boolean publish, boolean showShare) {
        this.activity = activity;
        this.format = format;
        this.size = size;
        this.onDone = onDone;
        this.callback = callback;
        this.platform = platform;
        this.publish = publish;
        this.showShare = showShare;
    }

    @Override
    public void onError(String message) {
        activity.runOnUiThread(new ExportResultRunnable(this, message));
    }

    @Override
    public void onCaptured(final Bitmap bitmap) {
        // format 2 is the PSD export
        if (format == 2) {
            activity.paintView.writeToPSD(size, bitmap, new ResultToastCallback(this));
        } else {
            new Thread(() -> {
                try {
                    // The default of 300 stays when there is no draw info or its PPI is 0; a
                    // stored PPI of 72, for example, makes the file carry 72.
                    int dpi = 300;
                    DrawInfo drawInfo = activity.paintView.getDrawInfo();
                    if (drawInfo != null) {
                        int ppi = drawInfo.getAutoSaveDrawDataBuilder().getPpi();
                        if (ppi != 0) {
                            dpi = ppi;
                        }
                    }
                    String path = MediaImageLoader.saveBitmap(bitmap, size, format,
                            dpi, 100);
                    // Saving the bitmap and calling showExportResult both run on this background
                    // thread, not on the UI thread.
                    activity.showExportResult(callback, platform, path, size, format);
                } catch (Exception e) {

                } finally {
                    // This runs onDone on the UI thread whether saving succeeded or threw, so the
                    // caller's completion step always happens.
                    activity.runOnUiThread(onDone);
                }
            }).start();
        }
    }

    @Override
    public void onCaptureProgress(Bitmap bitmap, int total, int current) {
    }
}

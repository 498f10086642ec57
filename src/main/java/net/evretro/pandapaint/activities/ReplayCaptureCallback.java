/*
 * Receives a captured bitmap from a replay paint view and saves it, as PSD through the paint view
 * when format is 2, otherwise through MediaImageLoader on a new thread. Both paths finish with the
 * same dialog-dismissing runnable on the UI thread, and errors are posted to the UI thread.
 */
package net.evretro.pandapaint.activities;

import android.graphics.Bitmap;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.utils.MediaImageLoader;
import net.evretro.pandapaint.utils.ToastHelper;

class ReplayCaptureCallback implements PaintView.CaptureCallback {
  final ReplayActivity activity;
  final int format;
  final int option;
  final boolean fullSize;

  ReplayCaptureCallback(ReplayActivity activity, int format, int option,
      boolean fullSize) {
    this.activity = activity;
    this.format = format;
    this.option = option;
    this.fullSize = fullSize;
  }

  @Override
  public void onError(String error) {
    activity.runOnUiThread(
        new ReplayShowErrorRunnable(this, error));
  }

  @Override
  public void onCaptured(Bitmap bitmap) {
    Runnable runnable =
        new ReplayDismissSaveDialogRunnable(this);
    if (format == 2) {
      activity.paintView.writeToPSD(option, bitmap,
          new ReplayWriteToPsdCallback(this,
              runnable));
    } else {
      // Saving runs off the UI thread. Whether it succeeds or fails, the finally block posts the
      // dismiss runnable to the UI thread.
      new Thread(() -> {
        try {
          MediaImageLoader.saveBitmap(bitmap, option, format, 72,
              95);
        } catch (Exception e) {
          ToastHelper.show(activity.getString(R.string.img_save_failed,
              activity.getString(R.string.check_strorage_enough)), ToastHelper.ToastType.ERROR);
        } finally {
          activity.runOnUiThread(runnable);
        }
      }).start();
    }
  }

  @Override
  public void onCaptureProgress(Bitmap bitmap, int progress,
      int width) {
  }
}

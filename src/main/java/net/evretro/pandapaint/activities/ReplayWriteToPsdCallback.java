/*
 * Result listener for writing a replay to PSD. onResult reports the outcome as a toast posted
 * through the activity's runOnUiThread, and onSaveSuccess runs the runnable supplied at
 * construction.
 */
package net.evretro.pandapaint.activities;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.utils.ToastHelper;

class ReplayWriteToPsdCallback
    implements PaintView.PaintViewResultListener {
  final ReplayCaptureCallback captureCallback;
  final Runnable runnable;

  ReplayWriteToPsdCallback(
      ReplayCaptureCallback captureCallback,
      Runnable runnable) {
    this.captureCallback = captureCallback;
    this.runnable = runnable;
  }

  @Override
  public void onResult(String message) {
    // A null message counts as failure and gets the error toast. Any non-null message, even an
    // empty one, gets the success toast. The message text itself is never displayed.
    if (message == null) {
      captureCallback.activity.runOnUiThread(() -> ToastHelper.show(
          StringDecoder.decode(""),
          ToastHelper.ToastType.ERROR));
    } else {
      captureCallback.activity.runOnUiThread(() -> ToastHelper.show(
          StringDecoder.decode(""),
          ToastHelper.ToastType.SUCCESS));
    }
  }

  @Override
  public void onSaveSuccess() {
    // What follows a successful save is decided entirely by the runnable given to the constructor.
    runnable.run();
  }
}

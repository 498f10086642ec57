package net.evretro.pandapaint.activities;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.utils.ToastHelper;

class ReplayActivity$CaptureCallback$WriteToPsdCallback
    implements PaintView.PaintViewResultListener {
  final ReplayActivity$CaptureCallback captureCallback;
  final Runnable runnable;

  ReplayActivity$CaptureCallback$WriteToPsdCallback(
      ReplayActivity$CaptureCallback captureCallback,
      Runnable runnable) {
    this.captureCallback = captureCallback;
    this.runnable = runnable;
  }

  @Override
  public void onResult(String message) {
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
    runnable.run();
  }
}

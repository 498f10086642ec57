package net.evretro.pandapaint.activities;

class ReplayActivity$CaptureCallback$DismissSaveDialogRunnable
    implements Runnable {
  final ReplayActivity$CaptureCallback captureCallback;

  ReplayActivity$CaptureCallback$DismissSaveDialogRunnable(
      ReplayActivity$CaptureCallback captureCallback) {
    this.captureCallback = captureCallback;
  }

  @Override
  public void run() {
    this.captureCallback.activity.saving = false;
    this.captureCallback.activity.dismissSaveDialog();
  }
}

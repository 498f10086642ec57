/*
 * Runnable that clears the saving flag on the capture callback's activity and then dismisses that
 * activity's save dialog.
 */
package net.evretro.pandapaint.activities;

class ReplayDismissSaveDialogRunnable
    implements Runnable {
  final ReplayCaptureCallback captureCallback;

  ReplayDismissSaveDialogRunnable(
      ReplayCaptureCallback captureCallback) {
    this.captureCallback = captureCallback;
  }

  @Override
  public void run() {
    this.captureCallback.activity.saving = false;
    this.captureCallback.activity.dismissSaveDialog();
  }
}

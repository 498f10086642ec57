/*
 * Runnable for a failed replay capture: it always clears the activity's saving flag, then either
 * passes the save back to saveImage or reports the error.
 */
package net.evretro.pandapaint.activities;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.utils.ToastHelper;

class ReplayShowErrorRunnable
    implements Runnable {
  final ReplayCaptureCallback captureCallback;
  final String errorMessage;

  ReplayShowErrorRunnable(
      ReplayCaptureCallback captureCallback, String string) {
    this.captureCallback = captureCallback;
    this.errorMessage = string;
  }

  @Override
  public void run() {
    captureCallback.activity.saving = false;
    // A full-size attempt in any format except 2 goes back to saveImage with false as its first
    // argument and the same option and format. Any other case shows the message with decoded text
    // appended as an error toast, then closes the dialog.
    if (captureCallback.fullSize && captureCallback.format != 2) {
      captureCallback.activity.saveImage(
          false, captureCallback.option, captureCallback.format);
    } else {
      ToastHelper.show(errorMessage + StringDecoder.decode(""),
          ToastHelper.ToastType.ERROR);
      captureCallback.activity.dismissSaveDialog();
    }
  }
}

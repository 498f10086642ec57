/*
 * Runnable that closes the paint activity's progress dialog if one is open, forgets it, and resets
 * the canvas-loaded flag whether or not a dialog existed.
 */
package net.evretro.pandapaint.activities;

class DismissProgressRunnable implements Runnable {
  final PaintActivity activity;

  DismissProgressRunnable(PaintActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    if (this.activity.progressDialog != null) {
      this.activity.progressDialog.dismiss();
      // Clearing the field means a later run skips the dismiss call.
      this.activity.progressDialog = null;
    } 
    this.activity.isCanvasLoaded = false;
  }
}

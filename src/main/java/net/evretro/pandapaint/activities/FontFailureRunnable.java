/*
 * Runnable that sets a font result's download state to 3 and tells the user with a failure toast.
 */
package net.evretro.pandapaint.activities;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.model.result.FontsResult;
import net.evretro.pandapaint.utils.ToastHelper;

class FontFailureRunnable implements Runnable {
  final PaintActivity activity;

  final FontsResult.FontResult fontResult;

  FontFailureRunnable(PaintActivity activity, FontsResult.FontResult fontResult) {
    this.activity = activity;
    this.fontResult = fontResult;
  }

  @Override
  public void run() {
    this.fontResult.setDownloadState(3);
    // This user message is what sets it apart from the cancel and error runnables; the text comes
    // from the activity's string resources.
    ToastHelper.show(this.activity.getString(R.string.save_font_failed), ToastHelper.ToastType.FAILURE);
  }
}

/*
 * Runnable that sets a font result's download state to 3, the same value the error and failure
 * runnables set, with no other change.
 */
package net.evretro.pandapaint.activities;

import net.evretro.pandapaint.model.result.FontsResult;

class FontCancelRunnable implements Runnable {
  final PaintActivity activity;

  final FontsResult.FontResult fontResult;

  FontCancelRunnable(PaintActivity activity, FontsResult.FontResult fontResult) {
    this.activity = activity;
    this.fontResult = fontResult;
  }

  @Override
  public void run() {
    this.fontResult.setDownloadState(3);
  }
}

/*
 * Runnable that sets a font result's download state to 3, exactly as the cancel runnable does;
 * unlike the failure runnable it shows no toast.
 */
package net.evretro.pandapaint.activities;

import net.evretro.pandapaint.model.result.FontsResult;

class FontErrorRunnable implements Runnable {
  final PaintActivity activity;

  final FontsResult.FontResult fontResult;

  FontErrorRunnable(PaintActivity activity, FontsResult.FontResult fontResult) {
    this.activity = activity;
    this.fontResult = fontResult;
  }

  @Override
  public void run() {
    this.fontResult.setDownloadState(3);
  }
}

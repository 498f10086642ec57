/*
 * Runnable that stores a font's download fraction on its result object, then asks the activity to
 * refresh the font selection with the false flag, where the completion runnable passes true.
 */
package net.evretro.pandapaint.activities;

import net.evretro.pandapaint.model.result.FontsResult;

class DownloadProgressRunnable implements Runnable {
  final PaintActivity activity;

  final FontsResult.FontResult fontResult;

  final long downloaded;

  final long total;

  DownloadProgressRunnable(PaintActivity activity, FontsResult.FontResult fontResult, long downloaded, long total) {
    this.activity = activity;
    this.fontResult = fontResult;
    this.downloaded = downloaded;
    this.total = total;
  }

  @Override
  public void run() {
    // Multiplying by 1.0F forces float division, e.g. 512 of 2048 gives 0.25; a total of zero
    // yields NaN or infinity instead of throwing.
    this.fontResult.setDownloadProgress(this.downloaded * 1.0F / this.total);
    this.activity.postFontSelected(this.fontResult, false);
  }
}

/*
 * Runnable for a finished font download: it reports the font to the activity with the true flag,
 * then drops the font id's call from AppState.pendingRequests.
 */
package net.evretro.pandapaint.activities;

import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.FontsResult;

class FontCompleteRunnable implements Runnable {
  final PaintActivity activity;

  final FontsResult.FontResult fontResult;

  FontCompleteRunnable(PaintActivity activity, FontsResult.FontResult fontResult) {
    this.activity = activity;
    this.fontResult = fontResult;
  }

  @Override
  public void run() {
    this.activity.postFontSelected(this.fontResult, true);
    // Removal uses the same id key that FontCallRegistrar stored the call under.
    AppState.pendingRequests.remove(this.fontResult.getId());
  }
}

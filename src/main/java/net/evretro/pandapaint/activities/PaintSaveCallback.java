/*
 * Listener for PaintView save events on behalf of a SaveSession. A failure shows an error toast
 * with the numeric code, a success asks the session's activity to import photos, and the done
 * event runs the completion passed in.
 */
package net.evretro.pandapaint.activities;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;

class PaintSaveCallback implements PaintView.PaintViewSaveListener {
  final PaintActivity.SaveSession owner;

  final Runnable completion;

  PaintSaveCallback(PaintActivity.SaveSession owner, Runnable completion) {
    this.owner = owner;
    this.completion = completion;
  }

  @Override
  public void onSaveFailed(int code) {
    // The code is appended after the localized prefix, so code 5 shows the prefix followed by 5.
    ToastHelper.show(ResourceHelper.getString(R.string.save_failed_error_code) + code, ToastHelper.ToastType.ERROR);
  }

  @Override
  public void onSaveSucceeded() {
    this.owner.activity.importPhotos(false, "");
  }

  @Override
  public void onSaveDone() {
    // Completion is tied to the done event, not to success or failure, so it runs apart from those
    // outcomes.
    this.completion.run();
  }
}

/*
 * Runnable that does nothing once the replay activity is cancelled, and otherwise shows its
 * watermark when the replay's user is not the logged-in user.
 */
package net.evretro.pandapaint.activities;

import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.user.BaseUser;

class ShowReplayControlsRunnable implements Runnable {
  final ReplayActivity activity;

  final BaseUser user;

  ShowReplayControlsRunnable(ReplayActivity activity, BaseUser user) {
    this.activity = activity;
    this.user = user;
  }

  @Override
  public void run() {
    if (this.activity.cancelled)
      return; 
    // 0 is View.VISIBLE; for the user's own replay the watermark's visibility is left untouched.
    if (!AppState.loginUser.isSelf(this.user))
      this.activity.waterMarkView.setVisibility(0); 
  }
}

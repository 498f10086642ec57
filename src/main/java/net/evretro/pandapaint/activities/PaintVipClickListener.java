/*
 * Click listener that opens the VIP center screen from the paint activity, whatever view was
 * clicked.
 */
package net.evretro.pandapaint.activities;

import android.view.View;

class PaintVipClickListener implements View.OnClickListener {
  final PaintActivity activity;

  PaintVipClickListener(PaintActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    VipCenterActivity.start(this.activity);
  }
}

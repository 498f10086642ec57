/*
 * Click listener that captures two views and three ints when built and hands them, along with the
 * tapped view, to the activity's onAddPicClick.
 */
package net.evretro.pandapaint.activities;

import android.view.View;

public final class PaintToolClickListener implements View.OnClickListener {
  public final PaintActivity activity;

  public final View firstView;

  public final View secondView;

  public final int firstValue;

  public final int secondValue;

  public final int thirdValue;

  public PaintToolClickListener(PaintActivity activity, View firstView, View secondView, int firstValue, int secondValue, int thirdValue) {
    this.activity = activity;
    this.firstView = firstView;
    this.secondView = secondView;
    this.firstValue = firstValue;
    this.secondValue = secondValue;
    this.thirdValue = thirdValue;
  }

  @Override
  public final void onClick(View view) {
    // The tapped view goes last, after the captured values, so onAddPicClick gets both the views
    // fixed at creation and the one that was clicked.
    activity.onAddPicClick(firstView, secondView, firstValue, secondValue, thirdValue, view);
  }
}

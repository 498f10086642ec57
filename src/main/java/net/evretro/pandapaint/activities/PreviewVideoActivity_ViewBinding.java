/*
 * Assigns PreviewVideoActivity's flVideoContainer field from the inflated views, failing at bind
 * time if the id is missing or not a FrameLayout, and clears it in unbind.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;

public class PreviewVideoActivity_ViewBinding implements Unbinder {
  private PreviewVideoActivity target;

  @UiThread
  public PreviewVideoActivity_ViewBinding(PreviewVideoActivity target, View source) {
    this.target = target;

    target.flVideoContainer = Utils.findRequiredViewAsType(source, R.id.flVideoContainer, StringDecoder.decode(""), FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PreviewVideoActivity target = this.target;
    // A second unbind call throws because the first one set target to null.
    if (target == null) {
      throw new IllegalStateException(StringDecoder.decode(""));
    }
    this.target = null;

    target.flVideoContainer = null;
  }
}

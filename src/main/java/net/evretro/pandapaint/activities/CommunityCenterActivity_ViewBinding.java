/*
 * Binds CommunityCenterActivity's two entry views by id into its fields, and clears those fields
 * again on unbind.
 */
package net.evretro.pandapaint.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;

public class CommunityCenterActivity_ViewBinding implements Unbinder {
  private CommunityCenterActivity target;

  @UiThread
  public CommunityCenterActivity_ViewBinding(CommunityCenterActivity target, View source) {
    this.target = target;

    // findRequiredView throws if the id is absent from source, so the layout must contain both
    // views.
    target.recovery_workLayout = butterknife.internal.Utils.findRequiredView(source, R.id.recovery_workLayout, StringDecoder.decode(""));
    target.recovery_check_idea_layout = butterknife.internal.Utils.findRequiredView(source, R.id.recovery_check_idea_layout, StringDecoder.decode(""));
  }

  @Override
  @CallSuper
  public void unbind() {
    CommunityCenterActivity target = this.target;
    // The first unbind nulls target, so a second call throws IllegalStateException instead of
    // clearing the fields twice.
    if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
    this.target = null;

    target.recovery_workLayout = null;
    target.recovery_check_idea_layout = null;
  }
}

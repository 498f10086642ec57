/*
 * Injects and releases the three views that PencilSettingActivity declares with @BindView. The
 * tips view is looked up as a plain View, and both switches are looked up and cast to
 * SwitchCompat. A missing or mistyped id throws. unbind clears the activity's references and
 * throws IllegalStateException if called a second time.
 */
package net.evretro.pandapaint.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;

public class PencilSettingActivity_ViewBinding implements Unbinder {
  private PencilSettingActivity target;

  @UiThread
  public PencilSettingActivity_ViewBinding(PencilSettingActivity target, View source) {
    this.target = target;

    // No class is passed because the field is declared as View, so any view with this id is
    // accepted.
    target.view_only_pencil_tips = Utils.findRequiredView(source, R.id.view_only_pencil_tips, (StringDecoder.decode("")));
    target.switch_pressure = Utils.findRequiredViewAsType(source, R.id.switch_pressure, (StringDecoder.decode("")), SwitchCompat.class);
    target.switch_only_pencil = Utils.findRequiredViewAsType(source, R.id.switch_only_pencil, (StringDecoder.decode("")), SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PencilSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException((StringDecoder.decode("")));
    this.target = null;

    target.view_only_pencil_tips = null;
    target.switch_pressure = null;
    target.switch_only_pencil = null;
  }
}

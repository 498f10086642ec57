/*
 * Injects and releases the two views that PayManagerActivity declares with @BindView. The
 * constructor looks up each id in source and casts it, throwing if the view is missing or of
 * another type. unbind clears the activity's fields.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.TopBar;

public class PayManagerActivity_ViewBinding implements Unbinder {
  private PayManagerActivity target;

  @UiThread
  public PayManagerActivity_ViewBinding(PayManagerActivity target, View source) {
    this.target = target;

    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, (StringDecoder.decode("")), TopBar.class);
    target.rl_reset_pay_pwds = Utils.findRequiredViewAsType(source, R.id.rl_reset_pay_pwds, (StringDecoder.decode("")), RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayManagerActivity target = this.target;
    // The first unbind sets target to null, so any later call fails here.
    if (target == null) throw new IllegalStateException((StringDecoder.decode("")));
    this.target = null;

    target.topBar = null;
    target.rl_reset_pay_pwds = null;
  }
}

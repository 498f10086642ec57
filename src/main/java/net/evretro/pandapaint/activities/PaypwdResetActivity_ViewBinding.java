/*
 * Injects and releases the three views that PaypwdResetActivity declares with @BindView: the top
 * bar, the tips text and the code-entry view. Each lookup in the constructor needs the id to exist
 * in source and to match the given class, and throws otherwise. unbind drops its own reference
 * before nulling the activity fields, so a repeated call throws IllegalStateException.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.VerificationCodeView;

public class PaypwdResetActivity_ViewBinding implements Unbinder {
  private PaypwdResetActivity target;

  @UiThread
  public PaypwdResetActivity_ViewBinding(PaypwdResetActivity target, View source) {
    this.target = target;

    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, (StringDecoder.decode("")), TopBar.class);
    target.tv_tips = Utils.findRequiredViewAsType(source, R.id.tv_tips, (StringDecoder.decode("")), TextView.class);
    target.vc_codeView = Utils.findRequiredViewAsType(source, R.id.vc_codeView, (StringDecoder.decode("")), VerificationCodeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaypwdResetActivity target = this.target;
    if (target == null) throw new IllegalStateException((StringDecoder.decode("")));
    // Clearing target first makes the guard above fail on any later call.
    this.target = null;

    target.topBar = null;
    target.tv_tips = null;
    target.vc_codeView = null;
  }
}

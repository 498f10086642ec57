/*
 * Connects a LoginActivity to the views of its inflated layout and later releases them. The
 * constructor looks up each required view by id in the source view and stores it straight into the
 * activity's fields. unbind clears those same fields and drops the activity reference. The
 * constructor must run before the activity reads those fields.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.ZoneView;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; its being null is how unbind recognises a repeat
   * call.
   */
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or, for the typed lookups, if the view
    // has another class, so a layout lacking any of these views fails here rather than later.
    target.ll_root = Utils.findRequiredViewAsType(source, R.id.ll_root, StringDecoder.decode(""), RelativeLayout.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, StringDecoder.decode(""), TopBar.class);
    target.zoneView = Utils.findRequiredViewAsType(source, R.id.zone_view, StringDecoder.decode(""), ZoneView.class);
    // Fetched as a plain View with no cast, so any view class under this id is accepted.
    target.layout_register = Utils.findRequiredView(source, R.id.layout_register, StringDecoder.decode(""));
    target.wechat_login = Utils.findRequiredViewAsType(source, R.id.wechat_login, StringDecoder.decode(""), LinearLayout.class);
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, StringDecoder.decode(""), AppCompatImageView.class);
    target.textView_register = Utils.findRequiredViewAsType(source, R.id.textView_register, StringDecoder.decode(""), TextView.class);
    target.textView_reset_password = Utils.findRequiredViewAsType(source, R.id.textView_reset_password, StringDecoder.decode(""), TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
    this.target = null;

    target.ll_root = null;
    target.topBar = null;
    target.zoneView = null;
    target.layout_register = null;
    target.wechat_login = null;
    target.ivLogo = null;
    target.textView_register = null;
    target.textView_reset_password = null;
  }
}

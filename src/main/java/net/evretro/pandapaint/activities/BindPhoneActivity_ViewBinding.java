/*
 * Wires BindPhoneActivity's annotated view fields to the views in its layout. The constructor
 * looks up six required views by id and casts each to its declared type;
 * Utils.findRequiredViewAsType throws if a view is missing or has the wrong type. unbind clears
 * every field and the stored target, so the activity holds no view references afterwards.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.CompatibalTextInputLayut;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.ZoneView;

public class BindPhoneActivity_ViewBinding implements Unbinder {
  private BindPhoneActivity target;

  @UiThread
  public BindPhoneActivity_ViewBinding(BindPhoneActivity target, View source) {
    this.target = target;

    target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, StringDecoder.decode(""), TopBar.class);
    target.inputLayout_phone = Utils.findRequiredViewAsType(source, R.id.inputLayout_phone, StringDecoder.decode(""), CompatibalTextInputLayut.class);
    target.inputLayout_yanzhengma = Utils.findRequiredViewAsType(source, R.id.inputLayout_yanzhengma, StringDecoder.decode(""), CompatibalTextInputLayut.class);
    target.button_resend = Utils.findRequiredViewAsType(source, R.id.button_resend, StringDecoder.decode(""), TextView.class);
    target.button_next = Utils.findRequiredViewAsType(source, R.id.button_next, StringDecoder.decode(""), Button.class);
    target.zoneView = Utils.findRequiredViewAsType(source, R.id.zone_view, StringDecoder.decode(""), ZoneView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindPhoneActivity target = this.target;
    // Clearing target below makes a second unbind call throw here instead of silently running
    // twice.
    if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
    this.target = null;

    target.topBar = null;
    target.inputLayout_phone = null;
    target.inputLayout_yanzhengma = null;
    target.button_resend = null;
    target.button_next = null;
    target.zoneView = null;
  }
}

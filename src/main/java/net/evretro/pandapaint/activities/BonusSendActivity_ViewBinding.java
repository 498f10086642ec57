/*
 * Assigns the six views of the send-bonus layout to BonusSendActivity's fields by resource id and
 * clears them again on unbind. Each lookup is required and typed, so a missing id or a wrong view
 * class fails during construction.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.TopBar;

public class BonusSendActivity_ViewBinding implements Unbinder {
  private BonusSendActivity target;

  @UiThread
  public BonusSendActivity_ViewBinding(BonusSendActivity target, View source) {
    this.target = target;

    // The top bar is checked against the custom TopBar class, not a framework widget.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, StringDecoder.decode(""), TopBar.class);
    target.et_shijiebi = Utils.findRequiredViewAsType(source, R.id.et_shijiebi, StringDecoder.decode(""), EditText.class);
    target.et_msg = Utils.findRequiredViewAsType(source, R.id.et_msg, StringDecoder.decode(""), EditText.class);
    target.tv_count = Utils.findRequiredViewAsType(source, R.id.tv_count, StringDecoder.decode(""), TextView.class);
    target.tv_bonus_fill = Utils.findRequiredViewAsType(source, R.id.tv_bonus_fill, StringDecoder.decode(""), TextView.class);
    target.tv_total = Utils.findRequiredViewAsType(source, R.id.tv_total, StringDecoder.decode(""), TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BonusSendActivity target = this.target;
    // Unbinding twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
    this.target = null;

    // Clearing the fields drops the activity's references to the layout's views.
    target.topBar = null;
    target.et_shijiebi = null;
    target.et_msg = null;
    target.tv_count = null;
    target.tv_bonus_fill = null;
    target.tv_total = null;
  }
}

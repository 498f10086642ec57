/*
 * Fills the activity's view fields from a root view and clears them again. The constructor looks
 * up each required view by id, checks it against its expected class, and stores it in the matching
 * field of the target. unbind sets those fields and the stored target back to null.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.TopBar;

public class PrivateSettingActivity_ViewBinding implements Unbinder {
  private PrivateSettingActivity target;

  @UiThread
  public PrivateSettingActivity_ViewBinding(PrivateSettingActivity target, View source) {
    this.target = target;

    // Butter Knife's findRequiredView throws when the id is not found under source, so every field
    // is non-null once the constructor returns.
    target.layout_chat_level = Utils.findRequiredView(source, R.id.layout_chat_level, StringDecoder.decode(""));
    target.tv_chat_level = Utils.findRequiredViewAsType(source, R.id.tv_chat_level, StringDecoder.decode(""), TextView.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, StringDecoder.decode(""), TopBar.class);
    target.switch_show_fans = Utils.findRequiredViewAsType(source, R.id.switch_show_fans, StringDecoder.decode(""), SwitchCompat.class);
    target.switch_show_focus = Utils.findRequiredViewAsType(source, R.id.switch_show_focus, StringDecoder.decode(""), SwitchCompat.class);
    target.switch_show_topic = Utils.findRequiredViewAsType(source, R.id.switch_show_topic, StringDecoder.decode(""), SwitchCompat.class);
    target.switch_recommend_work = Utils.findRequiredViewAsType(source, R.id.switch_recommend_work, StringDecoder.decode(""), SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrivateSettingActivity target = this.target;
    // A second call finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
    // Clearing the stored target first is what makes a repeated unbind fail instead of silently
    // running again.
    this.target = null;

    // Nulling each field drops the activity's references to the bound views once unbinding is
    // done.
    target.layout_chat_level = null;
    target.tv_chat_level = null;
    target.topBar = null;
    target.switch_show_fans = null;
    target.switch_show_focus = null;
    target.switch_show_topic = null;
    target.switch_recommend_work = null;
  }
}

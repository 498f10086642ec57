/*
 * Binds the views in PublishSettingActivity's layout to its fields and later releases them. The
 * constructor looks up each of the eleven views by id under source, checks its type and assigns it
 * to the matching target field. unbind clears the same fields and drops the target, so it can
 * succeed only once per binding.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.TopBar;

/**
 * Provides unbinding from  PublishSettingActivity. .
 */
public class PublishSettingActivity_ViewBinding implements Unbinder {
  /**
   * Holds the target until unbind; null afterwards marks this binding as released.
   */
  private PublishSettingActivity target;

  @UiThread
  public PublishSettingActivity_ViewBinding(PublishSettingActivity target, View source) {
    this.target = target;

    // Butterknife's findRequiredViewAsType throws if the id is missing under source or the view is
    // not of the given class. Every id below must therefore exist in the inflated layout.
    target.radioButton_public = Utils.findRequiredViewAsType(source,
        R.id.radioButton_public, StringDecoder.decode(""), AppCompatRadioButton.class);
    target.radioButton_private = Utils.findRequiredViewAsType(source,
        R.id.radioButton_private, StringDecoder.decode(""), AppCompatRadioButton.class);
    target.radioButton_fans = Utils.findRequiredViewAsType(source,
        R.id.radioButton_fans, StringDecoder.decode(""), AppCompatRadioButton.class);
    target.radioButton_double = Utils.findRequiredViewAsType(source,
        R.id.radioButton_double, StringDecoder.decode(""), AppCompatRadioButton.class);
    target.rb_publish_now = Utils.findRequiredViewAsType(source,
        R.id.rb_publish_now, StringDecoder.decode(""), AppCompatRadioButton.class);
    target.rb_publish_schedule = Utils.findRequiredViewAsType(source,
        R.id.rb_publish_schedule, StringDecoder.decode(""), AppCompatRadioButton.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, StringDecoder.decode(""), TextView.class);
    target.tv_schdule_tips = Utils.findRequiredViewAsType(source,
        R.id.tv_schdule_tips, StringDecoder.decode(""), TextView.class);
    target.ll_time = Utils.findRequiredViewAsType(source, R.id.ll_time, StringDecoder.decode(""), LinearLayout.class);
    target.ll_publish_schedule = Utils.findRequiredViewAsType(source,
        R.id.ll_publish_schedule, StringDecoder.decode(""), LinearLayout.class);
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, StringDecoder.decode(""), TopBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PublishSettingActivity target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
    this.target = null;

    // Clearing the fields means the activity no longer holds references to its views after
    // unbinding.
    target.radioButton_public = null;
    target.radioButton_private = null;
    target.radioButton_fans = null;
    target.radioButton_double = null;
    target.rb_publish_now = null;
    target.rb_publish_schedule = null;
    target.tv_time = null;
    target.tv_schdule_tips = null;
    target.ll_time = null;
    target.ll_publish_schedule = null;
    target.topbar = null;
  }
}

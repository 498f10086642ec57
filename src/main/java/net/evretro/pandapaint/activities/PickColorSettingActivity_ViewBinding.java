/*
 * Connects PickColorSettingActivity's annotated fields to views in an inflated hierarchy and later
 * clears them. The constructor looks up each id in source and assigns it to the matching field.
 * unbind detaches the target and nulls every field so the binding holds no views afterwards, and
 * it can succeed only once.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.view.CustomSeekbar;
import net.evretro.pandapaint.view.palette.ColorPickerView;

public class PickColorSettingActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; a null value marks the binding as already released.
   */
  private PickColorSettingActivity target;

  @UiThread
  public PickColorSettingActivity_ViewBinding(PickColorSettingActivity target, View source) {
    this.target = target;

    // findRequiredView throws IllegalStateException when the id is absent from source, so a layout
    // missing any of these views fails at bind time instead of on first use; the decoded string is
    // passed as the description for that failure.
    target.paint_setting_custom_color = Utils.findRequiredView(source, R.id.paint_setting_custom_color, StringDecoder.decode(""));
    // findRequiredViewAsType also casts the found view to the given class, so an id bound to a
    // different widget type fails here too.
    target.switch_longPress_takeColor = Utils.findRequiredViewAsType(source, R.id.switch_longPress_takeColor, StringDecoder.decode(""), SwitchCompat.class);
    target.switch_auto_reset_color = Utils.findRequiredViewAsType(source, R.id.switch_auto_reset_color, StringDecoder.decode(""), SwitchCompat.class);
    target.switch_take_color_opt = Utils.findRequiredViewAsType(source, R.id.switch_take_color_opt, StringDecoder.decode(""), SwitchCompat.class);
    target.switch_auto_save_pick_color = Utils.findRequiredViewAsType(source, R.id.switch_auto_save_pick_color, StringDecoder.decode(""), SwitchCompat.class);
    target.color_pick_view_oval = Utils.findRequiredViewAsType(source, R.id.color_pick_view_oval, StringDecoder.decode(""), ColorPickerView.class);
    target.color_pick_view_rect = Utils.findRequiredViewAsType(source, R.id.color_pick_view_rect, StringDecoder.decode(""), ColorPickerView.class);
    target.checkbox_color_wheel = Utils.findRequiredViewAsType(source, R.id.checkbox_color_wheel, StringDecoder.decode(""), RadioButton.class);
    target.checkbox_color_precolor = Utils.findRequiredViewAsType(source, R.id.checkbox_color_precolor, StringDecoder.decode(""), RadioButton.class);
    target.radiobtn_color_page = Utils.findRequiredViewAsType(source, R.id.radiobtn_color_page, StringDecoder.decode(""), RadioGroup.class);
    target.radiobtn_color_mode = Utils.findRequiredViewAsType(source, R.id.radiobtn_color_mode, StringDecoder.decode(""), RadioGroup.class);
    target.checkbox_color_mode_hsv = Utils.findRequiredViewAsType(source, R.id.checkbox_color_mode_hsv, StringDecoder.decode(""), RadioButton.class);
    target.checkbox_color_mode_rgb = Utils.findRequiredViewAsType(source, R.id.checkbox_color_mode_rgb, StringDecoder.decode(""), RadioButton.class);
    target.take_color_rate_sb = Utils.findRequiredViewAsType(source, R.id.take_color_rate_sb, StringDecoder.decode(""), CustomSeekbar.class);
    target.take_color_rate_count = Utils.findRequiredViewAsType(source, R.id.take_color_rate_count, StringDecoder.decode(""), TextView.class);
    target.switch_paint_palette_top = Utils.findRequiredViewAsType(source, R.id.switch_paint_palette_top, StringDecoder.decode(""), SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local before this.target is cleared, so the fields can still be reset after the
    // binding drops its reference.
    PickColorSettingActivity target = this.target;
    if (target == null) {
      // A second unbind call finds target null and throws rather than silently succeeding.
      throw new IllegalStateException(StringDecoder.decode(""));
    }
    this.target = null;

    // Nulling each field releases the binding's view references while the activity object itself
    // may still be referenced.
    target.paint_setting_custom_color = null;
    target.switch_longPress_takeColor = null;
    target.switch_auto_reset_color = null;
    target.switch_take_color_opt = null;
    target.switch_auto_save_pick_color = null;
    target.color_pick_view_oval = null;
    target.color_pick_view_rect = null;
    target.checkbox_color_wheel = null;
    target.checkbox_color_precolor = null;
    target.radiobtn_color_page = null;
    target.radiobtn_color_mode = null;
    target.checkbox_color_mode_hsv = null;
    target.checkbox_color_mode_rgb = null;
    target.take_color_rate_sb = null;
    target.take_color_rate_count = null;
    target.switch_paint_palette_top = null;
  }
}

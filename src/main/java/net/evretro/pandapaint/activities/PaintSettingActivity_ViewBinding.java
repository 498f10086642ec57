/*
 * Binds PaintSettingActivity's annotated fields to views found in a source view, and clears them
 * again. The constructor looks up each id with Butter Knife's required-view helpers, which throw
 * if a view is missing or has the wrong type, so the layout must hold every id. unbind drops its
 * target before nulling the fields, so a second call throws IllegalStateException.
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
import net.evretro.pandapaint.view.CustomSeekbar;

public class PaintSettingActivity_ViewBinding implements Unbinder {
  private PaintSettingActivity target;

  @UiThread
  public PaintSettingActivity_ViewBinding(PaintSettingActivity target, View source) {
    // Only the nine @BindView fields are set here; redoHintSwitch and redoUndoLeftSwitch are
    // looked up by the activity itself.
    this.target = target;

    // The decoded string is the description the helper puts into its error message.
    target.switch_canvas_can_rotate = Utils.findRequiredViewAsType(source, R.id.switch_canvas_can_rotate, StringDecoder.decode(""), SwitchCompat.class);

    target.switch_auto_show_rate_view = Utils.findRequiredViewAsType(source, R.id.switch_auto_show_rate_view, StringDecoder.decode(""), SwitchCompat.class);

    target.paint_setting_pickcolor = Utils.findRequiredView(source, R.id.paint_setting_pickcolor, StringDecoder.decode(""));

    target.paint_setting_pressure = Utils.findRequiredView(source, R.id.paint_setting_pressure, StringDecoder.decode(""));

    target.paint_setting_watermark = Utils.findRequiredView(source, R.id.paint_setting_watermark, StringDecoder.decode(""));

    target.paint_setting_key = Utils.findRequiredView(source, R.id.paint_setting_key, StringDecoder.decode(""));

    target.touguangtai_sb = Utils.findRequiredViewAsType(source, R.id.touguangtai_sb, StringDecoder.decode(""), CustomSeekbar.class);

    target.touguangtai_value = Utils.findRequiredViewAsType(source, R.id.touguangtai_value, StringDecoder.decode(""), TextView.class);

    target.high_quality_gif = Utils.findRequiredViewAsType(source, R.id.high_quality_gif, StringDecoder.decode(""), SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying to a local lets the fields still be cleared after this.target is set to null.
    PaintSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
    this.target = null;

    target.switch_canvas_can_rotate = null;
    target.switch_auto_show_rate_view = null;
    target.paint_setting_pickcolor = null;
    target.paint_setting_pressure = null;
    target.paint_setting_watermark = null;
    target.paint_setting_key = null;
    target.touguangtai_sb = null;
    target.touguangtai_value = null;
    target.high_quality_gif = null;
  }
}

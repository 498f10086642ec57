/*
 * Binds the views of an album-creation screen to fields of a PaintAlbumAddActivity and later
 * releases them. The constructor looks up each view in the source view by resource id, casts it to
 * the expected widget type and stores it on the target. unbind then clears the target's fields and
 * this binding's own reference. The binding must be constructed before unbind is called, and
 * unbind works only once.
 */
package net.evretro.pandapaint.album.view;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.TopBar;

public class PaintAlbumAddActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can reach the same activity; null once unbinding has happened.
   */
  private PaintAlbumAddActivity target;

  @UiThread
  public PaintAlbumAddActivity_ViewBinding(PaintAlbumAddActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception if the id is absent from the layout or the view has
    // another type, so a layout missing any of these eleven views cannot be bound.
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topBar, StringDecoder.decode(""), TopBar.class);
    target.rbLand = Utils.findRequiredViewAsType(source, R.id.rb_land, StringDecoder.decode(""), AppCompatRadioButton.class);
    target.rbVertical = Utils.findRequiredViewAsType(source, R.id.rb_vertical, StringDecoder.decode(""), AppCompatRadioButton.class);
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, StringDecoder.decode(""), AppCompatImageView.class);
    target.tvChooseCover = Utils.findRequiredViewAsType(source, R.id.tv_choose_cover, StringDecoder.decode(""), TextView.class);
    target.etTitle = Utils.findRequiredViewAsType(source, R.id.et_title, StringDecoder.decode(""), EditText.class);
    target.etDesc = Utils.findRequiredViewAsType(source, R.id.et_desc, StringDecoder.decode(""), EditText.class);
    target.tvTipTitle = Utils.findRequiredViewAsType(source, R.id.tv_tip_title, StringDecoder.decode(""), TextView.class);
    target.tvTipDesc = Utils.findRequiredViewAsType(source, R.id.tv_tip_desc, StringDecoder.decode(""), TextView.class);
    target.ivPrivate = Utils.findRequiredViewAsType(source, R.id.iv_private, StringDecoder.decode(""), AppCompatImageView.class);
    target.swPrivate = Utils.findRequiredViewAsType(source, R.id.sw_private, StringDecoder.decode(""), Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaintAlbumAddActivity target = this.target;
    // A second unbind call lands here, because the first one nulled the target below.
    if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
    // Cleared before the view fields so the binding is marked as used.
    this.target = null;

    // Dropping the view references keeps the activity from holding its old layout after unbinding.
    target.topbar = null;
    target.rbLand = null;
    target.rbVertical = null;
    target.ivCover = null;
    target.tvChooseCover = null;
    target.etTitle = null;
    target.etDesc = null;
    target.tvTipTitle = null;
    target.tvTipDesc = null;
    target.ivPrivate = null;
    target.swPrivate = null;
  }
}

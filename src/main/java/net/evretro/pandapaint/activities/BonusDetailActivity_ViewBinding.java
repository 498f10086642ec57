/*
 * Copies views from an inflated layout into the matching fields of a BonusDetailActivity, and
 * later clears those fields again. The constructor looks up each view in the source view by its
 * resource id and assigns it to the activity. unbind() reverses this and can run only once per
 * binding object.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;

public class BonusDetailActivity_ViewBinding implements Unbinder {
  /**
   * The activity being filled; unbind() clears it, which is how a second unbind call is detected.
   */
  private BonusDetailActivity target;

  @UiThread
  public BonusDetailActivity_ViewBinding(BonusDetailActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at binding time if the id is missing from source or the view is
    // not of the requested class, so a layout change shows up here rather than as a later null
    // field.
    target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back, StringDecoder.decode(""), ImageView.class);
    target.iv_head1 = Utils.findRequiredViewAsType(source, R.id.iv_head1, StringDecoder.decode(""), ImageView.class);
    target.iv_head2 = Utils.findRequiredViewAsType(source, R.id.iv_head2, StringDecoder.decode(""), ImageView.class);
    target.tv_name1 = Utils.findRequiredViewAsType(source, R.id.tv_name1, StringDecoder.decode(""), TextView.class);
    target.tv_name2 = Utils.findRequiredViewAsType(source, R.id.tv_name2, StringDecoder.decode(""), TextView.class);
    target.tv_msg = Utils.findRequiredViewAsType(source, R.id.tv_msg, StringDecoder.decode(""), TextView.class);
    target.tv_count = Utils.findRequiredViewAsType(source, R.id.tv_count, StringDecoder.decode(""), TextView.class);
    target.tv_bonus_status = Utils.findRequiredViewAsType(source, R.id.tv_bonus_status, StringDecoder.decode(""), TextView.class);
    target.tv_bonus_status1 = Utils.findRequiredViewAsType(source, R.id.tv_bonus_status1, StringDecoder.decode(""), TextView.class);
    // status_parent is taken as a plain View, with no cast to a subclass, so any view type under
    // this id is accepted.
    target.status_parent = Utils.findRequiredView(source, R.id.status_parent, StringDecoder.decode(""));
  }

  @Override
  @CallSuper
  public void unbind() {
    BonusDetailActivity target = this.target;
    // A second call throws because the first call already cleared target.
    if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
    this.target = null;

    // Nulling every field drops the activity's references to the layout's views.
    target.iv_back = null;
    target.iv_head1 = null;
    target.iv_head2 = null;
    target.tv_name1 = null;
    target.tv_name2 = null;
    target.tv_msg = null;
    target.tv_count = null;
    target.tv_bonus_status = null;
    target.tv_bonus_status1 = null;
    target.status_parent = null;
  }
}

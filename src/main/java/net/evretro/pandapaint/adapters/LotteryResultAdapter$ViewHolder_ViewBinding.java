/*
 * Binds the six views of a LotteryResultAdapter.ViewHolder from a row view by id, with each lookup
 * failing when the view is absent. unbind nulls those fields again and may be called only once per
 * binding.
 */
package net.evretro.pandapaint.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.AtTextView;
import net.evretro.pandapaint.view.MaskImageView;

public class LotteryResultAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LotteryResultAdapter.ViewHolder target;

  @UiThread
  public LotteryResultAdapter$ViewHolder_ViewBinding(LotteryResultAdapter.ViewHolder target,
      View source) {
    // The holder is kept so that unbind can clear the same fields later.
    this.target = target;

    // findRequiredView throws when the id is absent. The second argument is the description used
    // in that error.
    target.comment_head = Utils.findRequiredView(source, R.id.comment_head, StringDecoder.decode(""));
    target.dynamicUserIcon = Utils.findRequiredViewAsType(source, R.id.dynamic_userIcon, StringDecoder.decode(""), MaskImageView.class);
    target.userVip = Utils.findRequiredViewAsType(source, R.id.user_vip, StringDecoder.decode(""), MaskImageView.class);
    target.textViewName = Utils.findRequiredViewAsType(source, R.id.textView_name, StringDecoder.decode(""), TextView.class);
    target.textViewTime = Utils.findRequiredViewAsType(source, R.id.textView_time, StringDecoder.decode(""), TextView.class);
    target.textViewContent = Utils.findRequiredViewAsType(source, R.id.textView_content, StringDecoder.decode(""), AtTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LotteryResultAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
    this.target = null;

    target.comment_head = null;
    target.dynamicUserIcon = null;
    target.userVip = null;
    target.textViewName = null;
    target.textViewTime = null;
    target.textViewContent = null;
  }
}

/*
 * Binds CheckIdeaActivity's four view fields to views found by id under the given root, and clears
 * them again on unbind. The constructor needs the layout already in place, because every lookup is
 * required and throws when its id is missing.
 */
package net.evretro.pandapaint.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.lucode.hackware.magicindicator.MagicIndicator;

public class CheckIdeaActivity_ViewBinding implements Unbinder {
  private CheckIdeaActivity activity;

  @UiThread
  public CheckIdeaActivity_ViewBinding(CheckIdeaActivity activity, View source) {
    this.activity = activity;

    activity.iv_search = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_search, StringDecoder.decode(""), AppCompatImageView.class);
    activity.top_back = butterknife.internal.Utils.findRequiredView(source, R.id.top_back, StringDecoder.decode(""));
    activity.magicIndicator = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.magic_indicator, StringDecoder.decode(""), MagicIndicator.class);
    activity.viewPager = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.viewpager, StringDecoder.decode(""), ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CheckIdeaActivity activity = this.activity;
    // A second unbind finds the activity reference already cleared and throws.
    if (activity == null) {
      throw new IllegalStateException(StringDecoder.decode(""));
    }
    this.activity = null;

    // Nulling the fields drops the activity's references to the bound views.
    activity.iv_search = null;
    activity.top_back = null;
    activity.magicIndicator = null;
    activity.viewPager = null;
  }
}

/*
 * Binds the activity's five view fields to the views with matching ids inside a source view, and
 * sets them back to null on unbind. Each findRequiredViewAsType call looks up one id and casts the
 * view to the field's type. It fails when the view is missing or of the wrong type, using the
 * decoded description passed with it.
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
import net.evretro.pandapaint.view.ClearEditText;
import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * The target is held only from construction until unbind.
 */
public class IdeaSearchActivity_ViewBinding implements Unbinder {
  private IdeaSearchActivity target;

  @UiThread
  public IdeaSearchActivity_ViewBinding(IdeaSearchActivity target, View source) {
    this.target = target;

    target.search_back = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.search_back, StringDecoder.decode(""), AppCompatImageView.class);
    target.search_edittext = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.search_edittext, StringDecoder.decode(""), ClearEditText.class);
    target.beginSearch = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.beginSearch, StringDecoder.decode(""), AppCompatImageView.class);
    target.magicIndicator = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.magic_indicator, StringDecoder.decode(""), MagicIndicator.class);
    target.viewPager = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.viewpager, StringDecoder.decode(""), ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IdeaSearchActivity target = this.target;
    // A second unbind finds the target already null and throws, so each binding can be unbound
    // only once.
    if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
    // The target reference is dropped first, then the activity's view fields are cleared so they
    // no longer point at views.
    this.target = null;

    target.search_back = null;
    target.search_edittext = null;
    target.beginSearch = null;
    target.magicIndicator = null;
    target.viewPager = null;
  }
}

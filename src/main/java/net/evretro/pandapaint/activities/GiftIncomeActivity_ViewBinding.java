/*
 * Binds GiftIncomeActivity's views and click handling. The constructor looks up the top bar, count
 * and withdraw views by id, then attaches debouncing click listeners to the withdraw, gift list
 * and withdrawal history views, each forwarding to target.onClick. It keeps references to those
 * clickable views so unbind can detach their listeners and clear the activity's fields.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.TopBar;

public class GiftIncomeActivity_ViewBinding implements Unbinder {
  private GiftIncomeActivity target;

  private View drawView;

  private View giftListView;

  private View drawHistoryView;

  @UiThread
  public GiftIncomeActivity_ViewBinding(final GiftIncomeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has a different type, so a
    // layout mismatch fails at bind time.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, StringDecoder.decode(""), TopBar.class);
    target.tv_count = Utils.findRequiredViewAsType(source, R.id.tv_count, StringDecoder.decode(""), TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_draw, StringDecoder.decode(""));
    target.tv_draw = Utils.castView(view, R.id.tv_draw, StringDecoder.decode(""), TextView.class);
    drawView = view;
    // DebouncingOnClickListener suppresses rapid repeated taps, so a quick double tap opens the
    // next screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The gift list and history rows have no field in the activity; only their listeners are
    // bound, and they are tracked here so unbind can remove them.
    view = Utils.findRequiredView(source, R.id.rl_gift_list, StringDecoder.decode(""));
    giftListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_draw_history, StringDecoder.decode(""));
    drawHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GiftIncomeActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding can be unbound once.
    if (target == null) {
      throw new IllegalStateException(StringDecoder.decode(""));
    }
    this.target = null;

    target.topBar = null;
    target.tv_count = null;
    target.tv_draw = null;

    // Removing the listeners stops further taps from reaching the activity once its fields have
    // been cleared.
    drawView.setOnClickListener(null);
    drawView = null;
    giftListView.setOnClickListener(null);
    giftListView = null;
    drawHistoryView.setOnClickListener(null);
    drawHistoryView = null;
  }
}

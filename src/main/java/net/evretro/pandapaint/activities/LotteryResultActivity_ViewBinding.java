/*
 * Binds LotteryResultActivity's top bar, header text, no-data view and list by id when
 * constructed, and clears those fields in unbind. Each lookup throws if its view is missing or has
 * another class.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

public class LotteryResultActivity_ViewBinding implements Unbinder {
  private LotteryResultActivity target;

  @UiThread
  public LotteryResultActivity_ViewBinding(LotteryResultActivity target, View source) {
    // Kept only so unbind can clear the same four fields filled below.
    this.target = target;

    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, StringDecoder.decode(""), TopBar.class);
    target.tv_top = Utils.findRequiredViewAsType(source, R.id.tv_top, StringDecoder.decode(""), TextView.class);
    target.view_no_data = Utils.findRequiredViewAsType(source, R.id.view_no_data, StringDecoder.decode(""), NoDataAndErrorDataView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, StringDecoder.decode(""), EmptyRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LotteryResultActivity target = this.target;
    // A repeat unbind finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
    // Cleared before the fields so any later call fails the check above.
    this.target = null;

    target.topBar = null;
    target.tv_top = null;
    target.view_no_data = null;
    target.recyclerView = null;
  }
}

/*
 * Binds LotteryActivity's four views by id and routes clicks on the catch view to onViewClicked,
 * then undoes both in unbind. The clicked view is kept in its own field so unbind can remove the
 * listener after the activity's fields are cleared.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.TopBar;

public class LotteryActivity_ViewBinding implements Unbinder {
  private LotteryActivity target;

  private View catchView;

  @UiThread
  public LotteryActivity_ViewBinding(final LotteryActivity target, View source) {
    this.target = target;

    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, StringDecoder.decode(""), TopBar.class);
    target.etCount = Utils.findRequiredViewAsType(source, R.id.et_count, StringDecoder.decode(""), EditText.class);
    target.cbFilter = Utils.findRequiredViewAsType(source, R.id.cb_filter, StringDecoder.decode(""), CheckBox.class);
    // Found once as a plain View and then cast, so the same instance fills tv_catch and receives
    // the listener.
    View view = Utils.findRequiredView(source, R.id.tv_catch, StringDecoder.decode(""));
    target.tv_catch = Utils.castView(view, R.id.tv_catch, StringDecoder.decode(""), TextView.class);
    catchView = view;
    // doClick forwards to the activity's handler, which reads the count and filter views bound
    // above.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LotteryActivity target = this.target;
    if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
    this.target = null;

    target.topBar = null;
    target.etCount = null;
    target.cbFilter = null;
    target.tv_catch = null;

    // Removing the listener drops the anonymous class's hold on the captured activity.
    catchView.setOnClickListener(null);
    catchView = null;
  }
}

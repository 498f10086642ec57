/*
 * Binds and releases the four views of a BaseDataActivity. The constructor looks each view up by
 * id under the given root and stores it, typed, into the target's fields, and unbind sets those
 * fields back to null. A binding holds its target until unbind, and a second unbind throws
 * IllegalStateException because target is already null.
 */
package net.evretro.pandapaint;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

public class BaseDataActivity_ViewBinding implements Unbinder {
  private BaseDataActivity target;

  @UiThread
  public BaseDataActivity_ViewBinding(BaseDataActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type, so the
    // layout must contain all four views.
    target.topBar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.topBar, StringDecoder.decode(""), TopBar.class);
    target.smart_refresh_layout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.smart_refresh_layout, StringDecoder.decode(""), SmartRefreshLayout.class);
    target.view_no_data = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.view_no_data, StringDecoder.decode(""), NoDataAndErrorDataView.class);
    target.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recyclerView, StringDecoder.decode(""), EmptyRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseDataActivity target = this.target;
    if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
    // Clearing the reference first makes any repeated unbind fail at the null check.
    this.target = null;

    target.topBar = null;
    target.smart_refresh_layout = null;
    target.view_no_data = null;
    target.recyclerView = null;
  }
}

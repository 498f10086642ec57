/*
 * Connects MyImGroupsActivity's six view fields to views inside a given root view, matching each
 * by id and expected type, and sets them back to null on unbind. unbind drops the activity
 * reference before clearing the fields, so calling it a second time throws IllegalStateException.
 */
package net.evretro.pandapaint.im.ui.group;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

public class MyImGroupsActivity_ViewBinding implements Unbinder {
  /**
   * This is non-null from construction until the first unbind, and its null state is what marks
   * the binding as released.
   */
  private MyImGroupsActivity activity;

  @UiThread
  public MyImGroupsActivity_ViewBinding(MyImGroupsActivity paramMyImGroupsActivity, View paramView) {
    this.activity = paramMyImGroupsActivity;
    // Each lookup throws if the id is missing from paramView or the view's class differs from the
    // one requested, so the inflated layout must contain all six ids with these view types.
    paramMyImGroupsActivity.rootView = butterknife.internal.Utils.findRequiredViewAsType(paramView, R.id.root_view, StringDecoder.decode(""), RelativeLayout.class);
    paramMyImGroupsActivity.topBar = butterknife.internal.Utils.findRequiredViewAsType(paramView, R.id.topbar_im_group, StringDecoder.decode(""), TopBar.class);
    paramMyImGroupsActivity.searchView = butterknife.internal.Utils.findRequiredViewAsType(paramView, R.id.search_editlayout, StringDecoder.decode(""), RelativeLayout.class);
    paramMyImGroupsActivity.smartRefreshLayout = butterknife.internal.Utils.findRequiredViewAsType(paramView, R.id.swipe_refresh_layout, StringDecoder.decode(""), SmartRefreshLayout.class);
    paramMyImGroupsActivity.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(paramView, R.id.rv_topics, StringDecoder.decode(""), EmptyRecyclerView.class);
    paramMyImGroupsActivity.noDataView = butterknife.internal.Utils.findRequiredViewAsType(paramView, R.id.view_no_data, StringDecoder.decode(""), NoDataAndErrorDataView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyImGroupsActivity myImGroupsActivity = this.activity;
    if (myImGroupsActivity == null)
      throw new IllegalStateException(StringDecoder.decode(""));
    // This is cleared before the fields so that any later unbind fails at the null check above.
    this.activity = null;
    // After unbind, all six view fields on the activity are null.
    myImGroupsActivity.rootView = null;
    myImGroupsActivity.topBar = null;
    myImGroupsActivity.searchView = null;
    myImGroupsActivity.smartRefreshLayout = null;
    myImGroupsActivity.recyclerView = null;
    myImGroupsActivity.noDataView = null;
  }
}

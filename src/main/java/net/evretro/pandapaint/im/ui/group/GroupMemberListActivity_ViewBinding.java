/*
 * Connects the member-list activity's three view fields to views inside a given root view, and
 * clears them again on unbind. The constructor looks up each view by id and type. unbind drops the
 * activity reference before clearing the fields, so a second unbind call throws
 * IllegalStateException.
 */
package net.evretro.pandapaint.im.ui.group;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

public class GroupMemberListActivity_ViewBinding implements Unbinder {

  /**
   * This is non-null from construction until the first unbind, and null afterward, which marks the
   * binding as released.
   */
  private GroupMemberListActivity activity;

  @UiThread
  public GroupMemberListActivity_ViewBinding(GroupMemberListActivity paramGroupMemberListActivity, View paramView) {
    this.activity = paramGroupMemberListActivity;
    // findRequiredViewAsType throws if the id is absent from paramView or the view is not of the
    // requested class, so the layout needs all three ids.
    paramGroupMemberListActivity.rv_members = butterknife.internal.Utils.findRequiredViewAsType(paramView, R.id.recylerview, StringDecoder.decode(""), EmptyRecyclerView.class);
    paramGroupMemberListActivity.swipe_refresh_layout = butterknife.internal.Utils.findRequiredViewAsType(paramView, R.id.swipe_refresh_layout, StringDecoder.decode(""), SmartRefreshLayout.class);
    paramGroupMemberListActivity.view_no_data = butterknife.internal.Utils.findRequiredViewAsType(paramView, R.id.view_no_data, StringDecoder.decode(""), NoDataAndErrorDataView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupMemberListActivity paramGroupMemberListActivity = this.activity;
    if (paramGroupMemberListActivity == null)
      throw new IllegalStateException(StringDecoder.decode(""));
    // This is cleared first so that a repeated unbind hits the null check above.
    this.activity = null;
    paramGroupMemberListActivity.rv_members = null;
    paramGroupMemberListActivity.swipe_refresh_layout = null;
    paramGroupMemberListActivity.view_no_data = null;
  }
}

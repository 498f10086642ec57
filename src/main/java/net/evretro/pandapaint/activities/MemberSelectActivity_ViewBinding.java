/*
 * Binds MemberSelectActivity's four view fields to views found by ID in a source view, and clears
 * them again on unbind. The constructor fills all four; unbind works once, because a second call
 * finds target null and throws IllegalStateException.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

public class MemberSelectActivity_ViewBinding implements Unbinder {
  private MemberSelectActivity target;

  @UiThread
  public MemberSelectActivity_ViewBinding(MemberSelectActivity target, View source) {
    this.target = target;

    // Each lookup throws if the ID is missing or the view is not of the given class; the decoded
    // string is passed as the field's description for that error.
    target.rv_members = Utils.findRequiredViewAsType(source, R.id.rv_members, StringDecoder.decode(""), EmptyRecyclerView.class);
    target.et_search = Utils.findRequiredViewAsType(source, R.id.et_search, StringDecoder.decode(""), EditText.class);
    target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, StringDecoder.decode(""), SmartRefreshLayout.class);
    target.view_no_data = Utils.findRequiredViewAsType(source, R.id.view_no_data, StringDecoder.decode(""), NoDataAndErrorDataView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MemberSelectActivity target = this.target;
    if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
    // Clearing target before nulling the fields is what makes any later unbind call throw.
    this.target = null;

    target.rv_members = null;
    target.et_search = null;
    target.swipe_refresh_layout = null;
    target.view_no_data = null;
  }
}

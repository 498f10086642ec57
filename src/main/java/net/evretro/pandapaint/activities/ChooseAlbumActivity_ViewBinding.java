/*
 * Assigns ChooseAlbumActivity's list, empty-state view and top bar from the given root by id, and
 * releases them in unbind. Every lookup is required, so a layout missing any of these ids makes
 * construction throw.
 */
package net.evretro.pandapaint.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

public class ChooseAlbumActivity_ViewBinding implements Unbinder {
  private ChooseAlbumActivity activity;

  @UiThread
  public ChooseAlbumActivity_ViewBinding(ChooseAlbumActivity activity, View source) {
    this.activity = activity;

    activity.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recyclerView, StringDecoder.decode(""), EmptyRecyclerView.class);
    activity.view_no_data = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.view_no_data, StringDecoder.decode(""), NoDataAndErrorDataView.class);
    activity.topbar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.topBar, StringDecoder.decode(""), TopBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseAlbumActivity activity = this.activity;
    // Unbinding twice throws, because the first call clears the activity reference.
    if (activity == null) {
      throw new IllegalStateException(StringDecoder.decode(""));
    }
    this.activity = null;

    // The fields are nulled after the reference is cleared, so the activity holds no bound views
    // afterwards.
    activity.recyclerView = null;
    activity.view_no_data = null;
    activity.topbar = null;
  }
}

/*
 * Connects TopicListActivity to four views of the inflated layout and clears them again on unbind.
 * The constructor looks each view up in the source view by id and stores it in the matching
 * activity field; unbind nulls those fields and drops the held reference to the activity.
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

public class TopicListActivity_ViewBinding implements Unbinder {
  private TopicListActivity target;

  @UiThread
  public TopicListActivity_ViewBinding(TopicListActivity target, View source) {
    this.target = target;

    // Each view is required: a missing id or a view of another class makes the lookup throw, so
    // while bound the activity never has one of these fields null.
    target.search_edittext = Utils.findRequiredViewAsType(source, R.id.search_edittext, StringDecoder.decode(""), EditText.class);
    target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, StringDecoder.decode(""), SmartRefreshLayout.class);
    target.view_no_data = Utils.findRequiredViewAsType(source, R.id.view_no_data, StringDecoder.decode(""), NoDataAndErrorDataView.class);
    target.rv_topics = Utils.findRequiredViewAsType(source, R.id.rv_topics, StringDecoder.decode(""), EmptyRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicListActivity target = this.target;
    // Unbinding twice is rejected with an exception instead of being ignored.
    if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
    this.target = null;

    target.search_edittext = null;
    target.swipe_refresh_layout = null;
    target.view_no_data = null;
    target.rv_topics = null;
  }
}

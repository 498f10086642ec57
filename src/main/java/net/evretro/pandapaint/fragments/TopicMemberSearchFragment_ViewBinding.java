/*
 * Connects a TopicMemberSearchFragment to its inflated view: the constructor looks up four
 * required views by id, checks their types and stores them in the fragment's fields, and unbind
 * clears those fields again.
 */
package net.evretro.pandapaint.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;

public class TopicMemberSearchFragment_ViewBinding implements Unbinder {
  private TopicMemberSearchFragment target;

  @UiThread
  public TopicMemberSearchFragment_ViewBinding(TopicMemberSearchFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, so the layout must
    // contain all four views.
    target.rv_members = Utils.findRequiredViewAsType(source, R.id.rv_members,
        StringDecoder.decode(""), EmptyRecyclerView.class);
    target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout,
        StringDecoder.decode(""), SmartRefreshLayout.class);
    target.img_back = Utils.findRequiredViewAsType(source, R.id.img_back,
        StringDecoder.decode(""), ImageView.class);
    target.et_search = Utils.findRequiredViewAsType(source, R.id.et_search,
        StringDecoder.decode(""), EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicMemberSearchFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding can be unbound only
    // once.
    if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
    this.target = null;

    target.rv_members = null;
    target.swipe_refresh_layout = null;
    target.img_back = null;
    target.et_search = null;
  }
}

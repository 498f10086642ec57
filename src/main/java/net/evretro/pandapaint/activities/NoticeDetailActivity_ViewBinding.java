/*
 * Binds the notice detail screen's five views by id and type into the activity's fields; unbind
 * clears them once.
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
import net.evretro.pandapaint.view.AtTextView;
import net.evretro.pandapaint.view.TopBar;

public class NoticeDetailActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which makes it the released flag.
   */
  private NoticeDetailActivity target;

  @UiThread
  public NoticeDetailActivity_ViewBinding(NoticeDetailActivity target, View source) {
    this.target = target;

    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, StringDecoder.decode(""), TopBar.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, StringDecoder.decode(""), TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, StringDecoder.decode(""), TextView.class);
    // Looked up as AtTextView so the activity can call setAtText on it.
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, StringDecoder.decode(""), AtTextView.class);
    target.tv_edit = Utils.findRequiredViewAsType(source, R.id.tv_edit, StringDecoder.decode(""), TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoticeDetailActivity target = this.target;
    // Calling unbind twice throws instead of quietly clearing nothing.
    if (target == null) throw new IllegalStateException(StringDecoder.decode(""));

    this.target = null;

    // Nulls each field so the activity keeps no references to the layout's views.
    target.topBar = null;
    target.tv_title = null;
    target.tv_time = null;
    target.tv_content = null;
    target.tv_edit = null;
  }
}

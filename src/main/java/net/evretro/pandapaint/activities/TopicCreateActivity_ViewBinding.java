/*
 * Binds the seven views of TopicCreateActivity by id. The constructor looks up each view in the
 * source view and casts it to its field type. unbind then clears all of those fields and drops the
 * target.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.TopBar;

public class TopicCreateActivity_ViewBinding implements Unbinder {
  private TopicCreateActivity target;

  @UiThread
  public TopicCreateActivity_ViewBinding(TopicCreateActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the layout or the view has a
    // different type. A layout change can therefore fail here when the activity opens.
    target.topBar = Utils.findRequiredViewAsType(source,
        R.id.topBar, StringDecoder.decode
            (""),
        TopBar.class);
    target.img_head = Utils.findRequiredViewAsType(source,
        R.id.img_head, StringDecoder.decode
            (""),
        ImageView.class);
    target.tv_camera = Utils.findRequiredViewAsType(source,
        R.id.tv_camera, StringDecoder.decode
            (""),
        TextView.class);
    target.et_title = Utils.findRequiredViewAsType(source,
        R.id.et_title, StringDecoder.decode
            (""),
        EditText.class);
    target.et_subTitle = Utils.findRequiredViewAsType(source,
        R.id.et_subTitle, StringDecoder.decode
            (""),
        EditText.class);
    target.textView_tip20 = Utils.findRequiredViewAsType(source,
        R.id.textView_tip20, StringDecoder.decode
            (""),
        TextView.class);
    target.textView_tip500 = Utils.findRequiredViewAsType(source,
        R.id.textView_tip500, StringDecoder.decode
            (""),
        TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicCreateActivity target = this.target;
    // A second unbind throws, because the first one cleared target. Nulling each field stops the
    // activity from keeping references to its views.
    if (target == null) throw new IllegalStateException(StringDecoder.decode
        (""));
    this.target = null;

    target.topBar = null;
    target.img_head = null;
    target.tv_camera = null;
    target.et_title = null;
    target.et_subTitle = null;
    target.textView_tip20 = null;
    target.textView_tip500 = null;
  }
}

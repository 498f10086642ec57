/*
 * Binds the notice editor's views: the constructor looks up each required view id in source,
 * checks its type and stores it in the activity's package-visible fields, and unbind releases
 * them.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.TopBar;

public class NoticeAddActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null to mark the binding as released.
   */
  private NoticeAddActivity target;

  @UiThread
  public NoticeAddActivity_ViewBinding(NoticeAddActivity target, View source) {
    this.target = target;

    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, StringDecoder.decode(""), TopBar.class);
    target.textView_tip20 = Utils.findRequiredViewAsType(source, R.id.textView_tip20, StringDecoder.decode(""), TextView.class);
    target.et_title = Utils.findRequiredViewAsType(source, R.id.et_title, StringDecoder.decode(""), EditText.class);
    target.et_content = Utils.findRequiredViewAsType(source, R.id.et_content, StringDecoder.decode(""), EditText.class);
    target.txt_content_number = Utils.findRequiredViewAsType(source, R.id.txt_content_number, StringDecoder.decode(""), TextView.class);
    target.switch_top = Utils.findRequiredViewAsType(source, R.id.switch_top, StringDecoder.decode(""), SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoticeAddActivity target = this.target;
    // A second unbind call finds target null and throws, so the binding can be released only once.
    if (target == null) throw new IllegalStateException(StringDecoder.decode(""));

    this.target = null;

    // Clearing every view field drops the activity's references to the layout's views.
    target.topBar = null;
    target.textView_tip20 = null;
    target.et_title = null;
    target.et_content = null;
    target.txt_content_number = null;
    target.switch_top = null;
  }
}

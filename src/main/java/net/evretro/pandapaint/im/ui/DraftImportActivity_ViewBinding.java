/*
 * Binds the three view fields of DraftImportActivity from the given root view. Each field is found
 * by id with a decoded description and the expected type. unbind clears them again.
 */
package net.evretro.pandapaint.im.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.internal.Utils;
import butterknife.Unbinder;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.TopBar;

public class DraftImportActivity_ViewBinding implements Unbinder {
  private DraftImportActivity target;

  @UiThread
  public DraftImportActivity_ViewBinding(DraftImportActivity target, View source) {
    this.target = target;

    target.rl_top_content = Utils.findRequiredViewAsType(source, R.id.rl_top_content, StringDecoder.decode(""), TopBar.class);
    target.opt_btn = Utils.findRequiredViewAsType(source, R.id.opt_btn, StringDecoder.decode(""), Button.class);
    target.draft_name = Utils.findRequiredViewAsType(source, R.id.draft_name, StringDecoder.decode(""), TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DraftImportActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
    this.target = null;

    target.rl_top_content = null;
    target.opt_btn = null;
    target.draft_name = null;
  }
}

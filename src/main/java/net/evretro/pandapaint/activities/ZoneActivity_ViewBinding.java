/*
 * Fills ZoneActivity's back button, search box and list fields by looking up required views in the
 * source view by id and expected type, and clears those fields again on unbind. The stored target
 * acts as a one-shot guard.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;

public class ZoneActivity_ViewBinding implements Unbinder {
  private ZoneActivity target;

  @UiThread
  public ZoneActivity_ViewBinding(ZoneActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type; the
    // decoded string is only the description used in that error.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, StringDecoder.decode(""), ImageView.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, StringDecoder.decode(""), EditText.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, StringDecoder.decode(""), RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZoneActivity target = this.target;
    // A second unbind finds the target already cleared and throws here.
    if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
    // The target is cleared before the fields, so the guard above holds even for later calls.
    this.target = null;

    target.ivBack = null;
    target.etSearch = null;
    target.recyclerView = null;
  }
}

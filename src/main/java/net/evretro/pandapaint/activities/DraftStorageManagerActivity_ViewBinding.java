/*
 * Binds and releases the RecyclerView field of DraftStorageManagerActivity. The constructor finds
 * the view by id in the source view and casts it. unbind clears the field and the stored target.
 */
package net.evretro.pandapaint.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;

public class DraftStorageManagerActivity_ViewBinding implements Unbinder {
  private DraftStorageManagerActivity target;

  @UiThread
  public DraftStorageManagerActivity_ViewBinding(DraftStorageManagerActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, StringDecoder.decode(""), RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DraftStorageManagerActivity target = this.target;
    // target is set to null below, so a second unbind call throws here.
    if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
    this.target = null;

    target.mRecyclerView = null;
  }
}

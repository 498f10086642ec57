/*
 * Connects DeviceManagerActivity's three @BindView fields to views found under source, and clears
 * them on unbind. findRequiredViewAsType throws if an id is missing or the view has the wrong
 * type, using a StringDecoder text as its description. unbind works once only, because it nulls
 * target, so a second call throws IllegalStateException.
 */
package net.evretro.pandapaint.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

public class DeviceManagerActivity_ViewBinding implements Unbinder {
    private DeviceManagerActivity target;

    @UiThread
    public DeviceManagerActivity_ViewBinding(DeviceManagerActivity target, View source) {
        this.target = target;
        target.rl_top_content = Utils.findRequiredViewAsType(source, R.id.rl_top_content, StringDecoder.decode(""), TopBar.class);
        target.recylerview = Utils.findRequiredViewAsType(source, R.id.recylerview, StringDecoder.decode(""), EmptyRecyclerView.class);
        target.view_no_data = Utils.findRequiredViewAsType(source, R.id.view_no_data, StringDecoder.decode(""), NoDataAndErrorDataView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The local copy keeps the activity reachable after this.target is cleared, so its three
        // fields can still be nulled.
        DeviceManagerActivity target = this.target;
        if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
        this.target = null;

        target.rl_top_content = null;
        target.recylerview = null;
        target.view_no_data = null;
    }
}

/*
 * Fills DraftSettingActivity's layout_view_draft field from source and nulls it on unbind.
 * findRequiredView throws when the id is absent, with a StringDecoder text as its description. The
 * first unbind clears target, so a second call throws IllegalStateException.
 */
package net.evretro.pandapaint.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;

public class DraftSettingActivity_ViewBinding implements Unbinder {

    private DraftSettingActivity target;

    @UiThread
    public DraftSettingActivity_ViewBinding(DraftSettingActivity target, View source) {
        this.target = target;
        target.layout_view_draft = Utils.findRequiredView(source, R.id.layout_view_draft, StringDecoder.decode(""));
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reading target into a local first lets the field be cleared after this.target is nulled.
        DraftSettingActivity target = this.target;
        if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
        this.target = null;

        target.layout_view_draft = null;
    }
}

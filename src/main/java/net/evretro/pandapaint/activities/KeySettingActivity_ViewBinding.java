/*
 * Connects KeySettingActivity's rv field to the view with id key_setting_rv when it is
 * constructed, and Utils throws if that view is missing or of another type. unbind clears the
 * field and the target reference.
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

public class KeySettingActivity_ViewBinding implements Unbinder {
    private KeySettingActivity target;

    @UiThread
    public KeySettingActivity_ViewBinding(KeySettingActivity target, View source) {
        this.target = target;
        target.rv = Utils.findRequiredViewAsType(source, R.id.key_setting_rv, StringDecoder.decode(""), RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        KeySettingActivity target = this.target;
        // A second unbind finds target null and throws, so unbind must be called only once.
        if (target == null) {
            throw new IllegalStateException(StringDecoder.decode(""));
        }
        this.target = null;

        target.rv = null;
    }
}

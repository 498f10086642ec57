/*
 * Fills the three view fields of BaseColorsImportActivity from the given root view, using Butter
 * Knife's required, type-checked lookup for each id. unbind() later clears the target reference
 * and those fields; it may be called only once per binding.
 */
package net.evretro.pandapaint.im.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.TopBar;

public class BaseColorsImportActivity_ViewBinding implements Unbinder {
    private BaseColorsImportActivity target;

    @UiThread
    public BaseColorsImportActivity_ViewBinding(BaseColorsImportActivity target, View source) {
        this.target = target;

        target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, StringDecoder.decode(""), TopBar.class);
        target.opt_btn = Utils.findRequiredViewAsType(source, R.id.opt_btn, StringDecoder.decode(""), Button.class);
        target.colorPaletteName = Utils.findRequiredViewAsType(source, R.id.color_palette_name, StringDecoder.decode(""), TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseColorsImportActivity target = this.target;
        // The target is cleared on the first unbind, so a second call lands here and throws.
        if (target == null) {
            throw new IllegalStateException(StringDecoder.decode(""));
        } else {
            this.target = null;

            // Nulling the fields drops the activity's references to the views it had bound.
            target.topBar = null;
            target.opt_btn = null;
            target.colorPaletteName = null;
        }
    }
}

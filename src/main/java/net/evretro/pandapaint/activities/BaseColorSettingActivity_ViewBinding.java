/*
 * Connects BaseColorSettingActivity's @BindView fields to views under a given root. The
 * constructor looks up each id with Utils.findRequiredViewAsType, which fails if the view is
 * missing or of another type, and stores it on the activity. unbind clears the same five fields
 * and drops the target.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.palette.ColorSettingView;

public class BaseColorSettingActivity_ViewBinding implements Unbinder {
    private BaseColorSettingActivity target;

    @UiThread
    public BaseColorSettingActivity_ViewBinding(BaseColorSettingActivity target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recylerview, StringDecoder.decode(""),
            RecyclerView.class);
        target.mColorSettingView = Utils.findRequiredViewAsType(source, R.id.color_setting, StringDecoder.decode(""),
            ColorSettingView.class);
        target.layout1 = Utils.findRequiredViewAsType(source, R.id.layout1, StringDecoder.decode(""), RelativeLayout.class);
        target.save_tv = Utils.findRequiredViewAsType(source, R.id.save_tv, StringDecoder.decode(""), TextView.class);
        target.edit_text = Utils.findRequiredViewAsType(source, R.id.edit_text, StringDecoder.decode(""), EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseColorSettingActivity target = this.target;
        // A second unbind finds the target already null and throws.
        if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
        this.target = null;

        target.mRecyclerView = null;
        target.mColorSettingView = null;
        target.layout1 = null;
        target.save_tv = null;
        target.edit_text = null;
    }
}

/*
 * Binds ThemeSettingActivity's annotated view fields to the views under a given root and clears
 * them again on unbind. The constructor looks up every id with ButterKnife's required-view
 * helpers, which throw when a view is missing or, for the typed helper, of the wrong class. unbind
 * sets each field back to null and may succeed only once per binding.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.Unbinder;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.TopBar;

public class ThemeSettingActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind, which clears it and uses the null value to detect a second call.
     */
    private ThemeSettingActivity target;

    /**
     * Must run on the UI thread after the activity's layout is set, so every id resolves under
     * source.
     */
    @UiThread
    public ThemeSettingActivity_ViewBinding(ThemeSettingActivity target, View source) {
        this.target = target;

        // rootview only needs the View type, so findRequiredView is used without a class check.
        // Each decoded string is the description ButterKnife puts in its exception when a lookup
        // fails.
        target.rootview = butterknife.internal.Utils.findRequiredView(source, R.id.rootview, StringDecoder.decode(""));
        // findRequiredViewAsType also checks the class, so a layout with a different widget under
        // this id fails here rather than at first use.
        target.topBar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rl_top_content, StringDecoder.decode(""), TopBar.class);
        target.rl_default = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rl_default, StringDecoder.decode(""), RelativeLayout.class);
        target.rl_night = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rl_night, StringDecoder.decode(""), RelativeLayout.class);
        target.rl_pink = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rl_pink, StringDecoder.decode(""), RelativeLayout.class);
        target.rl_blue = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rl_blue, StringDecoder.decode(""), RelativeLayout.class);
        target.rl_green = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rl_green, StringDecoder.decode(""), RelativeLayout.class);
        target.rl_danqing = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rl_danqing, StringDecoder.decode(""), RelativeLayout.class);
        target.rl_qiuhao = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rl_qiuhao, StringDecoder.decode(""), RelativeLayout.class);
        // All seven radios, and the five buttons below, must exist in the layout even for VIP
        // users, for whom updateVipState hides the buttons.
        target.radioButton_1 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.radioButton_1, StringDecoder.decode(""), AppCompatRadioButton.class);
        target.radioButton_2 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.radioButton_2, StringDecoder.decode(""), AppCompatRadioButton.class);
        target.radioButton_3 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.radioButton_3, StringDecoder.decode(""), AppCompatRadioButton.class);
        target.radioButton_4 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.radioButton_4, StringDecoder.decode(""), AppCompatRadioButton.class);
        target.radioButton_5 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.radioButton_5, StringDecoder.decode(""), AppCompatRadioButton.class);
        target.radioButton_6 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.radioButton_6, StringDecoder.decode(""), AppCompatRadioButton.class);
        target.radioButton_7 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.radioButton_7, StringDecoder.decode(""), AppCompatRadioButton.class);
        target.open_vip_1 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.open_vip_1, StringDecoder.decode(""), Button.class);
        target.open_vip_2 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.open_vip_2, StringDecoder.decode(""), Button.class);
        target.open_vip_3 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.open_vip_3, StringDecoder.decode(""), Button.class);
        target.open_vip_4 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.open_vip_4, StringDecoder.decode(""), Button.class);
        target.open_vip_5 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.open_vip_5, StringDecoder.decode(""), Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copies the field into a local so the stored reference can be cleared before the
        // activity's fields are reset.
        ThemeSettingActivity target = this.target;
        // A second unbind finds the field already null and throws.
        if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
        this.target = null;

        // Every bound field is nulled, so ThemeSettingActivity must not touch these views after
        // unbind.
        target.rootview = null;
        target.topBar = null;
        target.rl_default = null;
        target.rl_night = null;
        target.rl_pink = null;
        target.rl_blue = null;
        target.rl_green = null;
        target.rl_danqing = null;
        target.rl_qiuhao = null;
        target.radioButton_1 = null;
        target.radioButton_2 = null;
        target.radioButton_3 = null;
        target.radioButton_4 = null;
        target.radioButton_5 = null;
        target.radioButton_6 = null;
        target.radioButton_7 = null;
        target.open_vip_1 = null;
        target.open_vip_2 = null;
        target.open_vip_3 = null;
        target.open_vip_4 = null;
        target.open_vip_5 = null;
    }
}

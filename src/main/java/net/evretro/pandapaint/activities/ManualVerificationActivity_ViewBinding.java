/*
 * Connects each view field of ManualVerificationActivity to its layout view by id and clears those
 * fields again on unbind. The constructor looks up all twelve ids in the source view. It assigns
 * each result to the matching field, with a type check for every field except submit. Butter
 * Knife's lookup throws if an id is missing, using the passed description in the error. unbind
 * drops the target and nulls every field.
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

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.CompatibalTextInputLayut;
import net.evretro.pandapaint.view.MaskImageView;
import net.evretro.pandapaint.view.ZoneView;

public class ManualVerificationActivity_ViewBinding implements Unbinder {
    private ManualVerificationActivity target;

    /**
     * Must run after the activity's layout is set, since every lookup is required and fails on an
     * absent view.
     */
    @UiThread
    public ManualVerificationActivity_ViewBinding(ManualVerificationActivity target, View source) {
        this.target = target;

        target.submit = butterknife.internal.Utils.findRequiredView(source, R.id.submit, StringDecoder.decode(""));
        target.zoneView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.zone_view, StringDecoder.decode(""), ZoneView.class);
        target.inputLayout_phone = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.inputLayout_phone, StringDecoder.decode(""), CompatibalTextInputLayut.class);
        target.inputLayout_yanzhengma = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.inputLayout_yanzhengma, StringDecoder.decode(""), CompatibalTextInputLayut.class);
        target.button_resend = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.button_resend, StringDecoder.decode(""), TextView.class);
        target.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recyclerView, StringDecoder.decode(""), RecyclerView.class);
        target.reason_relativeLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.reason_relativeLayout, StringDecoder.decode(""), RelativeLayout.class);
        target.reason_count = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.reason_count, StringDecoder.decode(""), TextView.class);
        target.reason_editText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.reason_editText, StringDecoder.decode(""), EditText.class);
        target.image_view1 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.image_view1, StringDecoder.decode(""), MaskImageView.class);
        target.image_view2 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.image_view2, StringDecoder.decode(""), MaskImageView.class);
        target.image_view3 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.image_view3, StringDecoder.decode(""), MaskImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ManualVerificationActivity target = this.target;
        // A second call finds target already null and throws, so each binding can be unbound only
        // once.
        if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
        this.target = null;

        target.submit = null;
        target.zoneView = null;
        target.inputLayout_phone = null;
        target.inputLayout_yanzhengma = null;
        target.button_resend = null;
        target.recyclerView = null;
        target.reason_relativeLayout = null;
        target.reason_count = null;
        target.reason_editText = null;
        target.image_view1 = null;
        target.image_view2 = null;
        target.image_view3 = null;
    }
}

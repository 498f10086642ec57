/*
 * Binds views from a layout into a SecurityActivity's fields and later releases them. The
 * constructor looks up each view by resource id under the given root and stores it on the
 * activity. unbind() drops the activity reference and nulls every bound field. Calls must come in
 * order: construct once, then unbind once, because a second unbind throws.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;

public class SecurityActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity from construction until unbind; a null here marks the binding as
     * already released.
     */
    private SecurityActivity target;

    /**
     * Each lookup is required: a missing id or a view of the wrong class throws during
     * construction rather than leaving a null field, and the string argument is passed only for
     * the library's error message.
     */
    @UiThread
    public SecurityActivity_ViewBinding(SecurityActivity activity, View view) {
        this.target = activity;
        activity.rl_modify_password = Utils.findRequiredViewAsType( view, R.id.rl_modify_password, StringDecoder.decode(""), RelativeLayout.class);
        activity.tv_modify_password = Utils.findRequiredViewAsType( view, R.id.tv_modify_password, StringDecoder.decode(""), TextView.class);
        activity.rl_bind_phone = Utils.findRequiredViewAsType( view, R.id.rl_bind_phone, StringDecoder.decode(""), RelativeLayout.class);
        activity.tv_bind_phone = Utils.findRequiredViewAsType( view, R.id.tv_bind_phone, StringDecoder.decode(""), TextView.class);
        activity.tv_bind_phone_result = Utils.findRequiredViewAsType( view, R.id.tv_bind_phone_result, StringDecoder.decode(""), TextView.class);
        activity.rl_bind_wechat = Utils.findRequiredViewAsType( view, R.id.rl_bind_wechat, StringDecoder.decode(""), RelativeLayout.class);
        activity.tv_bind_wechat = Utils.findRequiredViewAsType( view, R.id.tv_bind_wechat, StringDecoder.decode(""), TextView.class);
        activity.tv_bind_wechat_result = Utils.findRequiredViewAsType( view, R.id.tv_bind_wechat_result, StringDecoder.decode(""), TextView.class);
        activity.rl_device_m = Utils.findRequiredViewAsType( view, R.id.rl_device_m, StringDecoder.decode(""), RelativeLayout.class);
        activity.tv_device_m = Utils.findRequiredViewAsType( view, R.id.tv_device_m, StringDecoder.decode(""), TextView.class);
        // This view is stored as a plain View, so no class check is applied to it.
        activity.logoff_layout = Utils.findRequiredView( view, R.id.logoff_layout, StringDecoder.decode(""));
    }

    @Override
    @CallSuper
    public void unbind() {
        SecurityActivity activity = this.target;
        // Guards against a repeated unbind, since target is nulled on the first call.
        if (activity == null) {
            throw new IllegalStateException(StringDecoder.decode(""));
        }
        // Clearing target before the fields means any later unbind fails at the check above.
        this.target = null;
        activity.rl_modify_password = null;
        activity.tv_modify_password = null;
        activity.rl_bind_phone = null;
        activity.tv_bind_phone = null;
        activity.tv_bind_phone_result = null;
        activity.rl_bind_wechat = null;
        activity.tv_bind_wechat = null;
        activity.tv_bind_wechat_result = null;
        activity.rl_device_m = null;
        activity.tv_device_m = null;
        activity.logoff_layout = null;
    }
}

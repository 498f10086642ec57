/*
 * Connects VerifyTipActivity's four TextView fields to views looked up by id under the given
 * source view, and sets them back to null in unbind(). Each lookup both finds the view and casts
 * it to TextView, and the decoded string passed with it describes the field. Holding the target
 * lets unbind() tell a first call from a repeated one.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;

public class VerifyTipActivity_ViewBinding implements Unbinder {

        private VerifyTipActivity target;

        @UiThread
        public VerifyTipActivity_ViewBinding(VerifyTipActivity target, View source) {
                this.target = target;

                target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone,
                        StringDecoder.decode(""), TextView.class);
                target.tv_send_sms = Utils.findRequiredViewAsType(source, R.id.tv_send_sms,
                        StringDecoder.decode(""), TextView.class);
                target.tv_verify_type_other = Utils.findRequiredViewAsType(source,
                        R.id.tv_verify_type_other, StringDecoder.decode(""), TextView.class);
                target.tv_zone = Utils.findRequiredViewAsType(source, R.id.tv_zone,
                        StringDecoder.decode(""), TextView.class);
        }

        @CallSuper
        @Override
        public void unbind() {
                VerifyTipActivity target = this.target;
                // The first call sets target to null, so any second unbind() throws
                // IllegalStateException.
                if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
                this.target = null;

                // Clearing the fields keeps the activity from holding views after unbinding.
                target.tv_phone = null;
                target.tv_send_sms = null;
                target.tv_verify_type_other = null;
                target.tv_zone = null;
        }
}

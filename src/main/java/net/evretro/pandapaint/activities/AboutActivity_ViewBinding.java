/*
 * Binds AboutActivity's view fields from a source view and clears them again. The constructor
 * looks up each view by id with ButterKnife's required-view helpers, which throw when a view is
 * missing or of the wrong type. It writes each view straight into the target's fields, so those
 * fields must stay non-private. unbind releases them.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;

public class AboutActivity_ViewBinding implements Unbinder {
    private AboutActivity target;

    @UiThread
    public AboutActivity_ViewBinding(AboutActivity target, View source) {
        this.target = target;

        target.textView_version = Utils.findRequiredViewAsType(source, R.id.textView_version, StringDecoder.decode(""), TextView.class);

        target.tvIntro = Utils.findRequiredViewAsType(source, R.id.tv_intro, StringDecoder.decode(""), TextView.class);

        target.tvNewVersion = Utils.findRequiredViewAsType(source, R.id.tv_new_version, StringDecoder.decode(""), TextView.class);

        // Bound as a plain View; AboutActivity only sets a click listener on it.
        target.textView_check_version = Utils.findRequiredView(source, R.id.textView_check_version, StringDecoder.decode(""));

        target.imageView_logo = Utils.findRequiredViewAsType(source, R.id.imageView_logo, StringDecoder.decode(""), AppCompatImageView.class);

        target.tvPrivacy = Utils.findRequiredViewAsType(source, R.id.tv_privacy, StringDecoder.decode(""), TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        AboutActivity target = this.target;

        // target is set to null on the first unbind, so a second call throws here instead of
        // clearing the fields twice.
        if (target == null) throw new IllegalStateException(StringDecoder.decode(""));

        this.target = null;

        target.textView_version = null;
        target.tvIntro = null;
        target.tvNewVersion = null;
        target.textView_check_version = null;
        target.imageView_logo = null;
        target.tvPrivacy = null;
    }
}

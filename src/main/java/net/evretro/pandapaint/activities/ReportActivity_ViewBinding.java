/*
 * Binds the report screen's views into ReportActivity's fields and later clears them. The
 * constructor looks up each view by resource id inside the given root view. For every view except
 * button_report it also checks the view's class. It stores each result directly in the activity's
 * package-visible fields. unbind() then sets the same fields back to null. The binding holds the
 * activity in target between the two calls, so it can be unbound only once.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.AddImageViewContainer;
import net.evretro.pandapaint.view.TopBar;

public class ReportActivity_ViewBinding implements Unbinder {

    /**
     * Set in the constructor and cleared by unbind(); null afterwards marks the binding as used
     * up.
     */
    private ReportActivity target;

    @UiThread
    public ReportActivity_ViewBinding(ReportActivity target, View source) {
        this.target = target;

        // Utils.findRequiredViewAsType throws if the id is missing from source or the view is not
        // of the requested class, so a layout mismatch shows up at bind time instead of as a null
        // field later.
        target.rl_top_content = Utils.findRequiredViewAsType(source, R.id.rl_top_content, StringDecoder.decode(""), TopBar.class);
        target.textView_user = Utils.findRequiredViewAsType(source, R.id.textView_user, StringDecoder.decode(""), TextView.class);
        target.radioButton1 = Utils.findRequiredViewAsType(source, R.id.radioButton1, StringDecoder.decode(""), AppCompatRadioButton.class);
        target.radioButton2 = Utils.findRequiredViewAsType(source, R.id.radioButton2, StringDecoder.decode(""), AppCompatRadioButton.class);
        target.radioButton3 = Utils.findRequiredViewAsType(source, R.id.radioButton3, StringDecoder.decode(""), AppCompatRadioButton.class);
        target.radioButton4 = Utils.findRequiredViewAsType(source, R.id.radioButton4, StringDecoder.decode(""), AppCompatRadioButton.class);
        target.radioButton5 = Utils.findRequiredViewAsType(source, R.id.radioButton5, StringDecoder.decode(""), AppCompatRadioButton.class);
        target.radioButton6 = Utils.findRequiredViewAsType(source, R.id.radioButton6, StringDecoder.decode(""), AppCompatRadioButton.class);
        target.radioButton7 = Utils.findRequiredViewAsType(source, R.id.radioButton7, StringDecoder.decode(""), AppCompatRadioButton.class);
        target.editText_reason = Utils.findRequiredViewAsType(source, R.id.editText_reason, StringDecoder.decode(""), EditText.class);
        target.img_container = Utils.findRequiredViewAsType(source, R.id.img_container, StringDecoder.decode(""), AddImageViewContainer.class);
        target.tv_img_report = Utils.findRequiredViewAsType(source, R.id.tv_img_report, StringDecoder.decode(""), TextView.class);
        // Fetched without a class check, so button_report only needs to be a View.
        target.button_report = Utils.findRequiredView(source, R.id.button_report, StringDecoder.decode(""));
    }

    @CallSuper
    @Override
    public void unbind() {
        ReportActivity target = this.target;
        // A second call finds target already null and throws, so each binding can be unbound only
        // once.
        if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
        this.target = null;

        // Each field bound in the constructor is cleared so the activity no longer refers to its
        // views; code that reads these fields after unbind sees null.
        target.rl_top_content = null;
        target.textView_user = null;
        target.radioButton1 = null;
        target.radioButton2 = null;
        target.radioButton3 = null;
        target.radioButton4 = null;
        target.radioButton5 = null;
        target.radioButton6 = null;
        target.radioButton7 = null;
        target.editText_reason = null;
        target.img_container = null;
        target.tv_img_report = null;
        target.button_report = null;
    }
}

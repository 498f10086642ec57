/*
 * Binds the views of MPCreateRoomActivity by id and releases them again. The constructor finds
 * each view in source with Utils.findRequiredView, or with findRequiredViewAsType where the field
 * has a specific widget type, and writes it straight into the activity's package-visible fields.
 * unbind must run once per binding. It clears its own target reference first, then nulls every
 * field the constructor set, so the activity no longer holds the views.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;

public class MPCreateRoomActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound. It becomes null after unbind, which is how a repeated unbind is
     * detected.
     */
    private MPCreateRoomActivity target;

    @UiThread
    public MPCreateRoomActivity_ViewBinding(MPCreateRoomActivity target, View source) {
        this.target = target;

        // findRequiredView throws when the id is not found under source. The string argument is
        // used as the description in that error.
        target.player_count = Utils.findRequiredView(source, R.id.player_count, StringDecoder.decode(""));
        target.create_room = Utils.findRequiredView(source, R.id.create_room, StringDecoder.decode(""));
        target.text_words_count = Utils.findRequiredViewAsType(source, R.id.text_words_count, StringDecoder.decode(""), TextView.class);
        target.room_name = Utils.findRequiredViewAsType(source, R.id.room_name, StringDecoder.decode(""), EditText.class);
        target.player_count_tv = Utils.findRequiredViewAsType(source, R.id.player_count_tv, StringDecoder.decode(""), TextView.class);
        target.player_count_iv = Utils.findRequiredView(source, R.id.player_count_iv, StringDecoder.decode(""));
        target.type_rg = Utils.findRequiredViewAsType(source, R.id.type_rg, StringDecoder.decode(""), RadioGroup.class);
        target.password = Utils.findRequiredViewAsType(source, R.id.password, StringDecoder.decode(""), EditText.class);
        target.divider_line2 = Utils.findRequiredView(source, R.id.divider_line2, StringDecoder.decode(""));
        target.text_password_count = Utils.findRequiredViewAsType(source, R.id.text_password_count, StringDecoder.decode(""), TextView.class);
        target.password_layout = Utils.findRequiredView(source, R.id.password_layout, StringDecoder.decode(""));
        target.et_room_notice = Utils.findRequiredViewAsType(source, R.id.et_room_notice, StringDecoder.decode(""), EditText.class);
        target.tv_notice_length = Utils.findRequiredViewAsType(source, R.id.tv_notice_length, StringDecoder.decode(""), TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MPCreateRoomActivity target = this.target;
        // A second unbind finds target already null and throws IllegalStateException.
        if (target == null) {
            throw new IllegalStateException(StringDecoder.decode(""));
        }
        this.target = null;

        // Clears the same thirteen fields the constructor set, in the same order.
        target.player_count = null;
        target.create_room = null;
        target.text_words_count = null;
        target.room_name = null;
        target.player_count_tv = null;
        target.player_count_iv = null;
        target.type_rg = null;
        target.password = null;
        target.divider_line2 = null;
        target.text_password_count = null;
        target.password_layout = null;
        target.et_room_notice = null;
        target.tv_notice_length = null;
    }
}

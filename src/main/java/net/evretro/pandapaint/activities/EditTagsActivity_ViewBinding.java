/*
 * Fills the five annotated view fields of EditTagsActivity from the given root view and sets them
 * back to null on unbind, which may run only once per binding.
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

public class EditTagsActivity_ViewBinding implements Unbinder {
    private EditTagsActivity target;

    @UiThread
    public EditTagsActivity_ViewBinding(EditTagsActivity target, View source) {
        this.target = target;

        // Each lookup is a required one, so an id that is absent from the layout fails while this
        // object is built, instead of leaving the field null.
        target.click_load_again = Utils.findRequiredViewAsType(source, R.id.click_load_again, StringDecoder.decode(""), TextView.class);
        target.layout_add_topic =  Utils.findRequiredView(source, R.id.layout_add_topic, StringDecoder.decode(""));
        target.layout_add_draw_idea =  Utils.findRequiredView(source, R.id.layout_add_draw_idea, StringDecoder.decode(""));
        target.draw_idea_view =  Utils.findRequiredView(source, R.id.draw_idea_view , StringDecoder.decode(""));
        target.draw_idea_line =  Utils.findRequiredView(source, R.id.draw_idea_line , StringDecoder.decode(""));

    }

    @Override
    @CallSuper
    public void unbind() {
        EditTagsActivity target = this.target;
        // The target is cleared on the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
        this.target = null;

        target.click_load_again = null;
        target.layout_add_topic = null;
        target.layout_add_draw_idea = null;
        target.draw_idea_view = null;
        target.draw_idea_line = null;
    }
}

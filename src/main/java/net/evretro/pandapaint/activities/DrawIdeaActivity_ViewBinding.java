/*
 * Looks up each of the list screen's five required views in the source view and stores it in the
 * matching field of DrawIdeaActivity. The activity's listeners and setupTabs then use those
 * fields. A required lookup throws when an id is absent or the view has another type. unbind
 * clears the same fields and may run only once, because a second call finds target null and
 * throws.
 */
package net.evretro.pandapaint.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * 作画创意
 */

public class DrawIdeaActivity_ViewBinding implements Unbinder {
    private DrawIdeaActivity target;

    @UiThread
    public DrawIdeaActivity_ViewBinding(DrawIdeaActivity target, View source) {
        this.target = target;

        target.iv_idea_add = Utils.findRequiredViewAsType(source, R.id.iv_idea_add, StringDecoder.decode(""), AppCompatImageView.class);
        target.iv_search = Utils.findRequiredViewAsType(source, R.id.iv_search, StringDecoder.decode(""), AppCompatImageView.class);
        target.top_back = Utils.findRequiredView(source, R.id.top_back, StringDecoder.decode(""));
        target.magicIndicator = Utils.findRequiredViewAsType(source, R.id.magic_indicator, StringDecoder.decode(""), MagicIndicator.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, StringDecoder.decode(""), ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DrawIdeaActivity target = this.target;
        if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
        this.target = null;

        target.iv_idea_add = null;
        target.iv_search = null;
        target.top_back = null;
        target.magicIndicator = null;
        target.viewPager = null;
    }
}

/*
 * Connects the views of a VIP center screen to fields of a VipCenterActivity and later releases
 * them. The constructor looks up each view by resource id inside the given root view and stores it
 * in the matching activity field, and unbind clears those same fields. The constructor runs once
 * before unbind, and unbind may run only once per binding because it fails when no target is held.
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
import net.evretro.pandapaint.view.MaskImageView;
import net.evretro.pandapaint.view.TopBar;

public class VipCenterActivity_ViewBinding implements Unbinder {
    /**
     * Set only between construction and unbind; setting it to null in unbind is what marks the
     * binding as finished.
     */
    private VipCenterActivity target;

    @UiThread
    public VipCenterActivity_ViewBinding(VipCenterActivity target, View source) {
        this.target = target;

        // Each lookup throws at once when the root view lacks the id, so every one of these ids
        // must exist in the inflated layout, and the decoded text becomes the description in that
        // error message. The AsType variants also cast the found view to the given class, so a
        // layout view of a different type fails here rather than at first use.
        target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, StringDecoder.decode(""), TopBar.class);
        target.yun_draft_layout = Utils.findRequiredView(source, R.id.yun_draft_layout, StringDecoder.decode(""));
        target.duotut_layout = Utils.findRequiredView(source, R.id.duotut_layout, StringDecoder.decode(""));
        target.zidingyiwenli_layout = Utils.findRequiredView(source, R.id.zidingyiwenli_layout, StringDecoder.decode(""));
        target.zhaohui_layout = Utils.findRequiredView(source, R.id.zhaohui_layout, StringDecoder.decode(""));
        target.app_theme_layout = Utils.findRequiredView(source, R.id.app_theme_layout, StringDecoder.decode(""));
        target.beijing_layout = Utils.findRequiredView(source, R.id.beijing_layout, StringDecoder.decode(""));
        target.shuiying_layout = Utils.findRequiredView(source, R.id.shuiying_layout, StringDecoder.decode(""));
        target.guanzhu_layout = Utils.findRequiredView(source, R.id.guanzhu_layout, StringDecoder.decode(""));
        target.hua_layout = Utils.findRequiredView(source, R.id.hua_layout, StringDecoder.decode(""));
        target.group_layout = Utils.findRequiredView(source, R.id.group_layout, StringDecoder.decode(""));
        target.hua_intro = Utils.findRequiredViewAsType(source, R.id.hua_intro, StringDecoder.decode(""), TextView.class);
        target.biaoshi_layout = Utils.findRequiredView(source, R.id.biaoshi_layout, StringDecoder.decode(""));
        target.dingshi_layout = Utils.findRequiredView(source, R.id.dingshi_layout, StringDecoder.decode(""));
        target.chahui_layout = Utils.findRequiredView(source, R.id.chahui_layout, StringDecoder.decode(""));
        // The field user_nick is filled from the member_nick id, so renaming either side means
        // updating this line by hand.
        target.user_nick = Utils.findRequiredViewAsType(source, R.id.member_nick, StringDecoder.decode(""), TextView.class);
        target.member_type = Utils.findRequiredViewAsType(source, R.id.member_type, StringDecoder.decode(""), TextView.class);
        target.member_head = Utils.findRequiredViewAsType(source, R.id.member_head, StringDecoder.decode(""), MaskImageView.class);
        target.zengsong_huiyuan = Utils.findRequiredView(source, R.id.zengsong_huiyuan, StringDecoder.decode(""));
        target.xufei_huiyuan = Utils.findRequiredView(source, R.id.xufei_huiyuan, StringDecoder.decode(""));
        target.yun_intro = Utils.findRequiredViewAsType(source, R.id.yun_intro, StringDecoder.decode(""), TextView.class);
        target.group_intro = Utils.findRequiredViewAsType(source, R.id.group_intro, StringDecoder.decode(""), TextView.class);
        target.duotu_intro = Utils.findRequiredViewAsType(source, R.id.duotu_intro, StringDecoder.decode(""), TextView.class);
        target.textView_buy = Utils.findRequiredViewAsType(source, R.id.textView_buy, StringDecoder.decode(""), TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VipCenterActivity target = this.target;
        // A second call, or any call after the target was cleared, ends here with an
        // IllegalStateException instead of passing silently.
        if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
        // Dropping the reference here is what makes the check above fail on any later call.
        this.target = null;

        // After these fields are set to null, the activity no longer holds these views once the
        // screen is torn down, and any code that reads them afterwards sees null.
        target.topbar = null;
        target.yun_draft_layout = null;
        target.duotut_layout = null;
        target.zidingyiwenli_layout = null;
        target.zhaohui_layout = null;
        target.app_theme_layout = null;
        target.beijing_layout = null;
        target.shuiying_layout = null;
        target.guanzhu_layout = null;
        target.hua_layout = null;
        target.group_layout = null;
        target.hua_intro = null;
        target.biaoshi_layout = null;
        target.dingshi_layout = null;
        target.chahui_layout = null;
        target.user_nick = null;
        target.member_type = null;
        target.member_head = null;
        target.zengsong_huiyuan = null;
        target.xufei_huiyuan = null;
        target.yun_intro = null;
        target.group_intro = null;
        target.duotu_intro = null;
        target.textView_buy = null;
    }
}

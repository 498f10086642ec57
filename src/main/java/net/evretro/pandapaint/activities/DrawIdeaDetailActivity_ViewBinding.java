/*
 * Connects twenty-six views of the idea detail layout to fields of DrawIdeaDetailActivity and
 * releases them again. The constructor resolves each id in the source view with a required lookup.
 * That lookup throws if the id is missing or the view is not of the stated class; for example,
 * iv_launch, top_view and audit_bottom_view must be RelativeLayouts, and works_layout must be a
 * LinearLayout. unbind reads the target into a local, throws if it is already null, and nulls the
 * stored target before clearing the fields, so a second unbind fails at once.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.MaskRImageView;
import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * 作画创意详情
 */

public class DrawIdeaDetailActivity_ViewBinding implements Unbinder {
    /**
     * Non-null only between construction and the first unbind; unbind uses it as its
     * already-released check.
     */
    private DrawIdeaDetailActivity target;

    @UiThread
    public DrawIdeaDetailActivity_ViewBinding(DrawIdeaDetailActivity target, View source) {
        this.target = target;

        // Lookups run in field order, and the first missing or mistyped view stops binding with an
        // exception, leaving the fields after it unset.
        target.pic_iv = Utils.findRequiredViewAsType(source, R.id.pic_iv, StringDecoder.decode(""), MaskRImageView.class);
        target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, StringDecoder.decode(""), TextView.class);
        target.tv_works = Utils.findRequiredViewAsType(source, R.id.tv_works, StringDecoder.decode(""), TextView.class);
        target.tv_members = Utils.findRequiredViewAsType(source, R.id.tv_members, StringDecoder.decode(""), TextView.class);
        target.tv_owner = Utils.findRequiredViewAsType(source, R.id.tv_owner, StringDecoder.decode(""), TextView.class);
        target.owner = Utils.findRequiredViewAsType(source, R.id.owner, StringDecoder.decode(""), TextView.class);
        target.tv_keyword = Utils.findRequiredViewAsType(source, R.id.tv_keyword, StringDecoder.decode(""), TextView.class);
        target.keyword = Utils.findRequiredViewAsType(source, R.id.keyword, StringDecoder.decode(""), TextView.class);
        target.iv_download = Utils.findRequiredViewAsType(source, R.id.iv_download, StringDecoder.decode(""), AppCompatImageView.class);
        target.magicIndicator = Utils.findRequiredViewAsType(source, R.id.magic_indicator, StringDecoder.decode(""), MagicIndicator.class);
        // This layout uses the id viewPager with a capital P, while the list screen's layout uses
        // viewpager, so the two ids are not interchangeable.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, StringDecoder.decode(""), ViewPager.class);
        target.iv_edit = Utils.findRequiredViewAsType(source, R.id.iv_edit, StringDecoder.decode(""), AppCompatImageView.class);
        target.subscribe_btn = Utils.findRequiredViewAsType(source, R.id.subscribe_btn, StringDecoder.decode(""), Button.class);
        target.textView_title = Utils.findRequiredViewAsType(source, R.id.textView_title, StringDecoder.decode(""), TextView.class);
        // Bound as a RelativeLayout, so the element with this id in the layout must be one.
        target.iv_launch = Utils.findRequiredViewAsType(source, R.id.iv_launch, StringDecoder.decode(""), RelativeLayout.class);
        target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, StringDecoder.decode(""), TextView.class);
        target.tv_dian = Utils.findRequiredViewAsType(source, R.id.tv_dian, StringDecoder.decode(""), TextView.class);
        target.top_view = Utils.findRequiredViewAsType(source, R.id.top_view, StringDecoder.decode(""), RelativeLayout.class);
        target.works_layout = Utils.findRequiredViewAsType(source, R.id.works_layout, StringDecoder.decode(""), LinearLayout.class);
        target.info_fragment = Utils.findRequiredViewAsType(source, R.id.info_fragment, StringDecoder.decode(""), LinearLayout.class);
        target.fragment = Utils.findRequiredViewAsType(source, R.id.fragment, StringDecoder.decode(""), FrameLayout.class);
        target.tv_refuse = Utils.findRequiredViewAsType(source, R.id.tv_refuse, StringDecoder.decode(""), TextView.class);
        target.tv_pass = Utils.findRequiredViewAsType(source, R.id.tv_pass, StringDecoder.decode(""), TextView.class);
        target.create_time = Utils.findRequiredViewAsType(source, R.id.create_time, StringDecoder.decode(""), TextView.class);
        target.work_member_view = Utils.findRequiredViewAsType(source, R.id.work_member_view, StringDecoder.decode(""), LinearLayout.class);
        target.audit_bottom_view = Utils.findRequiredViewAsType(source, R.id.audit_bottom_view, StringDecoder.decode(""), RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DrawIdeaDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
        this.target = null;

        // The fields cleared here must mirror the constructor's lookups one for one, so adding a
        // bound view means adding both a lookup line and a clearing line.
        target.pic_iv = null;
        target.tv_name = null;
        target.tv_works = null;
        target.tv_members = null;
        target.tv_owner = null;
        target.owner = null;
        target.tv_keyword = null;
        target.keyword = null;
        target.iv_download = null;
        target.magicIndicator = null;
        target.viewPager = null;
        target.iv_edit = null;
        target.subscribe_btn = null;
        target.textView_title = null;
        target.iv_launch = null;
        target.tv_time = null;
        target.tv_dian = null;
        target.top_view = null;
        target.works_layout = null;
        target.info_fragment = null;
        target.fragment = null;
        target.tv_refuse = null;
        target.tv_pass = null;
        target.create_time = null;
        target.work_member_view = null;
        target.audit_bottom_view = null;
    }
}

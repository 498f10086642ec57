/*
 * Fills the activity's @BindView fields with views from source, looked up by id, and clears them
 * again on unbind. Every lookup is required, so a view missing from the layout, or of another
 * type, makes construction throw. unbind clears target first, so a second call throws
 * IllegalStateException.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.AtTextView;

public class TopicDetail2Activity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind; null afterwards.
     */
    private TopicDetail2Activity target;

    @UiThread
    public TopicDetail2Activity_ViewBinding(TopicDetail2Activity activity, View source) {
        this.target = activity;

        activity.img_head = Utils.findRequiredViewAsType(source, R.id.img_head, StringDecoder.decode(""), ImageView.class);

        activity.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, StringDecoder.decode(""), TextView.class);

        activity.iv_edit_topic = Utils.findRequiredViewAsType(source, R.id.iv_edit_topic, StringDecoder.decode(""), ImageView.class);

        activity.tv_workCount = Utils.findRequiredViewAsType(source, R.id.tv_workCount, StringDecoder.decode(""), TextView.class);

        activity.tv_readCount = Utils.findRequiredViewAsType(source, R.id.tv_readCount, StringDecoder.decode(""), TextView.class);

        activity.tv_memberCount = Utils.findRequiredViewAsType(source, R.id.tv_memberCount, StringDecoder.decode(""), TextView.class);

        activity.tv_desc = Utils.findRequiredViewAsType(source, R.id.tv_desc, StringDecoder.decode(""), AtTextView.class);

        // container_members and container_member_count are plain View fields, so no type cast is
        // done for them.
        activity.container_members = Utils.findRequiredView(source, R.id.container_members, StringDecoder.decode(""));

        activity.container_member_count = Utils.findRequiredView(source, R.id.container_member_count, StringDecoder.decode(""));

        activity.rv_members = Utils.findRequiredViewAsType(source, R.id.rv_members, StringDecoder.decode(""), RecyclerView.class);

        activity.iv_members = Utils.findRequiredViewAsType(source, R.id.iv_members, StringDecoder.decode(""), ImageView.class);

        activity.iv_add_notice = Utils
                .findRequiredViewAsType(source, R.id.iv_add_notice, StringDecoder.decode(""), ImageView.class);

        // The layout id smart_refresh_layout is stored in the field named swipe_refresh_layout.
        activity.swipe_refresh_layout = Utils
                .findRequiredViewAsType(source, R.id.smart_refresh_layout, StringDecoder.decode(""), SmartRefreshLayout.class);

        activity.rv_notice = Utils.findRequiredViewAsType(source, R.id.rv_notice, StringDecoder.decode(""), RecyclerView.class);

        activity.tv_empty = Utils.findRequiredViewAsType(source, R.id.tv_empty, StringDecoder.decode(""), TextView.class);

        activity.contribute_setting_view = Utils.findRequiredViewAsType(source, R.id.contribute_setting_view, StringDecoder.decode(""), RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TopicDetail2Activity activity = this.target;
        // Reached when unbind runs twice or after target is already cleared.
        if (activity == null)
            throw new IllegalStateException(StringDecoder.decode(""));

        this.target = null;

        // Nulls every field the constructor set, so the activity drops its references to the
        // views.
        activity.img_head = null;

        activity.tv_title = null;

        activity.iv_edit_topic = null;

        activity.tv_workCount = null;

        activity.tv_readCount = null;

        activity.tv_memberCount = null;

        activity.tv_desc = null;

        activity.container_members = null;

        activity.container_member_count = null;

        activity.rv_members = null;

        activity.iv_members = null;

        activity.iv_add_notice = null;

        activity.swipe_refresh_layout = null;

        activity.rv_notice = null;

        activity.tv_empty = null;

        activity.contribute_setting_view = null;
    }
}

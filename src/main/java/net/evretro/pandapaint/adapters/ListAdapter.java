/*
 * Binds topic entries into list rows that show a cover, a name, a member count and a follow button
 * whose drawable level tracks the topic's level. Clicks on the row or subtitle either open a
 * detail screen or post the topic on the EventBus, depending on mode. Clicks on the follow button
 * send a join request at once, or a leave request after a confirmation dialog. The adapter is its
 * own presenter callback, and pendingTopic links a click to its result, blocking further follow
 * clicks until success or error clears it.
 */
package net.evretro.pandapaint.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.LevelListDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import org.greenrobot.eventbus.EventBus;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.RoundedCornersTransformation;
import net.evretro.pandapaint.event.StubNine;
import net.evretro.pandapaint.fans.ConfirmDialog;
import net.evretro.pandapaint.fans.LoginGuard;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.TopicDetailActivity;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.bean.TopicBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.topic.TopicJoinParam;
import net.evretro.pandapaint.net.param.topic.TopicLeaveParam;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.NumberFormatUtils;
import net.evretro.pandapaint.view.ExpandableTextView;
import net.evretro.pandapaint.view.MaskImageView;

public class ListAdapter extends BaseAdapter<TopicBean.DataBean, ListAdapter.ViewHolder>
        implements View.OnClickListener, NetCallback<ResultBase> {

    /**
     * Built with this adapter as its callback, so request results come back through onSuccess2 and
     * onError2.
     */
    private final NetContract.Presenter presenter;
    /**
     * Binding and row clicks test only for 0; follow clicks return early only for 1.
     */
    private int mode;
    /**
     * Topic whose request is in flight; while it is non-null, follow clicks show a warning and do
     * nothing.
     */
    private TopicBean.DataBean pendingTopic;
    /**
     * Handed to LoginGuard before a join request is sent.
     */
    private Activity activity;

    public ListAdapter(Activity activity, int mode) {
        super(activity, R.layout.item_topics);
        this.activity = activity;
        this.mode = mode;
        presenter = new NetPresenter(this);
    }


    @Override
    public void onError2(IParam param, ApiException e) {
        ToastHelper.show(StringDecoder.decode("") + e.getErrorMessage(), ToastHelper.ToastType.ERROR);
        // Clearing the pending topic lets the user tap the follow button again after a failure.
        pendingTopic = null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TopicBean.DataBean topic = this.items.get(position);
        if (topic != null) {
            try {
                // Clears the recycled row's old tag and cover before starting the new load.
                holder.headImage.setTag(null);
                holder.headImage.setImageDrawable(null);

                // DATA caches the original downloaded data rather than the rounded result.
                RequestOptions glideOptions = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .transform(new RoundedCornersTransformation(3));

                GlideUtil.getGlideFromContext(context).load(topic.getCoverUrl())
                        .apply(glideOptions)
                        .into(holder.headImage);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
            holder.titleText.setText(StringDecoder.decode("") + topic.getName());
            holder.subTitleText.setText(NumberFormatUtils.formatCount(topic.getMemberCount())
                    + ResourceHelper.getString(R.string.my_follow));

            // Each clickable view carries its topic as a tag, so the shared onClick can recover
            // it.
            holder.rootView.setTag(topic);
            holder.rootView.setOnClickListener(this);
            holder.subTitleText.setTag(topic);
            holder.subTitleText.setOnClickListener(this);

            if (mode == 0) {
                holder.focusButton.setVisibility(View.VISIBLE);
            } else {
                holder.focusButton.setVisibility(View.GONE);
            }
            holder.focusButton.setTag(topic);
            holder.focusButton.setOnClickListener(this);
            // The cast relies on the LevelListDrawable installed in ViewHolder. A level of 0 or
            // below selects drawable level 0; for example, level 2 selects drawable level 1 and
            // shows the button even when mode is not 0.
            LevelListDrawable drawable = (LevelListDrawable) holder.focusButton.getDrawable();
            if (topic.getLevel() <= 0) {
                drawable.setLevel(0);
            } else {
                drawable.setLevel(1);
                holder.focusButton.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    protected ViewHolder createViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }



    @Override
    public void onSuccess2(IParam param, ResultBase result) {

        // The finished request's code decides the change: 101005 sets level 1 and 101006 sets
        // level 0, and any other code only clears pendingTopic. The whole list is redrawn because
        // the topic's position is not tracked.
        if (param.code() == 101005) {
            pendingTopic.setLevel(1);
            notifyDataSetChanged();
            StubNine event = new StubNine();
            EventBus.getDefault().post(event);
        } else if (param.code() == 101006) {
            pendingTopic.setLevel(0);
            notifyDataSetChanged();
            StubNine event = new StubNine();
            EventBus.getDefault().post(event);
        }
        pendingTopic = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_focus:
            {
                if (mode == 1) {
                    return;
                }
                // Allows only one follow request at a time.
                if (pendingTopic != null) {
                    ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.WARNING);
                    return;
                }
                final TopicBean.DataBean topic = (TopicBean.DataBean) v.getTag();
                // Sends the join request only when redirectToLogin returns false.
                if (topic.getLevel() <= 0) {
                    if (!LoginGuard.redirectToLogin(activity)) {
                        pendingTopic = topic;
                        TopicJoinParam param = new TopicJoinParam(topic.getId());
                        presenter.postRequest(param);
                    }
                } else {
                    // pendingTopic is set only inside onConfirm, so cancelling the dialog leaves
                    // follow clicks unblocked.
                    ConfirmDialog.show(context, topic.getLevel(),
                            new ConfirmDialog.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    pendingTopic = topic;
                                    TopicLeaveParam param = new TopicLeaveParam(topic.getId());
                                    presenter.postRequest(param);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                }
            }
                break;
            case R.id.tv_subTitle:
            case R.id.ll_root:
            {
                Intent intent = new Intent(context, TopicDetailActivity.class);
                TopicBean.DataBean topic = (TopicBean.DataBean) v.getTag();
                // Mode 0 passes the topic as an intent extra; in any other mode the topic is
                // posted on the EventBus instead and no activity starts.
                if (mode == 0) {
                    intent.putExtra(StringDecoder.decode(""), topic);
                    context.startActivity(intent);
                } else {
                    EventBus.getDefault().post(topic);
                }
            }
        }
    }

    /**
     * Caches the row's views, limits the subtitle to one line and installs the follow drawable
     * once per holder, which the cast in onBindViewHolder depends on.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        private View contentView;
        public MaskImageView headImage;
        public TextView titleText;
        public ExpandableTextView subTitleText;
        public AppCompatImageView focusButton;

        public ViewHolder(View view) {
            super(view);
            // Both fields point at the same item view.
            rootView = contentView = view;
            headImage = (MaskImageView) view.findViewById(R.id.img_head);
            titleText = (TextView) rootView.findViewById(R.id.tv_title);
            subTitleText = (ExpandableTextView) rootView.findViewById(R.id.tv_subTitle);
            subTitleText.setMaxLines(1);
            subTitleText.setHint("");
            focusButton = (AppCompatImageView) itemView.findViewById(R.id.button_focus);
            focusButton.setImageDrawable(ThemeDrawables.createFollowLevelDrawable(ListAdapter.this.context));
        }
    }
}

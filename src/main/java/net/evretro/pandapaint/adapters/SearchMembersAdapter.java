/*
 * Shows member search results, each with a round avatar, a nickname, a certification badge and a
 * follow toggle, built on BaseAdapter, which supplies context, items and the row layout. Taps on
 * the follow button and the avatar reach this adapter's onClick, which finds the member from a tag
 * set at bind time. Taps elsewhere on the row go to the listener given to the constructor.
 * Toggling follow calls FansHelper.changeFollowState; on success the item's follow state is
 * updated, a CountFlag is posted on EventBus and only that row is redrawn. AppState.loginUser must
 * be set, because binding and following both read its id.
 */
package net.evretro.pandapaint.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.tendcloud.tenddata.TCAgent;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.event.CountFlag;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.fans.LoginGuard;
import net.evretro.pandapaint.model.SearchMemberBean;
import net.evretro.pandapaint.net.bean.TopicBean;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ToastHelper;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import org.greenrobot.eventbus.EventBus;

public class SearchMembersAdapter extends BaseAdapter<SearchMemberBean.DataBean, SearchMembersAdapter.MemberViewHolder>
        implements View.OnClickListener {

    /**
     * Checked only to choose which analytics event is logged when follow is toggled.
     */
    private TopicBean.DataBean topic;

    /**
     * Every holder sets this on its root view, so row taps go to it and not to this adapter's
     * onClick.
     */
    private View.OnClickListener itemClickListener;

    public SearchMembersAdapter(Context context, View.OnClickListener itemClickListener,
                                boolean asc) {
        super(context, R.layout.item_topic_member_cell);
        this.itemClickListener = itemClickListener;
    }

    /**
     * action is the new follow state, 1 to follow and 0 to unfollow, sent for the logged-in user
     * toward item.
     */
    private void followMember(final SearchMemberBean.DataBean item, final int action) {
        FansHelper.changeFollowState(context, action,
                AppState.loginUser.getId(), item.getId(), new FansHelper.ActionCallback() {
                    @Override
                    public void onError(String msg) {
                        ToastHelper.show(msg,
                                ToastHelper.ToastType.ERROR);
                    }

                    @Override
                    public int onSuccess() {
                        // The new state is stored on the item itself, so the rebind below reads it
                        // for the button's drawable level.
                        item.setIsFollow(action);
                        // Finds the row by the item object instead of a saved position, so the
                        // right row is redrawn even if the list has shifted since the tap.
                        final int pos = items.indexOf(item);
                        EventBus.getDefault().post(new CountFlag(item.getId(), action >= 1));
                        notifyItemChanged(pos);
                        // Returns +1 after following and -1 after unfollowing; for example action
                        // 0 gives -1.
                        return action < 1 ? -1 : 1;
                    }
                });
    }

    @Override
    public void onBindViewHolder(MemberViewHolder viewHolder, final int i) {
        SearchMemberBean.DataBean item = items.get(i);

        try {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.small_default_head)
                    .fitCenter()
                    .transform(new CircleCrop());
            GlideUtil.getGlideFromContext(context)
                    .load(item.getAvatar())
                    .apply(options)
                    .into(viewHolder.avatar);

        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
        // A null or empty nick leaves the text view as it was.
        if (!TextUtils.isEmpty(item.getNick())) {
            viewHolder.nameText.setText(item.getNick());
        }

        // The tag key is the button's own id, which is the key onClick uses to read it.
        viewHolder.followButton.setTag(R.id.button_focus, items.get(i));
        viewHolder.followButton.setOnClickListener(this);

        if (AppState.loginUser.getId() == item.getId()) {
            viewHolder.followButton.setVisibility(View.GONE);
        } else {
            viewHolder.followButton.setVisibility(View.VISIBLE);
            // The image is drawn by level, so isFollow selects its state.
            viewHolder.followButton.getDrawable().setLevel(item.getIsFollow());
        }
        viewHolder.followButton.setVisibility(View.GONE);
        viewHolder.avatar.setTag(R.id.dynamic_userIcon, item);
        viewHolder.avatar.setOnClickListener(this);

        // A certificationSig of 0 or less hides the badge; any positive value shows it, selected
        // only for 1, so 2 shows it unselected.
        if (item.getCertificationSig() > 0) {
            viewHolder.vipBadge.setVisibility(View.VISIBLE);
            viewHolder.vipBadge.setSelected(item.getCertificationSig() == 1);
        } else {
            viewHolder.vipBadge.setVisibility(View.GONE);
        }
        // The root tag lets the row listener find the item.
        viewHolder.root.setTag(item);
    }

    @Override
    protected MemberViewHolder createViewHolder(View view) {

        return new MemberViewHolder(view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_focus:
                // A true result from LoginGuard.redirectToLogin ends the tap with no follow
                // change; context must be an Activity for this cast.
                if (LoginGuard.redirectToLogin((Activity) context)) {
                    return;
                }
                SearchMemberBean.DataBean item = (SearchMemberBean.DataBean) view.getTag(
                        R.id.button_focus);
                if (item == null) return;

                // Any state of 1 or above counts as followed, so the tap unfollows; a lower state
                // follows.
                if (item.getIsFollow() >= 1) {
                    followMember(item, 0);
                    if (topic == null) {
                        TCAgent.onEvent(context, StringDecoder.decode(""),StringDecoder.decode(""));
                    } else {
                        TCAgent.onEvent(context, StringDecoder.decode(""),StringDecoder.decode(""));
                    }

                } else {
                    followMember(item, 1);
                    if (topic == null) {
                        TCAgent.onEvent(context, StringDecoder.decode(""),StringDecoder.decode(""));
                    } else {
                        TCAgent.onEvent(context, StringDecoder.decode(""),StringDecoder.decode(""));
                    }

                }
                break;
            case R.id.dynamic_userIcon:
                // Avatar taps open the tagged member's user center, and views without a tag do
                // nothing.
                SearchMemberBean.DataBean currentUser = (SearchMemberBean.DataBean) view.getTag(R.id.dynamic_userIcon);
                if (currentUser != null) {
                    FansHelper.openUserCenter(context, currentUser.getId());
                }
                break;
        }
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public ImageView avatar;
        public TextView levelText;
        public TextView nameText;
        public View vipBadge;
        public ImageView followButton;

        public MemberViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            avatar = (ImageView) itemView.findViewById(R.id.dynamic_userIcon);
            vipBadge = root.findViewById(R.id.user_vip);
            levelText = (TextView) root.findViewById(R.id.tv_level);
            nameText = (TextView) root.findViewById(R.id.textView_name);
            followButton = (ImageView) root.findViewById(R.id.button_focus);

            // Set once per holder, so every row shares the constructor's listener.
            root.setOnClickListener(itemClickListener);
        }

    }
}

/*
 * Adapter for topic members that mixes title rows and member rows in one list, where an entry with
 * no user is a title. Member rows load a round avatar and show a role label only in search mode,
 * plus a certification badge and a follow toggle. A single onClick handles follow, avatar and row
 * clicks, told apart by view id and tags. A row click posts a TopicMemberPair on EventBus when
 * canManage allows it, and otherwise opens the user's page. Follow changes go through FansHelper,
 * and on success they update the user, post a CountFlag and redraw.
 */
package net.evretro.pandapaint.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.event.CountFlag;
import net.evretro.pandapaint.event.TopicMemberPair;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.fans.LoginGuard;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.net.bean.TopicBean;
import net.evretro.pandapaint.net.bean.TopicMemberBean;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ToastHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 话题成员列表：分组标题（只有 title 的项）与成员；管理者点击成员时发出 TopicMemberPair
 */
public class MembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_MEMBER = 1;

    /**
     * Used for Glide, for FansHelper calls and for the login redirect, which only happens when
     * this is an Activity.
     */
    private final Context context;
    private final List<TopicMemberBean.DataBean> data = new ArrayList<>();
    /**
     * Its level is compared with each member's level in canManage. While it is null, no member can
     * be managed.
     */
    private TopicBean.DataBean topic;
    private boolean searchMode = false;
    private boolean topicMode = false;

    private final RequestOptions avatarOptions = new RequestOptions()
            .placeholder(R.drawable.small_default_head)
            .error(R.drawable.small_default_head)
            .fitCenter()
            .transform(new CircleCrop());

    public MembersAdapter(Context context) {
        this.context = context;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public void setTopicMode(boolean topicMode) {
        this.topicMode = topicMode;
    }

    public void setTopic(TopicBean.DataBean topic) {
        this.topic = topic;
    }

    /**
     * setData, addData and addItem never call notify, so the view changes only once a notify call
     * is made.
     */
    public void setData(List<TopicMemberBean.DataBean> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
    }

    public void addData(List<TopicMemberBean.DataBean> list) {
        if (list != null) {
            data.addAll(list);
        }
    }

    public void addItem(TopicMemberBean.DataBean item) {
        data.add(item);
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<TopicMemberBean.DataBean> getData() {
        return data;
    }

    /**
     * 只清空数据，不刷新
     */
    public void clearData() {
        data.clear();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null user marks a title row. Every other entry must carry a user, because binding and
        // onClick dereference it.
        return data.get(position).getUser() == null ? TYPE_TITLE : TYPE_MEMBER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_TITLE) {
            return new TitleViewHolder(inflater.inflate(R.layout.item_member_title, parent, false));
        }
        return new MemberViewHolder(inflater.inflate(R.layout.item_topic_member_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TopicMemberBean.DataBean item = data.get(position);
        // Title rows show only the title and set none of the member tags.
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).titleText.setText(item.getTitle());
            return;
        }
        MemberViewHolder memberHolder = (MemberViewHolder) holder;
        BaseUser user = item.getUser();
        try {
            GlideUtil.getGlideFromContext(context)
                    .load(user.getAvatar())
                    .apply(avatarOptions)
                    .into(memberHolder.avatar);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
        memberHolder.nameText.setText(user.getNick());

        // 搜索结果没有分组标题，角色显示在每一项上
        if (searchMode && item.getLevel() == 3) {
            memberHolder.levelText.setVisibility(View.VISIBLE);
            memberHolder.levelText.setText(R.string.topic_member_creator);
        } else if (searchMode && item.getLevel() == 2) {
            memberHolder.levelText.setVisibility(View.VISIBLE);
            memberHolder.levelText.setText(R.string.topic_member_manager);
        } else {
            memberHolder.levelText.setVisibility(View.GONE);
        }

        // Any positive certification value shows the badge, and only value 1 marks it selected.
        // For example, 2 shows it unselected.
        if (user.getCertificationSig() > 0) {
            memberHolder.vipBadge.setVisibility(View.VISIBLE);
            memberHolder.vipBadge.setSelected(user.getCertificationSig() == 1);
        } else {
            memberHolder.vipBadge.setVisibility(View.GONE);
        }

        // The logged-in user's own row never shows a follow button.
        if (AppState.loginUser.isSelf(user)) {
            memberHolder.followButton.setVisibility(View.GONE);
        } else {
            memberHolder.followButton.setVisibility(View.VISIBLE);
            // The drawable's level is set to the isFollow value, so the level drawable can show
            // each follow state differently.
            memberHolder.followButton.getDrawable().setLevel(user.getIsFollow());
        }
        // The row tag holds the whole entry so that canManage can read its level on click.
        memberHolder.followButton.setTag(R.id.button_focus, user);
        memberHolder.avatar.setTag(R.id.dynamic_userIcon, user);
        memberHolder.root.setTag(item);
    }

    private boolean canManage(TopicMemberBean.DataBean member) {
        // Example: in topic mode with topic level 3, a level 2 member can be managed, a level 3
        // member cannot, and the viewer's own row never can. With topic level 1, nobody can be
        // managed.
        return (topicMode || searchMode) && topic != null && topic.getLevel() >= 2
                && topic.getLevel() > member.getLevel()
                && !AppState.loginUser.isSelf(member.getUser());
    }

    private void changeFollow(final BaseUser user, final int action) {
        FansHelper.changeFollowState(context, action, AppState.loginUser.getId(), user.getId(),
                new FansHelper.ActionCallback() {
                    @Override
                    public void onError(String msg) {
                        ToastHelper.show(msg, ToastHelper.ToastType.ERROR);
                    }

                    @Override
                    public int onSuccess() {
                        // Stores the requested state on the user, 1 to follow or 0 to unfollow,
                        // before broadcasting. The method returns 1 for a follow and -1 for an
                        // unfollow.
                        user.setIsFollow(action);
                        EventBus.getDefault().post(new CountFlag(user.getId(), action >= 1));
                        notifyDataSetChanged();
                        return action >= 1 ? 1 : -1;
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_focus) {
            // A non-Activity context skips the login check and goes straight on to the follow
            // change.
            if (context instanceof Activity && LoginGuard.redirectToLogin((Activity) context)) {
                return;
            }
            BaseUser user = (BaseUser) v.getTag(R.id.button_focus);
            if (user != null) {
                // Any isFollow of 1 or more counts as followed and is switched to 0. Anything else
                // is switched to 1.
                changeFollow(user, user.getIsFollow() >= 1 ? 0 : 1);
            }
        } else if (id == R.id.dynamic_userIcon) {
            BaseUser user = (BaseUser) v.getTag(R.id.dynamic_userIcon);
            if (user != null) {
                FansHelper.openUserCenter(context, user.getId());
            }
        } else if (v.getTag() instanceof TopicMemberBean.DataBean) {
            TopicMemberBean.DataBean member = (TopicMemberBean.DataBean) v.getTag();
            if (canManage(member)) {
                EventBus.getDefault().post(new TopicMemberPair(member, topic));
            } else {
                // Rows the viewer cannot manage open the member's user page instead.
                FansHelper.openUserCenter(context, member.getUser().getId());
            }
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        TitleViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_member_title);
        }
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView avatar;
        View vipBadge;
        TextView levelText;
        TextView nameText;
        ImageView followButton;

        MemberViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            avatar = itemView.findViewById(R.id.dynamic_userIcon);
            vipBadge = itemView.findViewById(R.id.user_vip);
            levelText = itemView.findViewById(R.id.tv_level);
            nameText = itemView.findViewById(R.id.textView_name);
            followButton = itemView.findViewById(R.id.button_focus);
            // A drawable is created for each holder, and binding sets its level.
            followButton.setImageDrawable(ThemeDrawables.createFollowLevelDrawable(context));
            // Listeners are attached once per holder rather than on every bind. onClick tells the
            // three views apart by id and tags.
            root.setOnClickListener(MembersAdapter.this);
            avatar.setOnClickListener(MembersAdapter.this);
            followButton.setOnClickListener(MembersAdapter.this);
        }
    }
}

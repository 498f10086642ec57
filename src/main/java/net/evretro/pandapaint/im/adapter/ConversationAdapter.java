/*
 * Binds a list of chat conversations to rows that show an avatar, a name, a last-message summary,
 * a time and a badge, and it handles taps on a row or on its avatar. Single-chat rows fetch the
 * peer's profile asynchronously and store the conversation id as the avatar's tag, so results that
 * arrive for a recycled row are dropped. Group rows use only cached group info. The editMode value
 * and the selectedIds list are set from outside and read during binding, so both must be set
 * before rows are bound. Every view holder registers its views with one shared theme builder,
 * which onUiModeChange reapplies.
 */
package net.evretro.pandapaint.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.imhelper.IMManager;
import net.evretro.pandapaint.imhelper.ProfileManager;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.im.model.BaseMessage;
import net.evretro.pandapaint.im.model.ChatMessageItem;
import net.evretro.pandapaint.im.model.ConversationItem;
import net.evretro.pandapaint.im.support.TimeFormatter;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.theme.ThemeChangeListener;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.AliasMapManager;
import net.evretro.pandapaint.utils.GlideUtil;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.MaskImageView;

/**
 * Acts as its own click listener for both rows and avatars and tells them apart by view id in
 * onClick.
 */
public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ConViewHolder> implements View.OnClickListener, ThemeChangeListener {
    /**
     * The first view holder creates it lazily and all holders share it; it stays null until a
     * holder exists.
     */
    private ThemeApplier.ThemeBuilder themeHelper;

    /**
     * Called when a row is tapped while IMManager reports no logged-in user.
     */
    public interface OnConversationClickListener {
        void onLoginRequired();
    }

    private Context context;
    /**
     * Held by reference, not copied, so clearConversations empties the caller's own list.
     */
    private List<BaseMessage> conversations;
    private OnConversationClickListener listener;
    /**
     * A value of 1 shows the selection checkbox on each row and any other value hides it; a change
     * takes effect only when rows are bound again.
     */
    private int editMode = 0;

    /**
     * Holds the conversation ids that pick the badge tint and the not-receive icon. It is read
     * without a null check, so setSelectedIds must run before the first row that has a message is
     * bound.
     */
    private ArrayList<String> selectedIds;

    public ConversationAdapter(Context context, List<BaseMessage> messages, OnConversationClickListener l) {
        this.conversations = messages;
        this.context = context;
        this.listener = l;
    }

    /**
     * When the list is null nothing happens, not even a refresh.
     */
    public void clearConversations() {
        if (conversations != null) {
            conversations.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(ConViewHolder conViewHolder, int position) {
        final BaseMessage message = conversations.get(position);

        // In edit mode the box starts from the message's unread flag, and the click handler writes
        // the new check state back into that flag, so the state survives recycling through the
        // model.
        if (editMode == 1) {
            conViewHolder.checkBox.setChecked(message.isUnread());
            conViewHolder.checkBox.setVisibility(View.VISIBLE);

            conViewHolder.checkBox.setOnClickListener(view -> {
                boolean checked = conViewHolder.checkBox.isChecked();
                message.setUnread(checked);
            });

            conViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                }
            });
        } else {
            // Outside edit mode the box is reset and hidden, so a recycled holder never shows a
            // stale check.
            conViewHolder.checkBox.setChecked(false);
            conViewHolder.checkBox.setVisibility(View.GONE);
            conViewHolder.checkBox.setOnCheckedChangeListener(null);
        }

        if (message != null) {
            if (message.getConversationType() == TIMConversationType.C2C) {
                // Tags the avatar with this conversation id before the async fetch; the callback
                // compares against this tag and ignores a result if the holder has since been
                // rebound to another conversation.
                conViewHolder.avatarView.setTag(R.id.imageView_tag, message.getConversationId());
                ProfileManager.getInstance().fetchUserProfile(message.getConversationId(), new ProfileManager.ProfilesCallback() {
                    @Override
                    public void onUserProfilesLoaded(List<TIMUserProfile> userProfiles) {
                        // Only the first profile is used, and a null or empty list leaves the row
                        // unchanged.
                        if (userProfiles != null && userProfiles.size() > 0 && message.getConversationId().equals(conViewHolder.avatarView.getTag(R.id.imageView_tag))) {
                            TIMUserProfile profile = userProfiles.get(0);
                            if (profile != null) {
                                try {

                                    RequestOptions options = new RequestOptions().fitCenter().placeholder(R.drawable.small_default_head).error(R.drawable.small_default_head).transform(new CircleCrop());
                                    String faceUrl = ChatAdapter.trimRepeatedSuffix(profile.getFaceUrl());
                                    GlideUtil.getGlideFromContext(context).load(faceUrl).apply(options).into(conViewHolder.avatarView);
                                } catch (GlideUtil.GlideException e) {
                                    e.printStackTrace();
                                }

                                // Shows the locally stored alias for the user when there is one,
                                // otherwise the profile nickname.
                                conViewHolder.nameText.setText(AliasMapManager.getInstance().getAliasOrDefault(profile.getIdentifier(), profile.getNickName()));
                            } else {
                                conViewHolder.avatarView.setImageResource(message.getUnreadCount());
                                conViewHolder.nameText.setText(message.getDisplayName());
                            }
                        }
                    }
                });

            } else if (message.getConversationType() == TIMConversationType.Group) {
                // Group rows read only the cached group detail and start no fetch, so an uncached
                // group falls back to the message's own display name.
                TIMGroupDetailInfo groupInfo = ProfileManager.getInstance().getCachedGroupInfo(message.getConversationId());
                if (groupInfo != null) {
                    try {
                        BaseRequestOptions requestOptions = new RequestOptions().fitCenter().transform(new CircleCrop()).placeholder(R.mipmap.default_group_head_placeholder).error(R.mipmap.default_group_head_placeholder);
                        // The thumbnail request shows the circle-cropped placeholder until the
                        // group face URL has loaded.
                        com.bumptech.glide.RequestBuilder thumbnailRequest = GlideUtil.getGlideFromContext(context).load(R.mipmap.default_group_head_placeholder).apply((requestOptions.circleCrop()));

                        String faceUrl = groupInfo.getFaceUrl();
                        GlideUtil.getGlideFromContext(context).load(faceUrl).apply(requestOptions.circleCrop()).thumbnail(thumbnailRequest).into(conViewHolder.avatarView);

                    } catch (GlideUtil.GlideException e) {
                        e.printStackTrace();
                    }
                    conViewHolder.nameText.setText(groupInfo.getGroupName());
                } else {
                    conViewHolder.avatarView.setImageResource(message.getUnreadCount());
                    conViewHolder.nameText.setText(message.getDisplayName());
                }

            }
            // Defaults to a sent status; only a ConversationItem whose wrapped ChatMessageItem
            // carries a TIMMessage passes that message's real status to the summary.
            TIMMessageStatus status = TIMMessageStatus.SendSucc;
            if (message instanceof ConversationItem){
                ChatMessageItem lastMessage = ((ConversationItem) message).message;
                if (lastMessage != null){
                    TIMMessage imMessage = lastMessage.message;
                    if (imMessage != null){
                        status = imMessage.status();
                    }
                }
            }
            conViewHolder.lastMessageText.setText(message.buildSummary(status));
            conViewHolder.timeText.setText(TimeFormatter.formatTimestampCompact(message.getLastMessageTime()));

            // The badge number comes from getSortTime, and zero or less means no number is shown.
            long count = message.getSortTime();
            boolean checked = selectedIds.contains(message.getConversationId());
            int iconColor;
            // Selected conversations get the grey tint; all others get the accent color resolved
            // from the current theme.
            if (checked) {
                iconColor = -3355444;//浅灰色
            }else {
                iconColor = ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data;
            }

            // Badge cases, traced: count 0 and selected shows the tinted not-receive icon with no
            // text; count 0 and not selected hides the badge; 7 uses point1 and shows "7"; 42 uses
            // point2 and shows "42"; 150 uses point2 and shows the time_more string instead of the
            // number.
            if (count <= 0) {
                if (checked) {
                    conViewHolder.unreadText.setVisibility(View.VISIBLE);
                    conViewHolder.unreadText.setBackground(ThemeUtils.createTintedDrawable(context, R.mipmap.ic_not_receive, iconColor));
                    conViewHolder.unreadText.setText("");
                } else {
                    conViewHolder.unreadText.setVisibility(View.GONE);
                }
            } else {
                conViewHolder.unreadText.setVisibility(View.VISIBLE);
                String showText = String.valueOf(count);
                if (count < 10) {
                    conViewHolder.unreadText.setBackground(ThemeUtils.createTintedDrawable(context, R.drawable.point1, iconColor));
                } else {
                    conViewHolder.unreadText.setBackground(ThemeUtils.createTintedDrawable(context, R.drawable.point2, iconColor));
                    if (count > 99) {
                        showText = context.getString(R.string.time_more);
                    }
                }
                conViewHolder.unreadText.setText(showText);
            }
            // Set again for every conversation type so that onClick can read it; for single chats
            // it equals the id set before the fetch.
            conViewHolder.avatarView.setTag(R.id.imageView_tag, message.getConversationId());

            // The background is set in both branches, so a recycled row never keeps the pinned
            // color.
            if (message.isPinned()) {
                conViewHolder.itemRoot.setBackgroundColor(ThemeUtils.resolveAttrFromContext(context, R.attr.im_conversation_top_bg_color).data);
            } else {
                conViewHolder.itemRoot.setBackgroundColor(ThemeUtils.resolveAttrFromContext(context, R.attr.item_clor).data);
            }
        }

        // The row's tag is the message itself, even when null; onClick casts it back to
        // BaseMessage, and a null tag makes a row tap do nothing.
        conViewHolder.itemRoot.setTag(message);
    }

    /**
     * Inflates without attaching to the parent, so the RecyclerView controls the layout params.
     */
    public ConViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.qq_item_conversation, viewGroup, false);
        return new ConViewHolder(view);
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    /**
     * Stores the caller's list by reference, so later edits to it show on the next bind.
     */
    public void setSelectedIds(ArrayList<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    /**
     * The item id equals the position, so ids change whenever items are inserted, moved or
     * removed.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return conversations == null ? 0 : conversations.size();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // A row tap needs a logged-in IM session; without one, only the listener's onLoginRequired
        // is called.
        if (viewId == R.id.conversation_item) {
            if (view.getTag() != null) {
                if (IMManager.getInstance().isLoggedIn()) {
                    ((BaseMessage) view.getTag()).loadAvatar(context);
                } else {
                    if (this.listener != null) {
                        this.listener.onLoginRequired();
                    }
                }

            }

        } else if (viewId == R.id.dynamic_userIcon) {
            // The avatar tag holds the conversation id. Only ids that parse as an int open the
            // user center; a non-numeric id is silently ignored.
            if (view.getTag(R.id.imageView_tag) != null) {

                String userId = (String) view.getTag(R.id.imageView_tag);
                try {
                    int id = Integer.parseInt(userId);
                    FansHelper.openUserCenter(context, id);
                } catch (NumberFormatException e) {

                }
            }
        }
    }

    @Override
    public void onUiModeChange(Resources.Theme theme, int uiMode) {
        // There is nothing to reapply until a view holder has created the builder.
        if (themeHelper != null) {
            themeHelper.build().apply(uiMode);
        }
    }

    /**
     * Looks up the row's views once and wires both row and avatar clicks to the adapter's onClick.
     */
    public class ConViewHolder extends RecyclerView.ViewHolder {

        private AppCompatCheckBox checkBox;
        public TextView nameText;
        public MaskImageView avatarView;
        public TextView lastMessageText;
        public TextView timeText;
        public TextView unreadText;
        public View itemRoot;

        public ConViewHolder(View view) {

            super(view);

            itemRoot = view;

            checkBox = view.findViewById(R.id.checkBox_select);

            nameText = view.findViewById(R.id.name);
            avatarView = view.findViewById(R.id.dynamic_userIcon);
            lastMessageText = view.findViewById(R.id.last_message);
            timeText = view.findViewById(R.id.message_time);
            unreadText = (TextView) view.findViewById(R.id.unread_num);

            itemRoot.setOnClickListener(ConversationAdapter.this);
            itemRoot.setLongClickable(true);
            avatarView.setOnClickListener(ConversationAdapter.this);

            // The first holder creates the shared builder; context must be an Activity, or this
            // cast throws ClassCastException.
            if (themeHelper == null) {
                themeHelper = new ThemeApplier.ThemeBuilder(((Activity) context));
            }

            // Each holder adds its own views, so the builder collects every row view ever created
            // and a theme change retints all of them.
            themeHelper.addViewTint(itemRoot, R.attr.item_clor);
            themeHelper.addTextColor(nameText, R.attr.name_text_color);
            themeHelper.addTextColor(lastMessageText, R.attr.normal_text_color);
            themeHelper.addTextColor(timeText, R.attr.time_text_color);

            themeHelper.addMaskImage(avatarView);
        }
    }

}

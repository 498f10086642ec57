/*
 * Lists candidates for a group invite, with a radio button on each row, and lets the user select
 * up to 20 of them. Each row holds either an app user from a UserListResult or an IM group member,
 * and memberType decides which one is rendered: 1001 renders the app user, while any other value
 * renders the member info and fetches the nickname and avatar asynchronously. Selection state
 * lives in each GroupMemberHolder, and every toggle rebinds the whole list so all radio buttons
 * stay in step. An avatar tap reports a numeric user id to the listener.
 */
package net.evretro.pandapaint.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMUserProfile;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.im.model.GroupMemberHolder;
import net.evretro.pandapaint.imhelper.ProfileManager;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.user.UserListResult;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.utils.AliasMapManager;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.VipUtils;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.MaskImageView;

public class GroupInviteMembersAdapter extends RecyclerView.Adapter<GroupInviteMembersAdapter.MyViewHolder> {
    /**
     * The first view holder creates it lazily and all holders share it.
     */
    private ThemeApplier.ThemeBuilder themeHelper;

    private Context context;
    /**
     * Exposed live through getItems, so callers read selections directly from this list.
     */
    private ArrayList<GroupMemberHolder> items;
    private OnMemberClickListener memberListener;
    /**
     * 1001 means items came from addUsers; any other value expects member info from
     * addGroupMembers, because binding reads only one of the two fields.
     */
    private int memberType;

    public interface OnMemberClickListener {
        void onAvatarClick(int userId);
    }

    /**
     * Empties the list without notifying the RecyclerView, so the caller must trigger a refresh
     * before the next layout.
     */
    public void clearItems() {
        items.clear();
    }

    public ArrayList<GroupMemberHolder> getItems() {
        return items;
    }

    public GroupInviteMembersAdapter(Context context, OnMemberClickListener l) {
        this.context = context;
        items = new ArrayList<>();
        memberListener = l;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_group_invite_member, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final GroupMemberHolder member = items.get(position);
        // Hides the badge first so a recycled holder cannot keep it; it is shown again below only
        // for certified users.
        holder.vipBadge.setVisibility(View.GONE);
        holder.radioButton.setChecked(member.isSelected());
        if (memberType == 1001) {
            BaseUser user = member.getUser();
            String alias = AliasMapManager.getInstance().getAlias(user.getId());
            String name = user.getRealName();
            // An empty real name gives an empty label even when an alias exists; otherwise the
            // alias is appended between two decoded strings.
            if (!TextUtils.isEmpty(name)) {
                if (!TextUtils.isEmpty(alias)) {
                    name = name + StringDecoder.decode("") + alias+ StringDecoder.decode("");
                }
            } else {
                name = "";
            }
            holder.nameText.setText(name);

            int vip = user.getVipId();
            VipUtils.setVipCompoundDrawable(holder.nameText, vip);

            // Any positive certification value shows the badge, drawn as selected only for 1; a
            // value of 2, for example, shows the badge unselected.
            if (user.getCertificationSig() > 0) {
                holder.vipBadge.setVisibility(View.VISIBLE);
                holder.vipBadge.setSelected(user.getCertificationSig() == 1);
            }

            try {
                RequestOptions requestOptions = new RequestOptions().fitCenter().placeholder(R.mipmap.default_head_image).error(R.mipmap.default_head_image).transform(new CircleCrop());
                GlideUtil.getGlideFromContext(context).load(user.getAvatar()).apply(requestOptions).into(holder.avatarView);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
        } else {
            final TIMGroupMemberInfo memberInfo = member.getMemberInfo();
            // Clears the name and resets the avatar so the recycled row shows nothing stale while
            // the profile loads, and tags the row with the member id so the callback can tell
            // whether the row was rebound.
            holder.nameText.setText("");
            holder.avatarView.setImageResource(R.mipmap.default_head_image);
            holder.itemView.setTag(memberInfo.getUser());
            ArrayList<String> ids = new ArrayList<>();
            ids.add(memberInfo.getUser());
            ProfileManager.getInstance().fetchUserProfiles(ids, new ProfileManager.ProfilesCallback() {
                @Override
                public void onUserProfilesLoaded(List<TIMUserProfile> userProfiles) {
                    // Only the first profile is applied, and only while the row still shows this
                    // member.
                    if (userProfiles.size() > 0 && memberInfo.getUser().equals(holder.itemView.getTag())) {
                        TIMUserProfile userProfile = userProfiles.get(0);
                        holder.nameText.setText(userProfile.getNickName());
                        try {
                            RequestOptions requestOptions = new RequestOptions().fitCenter().placeholder(R.mipmap.default_head_image).error(R.mipmap.default_head_image).transform(new CircleCrop());
                            GlideUtil.getGlideFromContext(context).load(userProfile.getFaceUrl()).apply(requestOptions).into(holder.avatarView);
                        } catch (GlideUtil.GlideException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        // Reads items at click time using the bound position. An app user's id is passed on
        // directly, while a member id is parsed as an int, and a parse failure is printed rather
        // than reported.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberListener != null) {
                    if (items.get(position).getUser() != null) {
                        memberListener.onAvatarClick(items.get(position).getUser().getId());
                    } else if (items.get(position).getMemberInfo() != null) {
                        try {
                            memberListener.onAvatarClick(Integer.parseInt(items.get(position).getMemberInfo().getUser()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selecting another member is refused once 20 are already selected
                if (!member.isSelected()) {
                    // Counts all selected items on each tap. For example, with 20 selected,
                    // tapping an unselected row shows a toast and changes nothing, while tapping a
                    // selected row still deselects it.
                    int cnt = 0;
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).isSelected()) {
                            cnt++;
                        }
                    }
                    if (cnt >= 20) {
                        ToastHelper.show(StringDecoder.decode(""));
                        return;
                    }
                }
                member.setSelected(!member.isSelected());
                // Rebinds every row, not just this one, so all radio buttons reflect the new
                // selection.
                notifyDataSetChanged();

            }
        });
    }

    /**
     * Wraps each user as unselected and skips the logged-in user by id, so AppState.loginUser must
     * be set before this is called.
     */
    public void addUsers(UserListResult users) {
        for (int i = 0; i < users.getUsers().size(); i++) {
            GroupMemberHolder holder = new GroupMemberHolder();
            holder.setSelected(false);
            holder.setUser(users.getUsers().get(i));
            if (users.getUsers().get(i).getId() != AppState.loginUser.getId()) {
                items.add(holder);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Adds every member unselected, with no check against the logged-in user.
     */
    public void addGroupMembers(List<TIMGroupMemberInfo> infos) {
        for (int i = 0; i < infos.size(); i++) {
            GroupMemberHolder holder = new GroupMemberHolder();
            holder.setSelected(false);
            holder.setMemberInfo(infos.get(i));
            items.add(holder);
        }
        notifyDataSetChanged();
    }

    public void setMemberType(int type) {
        memberType = type;
    }

    /**
     * The item id equals the position, so ids change whenever the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public AppCompatRadioButton radioButton;
        public MaskImageView avatarView;
        public TextView nameText;
        public MaskImageView vipBadge;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.radioButton);
            avatarView = itemView.findViewById(R.id.avatarIV);
            nameText = itemView.findViewById(R.id.nameTV);
            vipBadge = itemView.findViewById(R.id.user_vip);
            // The first holder creates the shared builder; context must be an Activity, or this
            // cast throws ClassCastException.
            if (themeHelper == null) {
                themeHelper = new ThemeApplier.ThemeBuilder((Activity) context);
            }

            // Only the avatar is registered with the theme builder.
            themeHelper.addMaskImage(avatarView);
        }
    }

}

/*
 * Shows a group's members in a RecyclerView. An entry with an empty user id is a section title
 * showing its name card, and every other entry is a clickable member row. A member row first shows
 * the raw user id and the default avatar. It then asks ProfileManager for that user's profile, and
 * when the profile arrives it replaces them with the alias or nickname and a circle-cropped avatar
 * loaded through Glide. Taps on member rows report the user id to the listener given at
 * construction.
 */
package net.evretro.pandapaint.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMUserProfile;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.imhelper.ProfileManager;
import net.evretro.pandapaint.utils.AliasMapManager;
import net.evretro.pandapaint.utils.GlideUtil;

/**
 * 群成员列表：分组标题行（用户为空，名片为标题）与成员行（头像、昵称）。
 */
public class GroupMemberListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_MEMBER = 1;

    private final Context context;
    private final OnUserClickListener listener;
    /**
     * Never null: it starts empty, and setData replaces it with a copy of the given list.
     */
    private List<TIMGroupMemberInfo> members = new ArrayList<>();

    public interface OnUserClickListener {
        void onUserClick(String userId);
    }

    public GroupMemberListAdapter(Context context, OnUserClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(List<TIMGroupMemberInfo> members) {
        // Copying means later changes to the caller's list do not reach the adapter until setData
        // is called again.
        this.members = new ArrayList<>(members);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends only on whether the entry's user id is null or empty, so titles
        // and members can be mixed in any order.
        return TextUtils.isEmpty(members.get(position).getUser()) ? TYPE_TITLE : TYPE_MEMBER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            return new TitleHolder(LayoutInflater.from(context).inflate(R.layout.item_group_member_list_title, parent, false));
        }
        return new MemberHolder(LayoutInflater.from(context).inflate(R.layout.item_group_member_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final TIMGroupMemberInfo member = members.get(position);
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).titleText.setText(member.getNameCard());
            return;
        }
        final MemberHolder memberHolder = (MemberHolder) holder;
        memberHolder.nameText.setText(member.getUser());
        // The row is reset to the default avatar before the async lookup, so a recycled row does
        // not show the previous member's avatar meanwhile.
        memberHolder.avatarImage.setImageResource(R.mipmap.default_head_image);
        ArrayList<String> ids = new ArrayList<>();
        ids.add(member.getUser());
        ProfileManager.getInstance().fetchUserProfiles(ids, new ProfileManager.ProfilesCallback() {
            @Override
            public void onUserProfilesLoaded(List<TIMUserProfile> profiles) {
                // The item's tag holds the user id of the member the row is bound to; if the row
                // has since been rebound to someone else, the late profile is ignored.
                if (profiles.isEmpty() || !member.getUser().equals(memberHolder.itemView.getTag())) {
                    return;
                }
                TIMUserProfile profile = profiles.get(0);
                // An alias stored for the identifier is shown instead of the profile's nickname
                // when one exists.
                memberHolder.nameText.setText(AliasMapManager.getInstance()
                        .getAliasOrDefault(profile.getIdentifier(), profile.getNickName()));
                try {
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.mipmap.default_head_image)
                            .error(R.mipmap.default_head_image)
                            .transform(new CircleCrop());
                    GlideUtil.getGlideFromContext(context).load(profile.getFaceUrl()).apply(options)
                            .into(memberHolder.avatarImage);
                } catch (GlideUtil.GlideException e) {
                    e.printStackTrace();
                }
            }
        });
        memberHolder.itemView.setTag(member.getUser());
        // The tap reports the member from this bind, and with a null listener it does nothing.
        memberHolder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onUserClick(member.getUser());
            }
        });
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        final TextView titleText;

        TitleHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.group_member_title);
        }
    }

    static class MemberHolder extends RecyclerView.ViewHolder {
        final ImageView avatarImage;
        final TextView nameText;

        MemberHolder(View view) {
            super(view);
            avatarImage = view.findViewById(R.id.group_member_avatar);
            nameText = view.findViewById(R.id.group_member_name);
        }
    }
}

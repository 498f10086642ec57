/*
 * Feeds a RecyclerView of group members, where each entry becomes an empty cell, an add tile, a
 * delete tile or a member cell, depending on its user id. Member cells get their name and round
 * avatar asynchronously from ProfileManager, and an alias from AliasMapManager takes the place of
 * the nickname when one exists. Tapping any cell passes that entry's user id to the listener. All
 * holders share one ThemeBuilder, which the first holder creates from the context, so the context
 * must be an Activity. setMembers swaps in a new list and redraws every row.
 */
package net.evretro.pandapaint.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.scwang.smart.refresh.layout.util.SmartUtil;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMUserProfile;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.imhelper.ProfileManager;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.AliasMapManager;
import net.evretro.pandapaint.utils.GlideUtil;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.MaskImageView;

public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.ConViewHolder> {
    private Context context;
    private List<TIMGroupMemberInfo> memberList;//需要显示的群成员
    private OnMemberClickListener listener;
    /**
     * Shared by every holder and created lazily by the first one; each member avatar is registered
     * on it for theme masking.
     */
    private ThemeApplier.ThemeBuilder themeManager;

    /**
     * The list is kept by reference, not copied; a null list counts as zero rows through
     * getItemCount.
     */
    public GroupMemberAdapter(Context context, List<TIMGroupMemberInfo> models, OnMemberClickListener listener) {
        this.context = context;
        this.memberList = models;
        this.listener = listener;
    }

    public interface OnMemberClickListener {
        void onMemberClick(String memberId);
    }

    @NonNull
    @Override
    public ConViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // attaches item views itself.
        final View view = LayoutInflater.from(context).inflate(R.layout.item_group_member, parent, false);
        return new ConViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ConViewHolder holder, final int position) {
        TIMGroupMemberInfo tim = memberList.get(position);
        // Holders are recycled, so every part is hidden first and each branch below shows only
        // what it needs; a reused member cell cannot keep its avatar when it becomes a tile.
        holder.avatarImage.setVisibility(View.GONE);
        holder.nameText.setVisibility(View.GONE);
        holder.addDelLayout.setVisibility(View.GONE);
        // Entries whose id equals this decoded sentinel keep all three parts hidden, but they
        // still get the click listener set further down.
        if (!tim.getUser().equals(StringDecoder.decode("QA=="))) {
            // Two other decoded sentinel ids make the cell an add tile or a delete tile, and only
            // the tile icon differs between them.
            if(tim.getUser().equals(StringDecoder.decode("XVA="))){
                holder.addDelLayout.setVisibility(View.VISIBLE);
                holder.addDelImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.add_group_member));
            }else if(tim.getUser().equals(StringDecoder.decode("XVM="))){
                holder.addDelLayout.setVisibility(View.VISIBLE);
                holder.addDelImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.del_group_member));
            }else{
                holder.avatarImage.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.VISIBLE);

                // The profile lookup takes a list, so the single id is wrapped in one.
                ArrayList<String> list = new ArrayList<>();
                list.add(tim.getUser());
                ProfileManager.getInstance().fetchUserProfiles(list, new ProfileManager.ProfilesCallback() {
                    @Override
                    public void onUserProfilesLoaded(List<TIMUserProfile> profiles) {
                        // If no profile comes back, the name and avatar are not changed in this
                        // bind.
                        if (profiles.size() > 0) {
                            TIMUserProfile profile = profiles.get(0);
                            // The alias stored under the profile identifier wins, and the nickname
                            // is the fallback.
                            holder.nameText.setText(AliasMapManager.getInstance()
                                    .getAliasOrDefault(profile.getIdentifier(), profile.getNickName()));
                            try {
                                RequestOptions requestOptions = new RequestOptions()
                                        .fitCenter()
                                        .placeholder(R.mipmap.default_head_image)
                                        .error(R.mipmap.default_head_image)
                                        .transform(new CircleCrop());
                                GlideUtil.getGlideFromContext(context)
                                        .load(profile.getFaceUrl())
                                        .apply(requestOptions)
                                        .into(holder.avatarImage);
                            } catch (GlideUtil.GlideException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            }
        }
        // The id is read from memberList again at click time, using the position captured at bind,
        // and an empty id is never forwarded.
        holder.bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !TextUtils.isEmpty(memberList.get(position).getUser())) {
                    listener.onMemberClick(memberList.get(position).getUser());
                }
            }
        });
    }

    /**
     * Replaces the reference, which may be null, and refreshes every row, since no finer change is
     * known.
     */
    public void setMembers(List<TIMGroupMemberInfo> memberList) {
        this.memberList = memberList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return memberList == null ? 0 : memberList.size();
    }

    /**
     * The id is just the position, so it changes whenever rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ConViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout bgView;
        private MaskImageView avatarImage;
        private TextView nameText;
        private RelativeLayout addDelLayout;
        private MaskImageView addDelImage;

        public ConViewHolder(@NonNull View view) {
            super(view);
            bgView = view.findViewById(R.id.bg_view);
            avatarImage = view.findViewById(R.id.avatar_imageview);
            nameText = view.findViewById(R.id.name_textview);
            addDelLayout = view.findViewById(R.id.add_del_member_relativelaout);
            // The 50dp-radius background colour is resolved from the theme once, when the holder
            // is built.
            addDelLayout.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(50.0F),
                    ThemeUtils.resolveAttrFromContext(context, R.attr.im_group_search_bgcolor).data));
            addDelImage = view.findViewById(R.id.add_del_imageview);
            // The cast throws ClassCastException unless the adapter's context is an Activity.
            if (themeManager == null) {
                themeManager = new ThemeApplier.ThemeBuilder((Activity) context);
            }
            // Only the member avatar goes to the theme builder; the add/delete icon does not.
            themeManager.addMaskImage(avatarImage);
        }
    }

}

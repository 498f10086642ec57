/*
 * Binds `BaseUser` entries into `item_fan` rows, treating `SimpleGroupInfo` entries as groups and
 * all others as individual users. For groups, an avatar tap opens a group chat when the logged-in
 * user's level is at least 2, and shows a toast otherwise. For users, an avatar tap opens the user
 * center, and the row shows a VIP drawable and a certification badge. Both the avatar and the
 * level icon load through Glide with a circle crop. `hideLevel` and `itemClickListener` are read
 * on each bind, so changes to them reach only rows bound after the change.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.imsdk.TIMConversationType;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.im.ui.ChatActivity;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.user.SimpleGroupInfo;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.LevelUtils;
import net.evretro.pandapaint.utils.UpgradePrompts;
import net.evretro.pandapaint.utils.VipUtils;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

public class SimpleMemberAdapter extends BaseAdapter<BaseUser, RecyclerView.ViewHolder> {

    /**
     * Controls both whether the level icon is requested from Glide and whether it is visible;
     * setting it does not refresh rows already on screen.
     */
    private boolean hideLevel = false;
    /**
     * One listener is shared by every row's root view; each bind stores the row's `BaseUser` as
     * the root view's tag, so the listener can tell rows apart through `view.getTag()`.
     */
    private View.OnClickListener itemClickListener;

    public SimpleMemberAdapter(Context context) {
        super(context);
    }

    public void setHideLevel(boolean hide) {
        this.hideLevel = hide;
    }

    public void setItemClickListener(View.OnClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because `onCreateViewHolder` returns a `MemberViewHolder` for every view
        // type.
        MemberViewHolder vh = (MemberViewHolder) holder;
        final BaseUser user = items.get(position);
        // A null entry skips all binding, so a recycled holder keeps whatever the previous row put
        // into it.
        if (user != null) {
            // The group test must come before the user branch because `SimpleGroupInfo` is itself
            // a `BaseUser`.
            if (user instanceof SimpleGroupInfo) {
                final SimpleGroupInfo groupInfo = (SimpleGroupInfo) user;
                vh.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BaseUser loginUser = AppState.loginUser;
                        // Chat needs a logged-in user with level 2 or more; for example, level 1
                        // or no login shows the disabled-chat toast instead.
                        if (loginUser != null &&
                                loginUser.getLevel() >= 2) {
                            ChatActivity.start(context, groupInfo.getGroupId(), TIMConversationType.Group);
                        } else {
                            UpgradePrompts.showChatDisabledToast();
                        }
                    }
                });
                // Clears any VIP drawable left on a recycled holder by a user row, since groups
                // carry no VIP state.
                vh.nameText.setCompoundDrawables(null, null, null, null);
                vh.vipIcon.setVisibility(View.GONE);
                vh.rootView.setTag(user);
            } else {
                vh.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FansHelper.openUserCenter(context, user.getId());
                    }
                });
                VipUtils.setVipCompoundDrawable(vh.nameText, user.getVipId());
                // Any positive value shows the badge, but only 1 puts it in the selected state;
                // for example, 2 shows the badge unselected and 0 hides it.
                if (user.getCertificationSig() > 0) {
                    vh.vipIcon.setVisibility(View.VISIBLE);
                    vh.vipIcon.setSelected(user.getCertificationSig() == 1);
                } else {
                    vh.vipIcon.setVisibility(View.GONE);
                }
                vh.rootView.setTag(user);
            }

            String icon = user.getAvatar();
            String userName = user.getRealName();
            // Without an avatar URL both Glide loads are skipped, including the level icon.
            if (icon != null) {
                try {
                    // One options object serves both loads: the default head as placeholder and
                    // error image, fit-center, then a circle crop.
                    RequestOptions options
                            = ((RequestOptions) new RequestOptions()
                            .placeholder(R.drawable.small_default_head)
                            .error(R.drawable.small_default_head)
                            .fitCenter())
                            .transform(new CircleCrop());
                    ((RequestBuilder) GlideUtil.getGlideFromContext(context)
                            .load(icon)
                            .apply(options)
                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                            .into(vh.avatar);
                    if (!hideLevel) {
                        // The level icon reuses the avatar options, so it is also circle-cropped
                        // and shows the default head while loading.
                        GlideUtil.getGlideFromContext(context)
                                .load(LevelUtils.getLevelIcon(user.getLevel()))
                                .apply(options)
                                .into(vh.levelIcon);
                    }
                } catch (GlideUtil.GlideException e) {
                    // A failure to obtain Glide is only logged; the name and visibility steps
                    // below still run.
                    e.printStackTrace();
                }
            }
            if (userName != null) {
                vh.nameText.setText(userName);
            }
            // Set on every bind, so a null listener clears any listener left from an earlier bind.
            vh.rootView.setOnClickListener(itemClickListener);
            vh.levelIcon.setVisibility(hideLevel ? View.GONE : View.VISIBLE);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // `attachToRoot` is false because `RecyclerView` attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fan,
                parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view) {
        return null;
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView avatar;
        public ImageView levelIcon;
        public View vipIcon;
        public TextView levelText;
        public TextView nameText;
        private AppCompatImageView focusButton;

        public MemberViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.avatar = (ImageView) rootView.findViewById(R.id.dynamic_userIcon);
            this.levelIcon = (ImageView) rootView.findViewById(R.id.member_real_level);
            this.vipIcon = rootView.findViewById(R.id.user_vip);
            this.levelText = (TextView) rootView.findViewById(R.id.tv_level);
            this.nameText = (TextView) rootView.findViewById(R.id.textView_name);
            this.focusButton = (AppCompatImageView) rootView.findViewById(R.id.button_focus);
            // The follow button from the shared layout is hidden in every row of this adapter.
            this.focusButton.setVisibility(View.GONE);
        }
    }
}

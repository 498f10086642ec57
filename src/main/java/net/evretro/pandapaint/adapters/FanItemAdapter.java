/*
 * Binds a list of users into item_fan rows for a RecyclerView; in gift mode each row is a gift
 * record that carries its user. The showing type picks the backing list, the icons, which views
 * are visible and what a tap does. The owner must call setContext, setShowingType and
 * setUserResult or setGiftResult before the list first lays out. Each bound row stores its user as
 * a view tag, and one onClick routes taps by view id: following, confirmed removal from a list,
 * opening the user page, or posting a PaintRecord. Server callbacks change the shared user objects
 * and then notify the affected rows.
 */
package net.evretro.pandapaint.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tendcloud.tenddata.TCAgent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.event.CountFlag;
import net.evretro.pandapaint.event.PaintRecord;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.fans.LoginGuard;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.Dictionary;
import net.evretro.pandapaint.fragments.FansFragment;
import net.evretro.pandapaint.model.GiftItem;
import net.evretro.pandapaint.model.result.GiftResult;
import net.evretro.pandapaint.model.result.GiftsTable;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.user.UserListResult;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.AliasMapManager;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.LevelUtils;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.VipUtils;
import net.evretro.pandapaint.view.CenteredImageSpan;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.RemoteImageSpan;

/**
 * The adapter is its own click listener, so every clickable view bound here shares onClick, which
 * tells them apart by view id and reads the user from the tag stored under that same id.
 */
public class FanItemAdapter extends RecyclerView.Adapter<FanItemAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * The holder is an inner class because it reads the adapter's context field while building the
     * follow icon, so setContext must run before any holder is created.
     */
    public class ViewHolder extends WorkDetailViewHolder {
        public ImageView avatarView;
        public View vipView;
        public AppCompatImageView followButton;//关注按钮
        public TextView nameView;//名称
        public TextView levelView;
        public AppCompatImageView realLevelView;
        public View itemView;

        public ViewHolder(View itemView, FansFragment.SHOWING_TYPE type) {
            super(itemView);
            this.itemView = itemView;
            avatarView = itemView.findViewById(R.id.dynamic_userIcon);
            vipView = itemView.findViewById(R.id.user_vip);
            levelView = itemView.findViewById(R.id.tv_level);
            nameView = itemView.findViewById(R.id.textView_name);
            followButton = itemView.findViewById(R.id.button_focus);
            realLevelView = itemView.findViewById(R.id.member_real_level);

            // The icon is chosen once, when the holder is built. The three list modes get the
            // tinted unblack icon, and every other mode gets the follow drawable, whose level
            // onBindViewHolder later sets. onBindViewHolder casts to LevelListDrawable only
            // outside these three modes, which matches this split.
            if (type == FansFragment.SHOWING_TYPE.BLACK_LIST || type == FansFragment.SHOWING_TYPE.BLOCK_LIST || type == FansFragment.SHOWING_TYPE.SPECIAL_LIST) {
                Drawable drawable = ThemeUtils.createTintedDrawable(context, R.drawable.unblack,  ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                followButton.setImageDrawable(drawable);
            } else {
                followButton.setImageDrawable(ThemeDrawables.createFollowLevelDrawable(context));
            }
        }
    }

    private UserListResult userResult = null;
    private GiftResult giftResult = null;
    private Context context = null;
    private int sourceTab;
    private FansFragment.SHOWING_TYPE showingType;
    /**
     * One options object serves every row: it shows the default small head while the avatar loads
     * or when loading fails, and crops the result to a circle.
     */
    private RequestOptions avatarOptions = new RequestOptions()
            .placeholder(R.drawable.small_default_head)
            .error(R.drawable.small_default_head)
            .fitCenter()
            .transform(new CircleCrop());

    /**
     * When true, a row shows the alias, or the nick when no alias exists. When false, it shows the
     * real name with the alias appended.
     */
    private boolean useNickOnly = false;

    public void setUseNickOnly(boolean useNickOnly) {
        this.useNickOnly = useNickOnly;
    }

    public FanItemAdapter() {
        super();
    }

    public void setContext(Context c) {
        context = c;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fan, parent, false);
        // The holder takes showingType at creation, so setShowingType has to be called before the
        // first layout pass.
        return new ViewHolder(itemView, showingType);
    }

    public void setUserResult(UserListResult userResult) {
        this.userResult = userResult;
    }

    public void setGiftResult(GiftResult giftResult) {
        this.giftResult = giftResult;
    }

    public void setSourceTab(int sourceTab) { this.sourceTab = sourceTab; }

    public void setShowingType(FansFragment.SHOWING_TYPE type) {
        showingType = type;
    }

    /**
     * This assumes setUserResult has supplied a result with a non-null list. It only appends to
     * that list and does not notify, so the caller must refresh the adapter.
     */
    public void addUsers(List<BaseUser> list) {
        userResult.getUsers().addAll(list);
    }

    public void addGifts(List<GiftItem> list) {
        giftResult.getGifts().addAll(list);
    }

    /**
     * make style for text like : "xxxxx hot + 热度图标  热度值"
     */
    private void appendGiftHotText(TextView view, String text, int giftId, int vipType) {
        // vip
        Drawable drawable = VipUtils.getVipDrawable(vipType);

        // The plain text is built first while character offsets are recorded, and the spans are
        // then attached at those offsets on the finished string.
        StringBuilder builder = new StringBuilder();
        builder.append(text);

        // With a vip drawable, three spaces are appended and the icon goes on the middle one, so
        // it has a gap on each side. Without a drawable, one space separates the name from the
        // label. For example, with the name "Ann": vipStart=3, the spaces sit at 3, 4 and 5, the
        // icon covers [4,5) and vipEnd=6.
        int vipStart = builder.length();
        if (drawable != null) {
            builder.append(" ");
            builder.append(" ");
            builder.append(" ");
        } else {
            //正常填充一个位置
            builder.append(" ");
        }

        int vipEnd = builder.length();
        builder.append(ResourceHelper.getString(R.string.give_gift_hot_add1));
        // This single space is a placeholder that becomes the gift's small picture when the gift
        // is found in the dictionary.
        int hotIconStart = builder.length();
        builder.append(" ");

        //热度值
        GiftsTable.GiftItem giftItem = Dictionary.DictionaryStore.getGiftItem(giftId);
        // An unknown gift id falls back to a hot value of 5 and gets no picture span.
        int val = giftItem != null ? giftItem.getHot() : 5;    // default = 5

        builder.append(String.format(ResourceHelper.getString(R.string.give_gift_hot_add2), val));

        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(builder.toString());
        //vip图标放在第二个空格上
        if (drawable != null && drawable instanceof BitmapDrawable) {

            int width = drawable.getBounds().width();
            int height = drawable.getBounds().height();
            Bitmap vipBitmap = Bitmap.createScaledBitmap( ((BitmapDrawable) drawable).getBitmap(), width, height, true);
            CenteredImageSpan imageSpan = new CenteredImageSpan(context, vipBitmap);
            spanBuilder.setSpan(imageSpan, vipStart + 1, vipStart + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // The hot style runs from vipEnd to the end of the text, covering the label, the picture
        // placeholder and the value. The name and the vip spaces keep the view's own style.
        spanBuilder.setSpan(new TextAppearanceSpan(context, R.style.hotValTxtStyle),
                vipEnd, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (giftItem != null) {
            spanBuilder.setSpan(new RemoteImageSpan(context, giftItem.getPicSmallUrl(), view),
                    hotIconStart, hotIconStart + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // This replaces the plain name that onBindViewHolder set just before calling this method.
        view.setText(spanBuilder);
    }

    /**
     * make style for text like : "xxxxx + vip图标 + like hot"
     */
    private void appendLikeHotText(TextView view, String text, int vipType) {
        // vip
        Drawable drawable = VipUtils.getVipDrawable(vipType);

        StringBuilder builder = new StringBuilder();
        builder.append(text);

        // The spacing and the vip icon placement here are the same as in appendGiftHotText; only
        // the trailing like label differs, and it has no picture or value.
        int vipStart = builder.length();
        if (drawable != null) {
            builder.append(" ");
            builder.append(" ");
            builder.append(" ");
        } else {
            //正常填充一个位置
            builder.append(" ");
        }

        int vipEnd = builder.length();
        builder.append(ResourceHelper.getString(R.string.like_hot_add));
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(builder.toString());
        //vip图标放在第二个空格上
        if (drawable != null && drawable instanceof BitmapDrawable) {

            int width = drawable.getBounds().width();
            int height = drawable.getBounds().height();
            Bitmap vipBitmap = Bitmap.createScaledBitmap( ((BitmapDrawable) drawable).getBitmap(), width, height, true);
            CenteredImageSpan imageSpan = new CenteredImageSpan(context, vipBitmap);
            spanBuilder.setSpan(imageSpan, vipStart + 1, vipStart + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        spanBuilder.setSpan(new TextAppearanceSpan(context, R.style.hotValTxtStyle),
                vipEnd, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spanBuilder);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        BaseUser user = null;
        int giftId = 0;
        // Gift mode reads the gift list and takes the user from the gift. A null gift leaves the
        // user null, so the whole binding block below is skipped.
        if (showingType == FansFragment.SHOWING_TYPE.GIFT) {
            GiftItem item = giftResult.getGifts().get(position);
            if (item != null) {
                giftId = item.getGiftId();
                user = item.getUser();
            }
        } else {
            user = userResult.getUsers().get(position);
        }

        if (user != null) {
            // A GlideException from getGlideFromContext is caught here, so the name, buttons and
            // badges are still bound when image loading cannot start.
            try {
                GlideUtil.getGlideFromContext(context)
                        .load(user.getAvatar())
                        .apply(avatarOptions)
                        .into(holder.avatarView);

                // The level icon skips the disk cache and falls back to the level 0 icon on error.
                RequestOptions levelOptions = new RequestOptions()
                        .error(R.mipmap.ic_level_0)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .fitCenter();
                GlideUtil.getGlideFromContext(context)
                        .load(LevelUtils.getLevelIcon(user.getLevel()))
                        .apply(levelOptions)
                        .into(holder.realLevelView);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }

            // These three modes never show the level icon.
            if (showingType == FansFragment.SHOWING_TYPE.SELECT_WITHOUT_LEVEL
                    || showingType == FansFragment.SHOWING_TYPE.LIKE
                    || showingType == FansFragment.SHOWING_TYPE.GIFT) {
                holder.realLevelView.setVisibility(View.GONE);
            }

            String alias = AliasMapManager.getInstance().getAlias(user.getId());
            String nameText;
            // In nick-only mode the alias wins whenever it is non-empty. Otherwise the alias is
            // appended around decoded separators, and only when the real name is non-empty. An
            // empty or null real name gives an empty string, even if an alias exists.
            if (useNickOnly) {
                nameText = TextUtils.isEmpty(alias) ? user.getNick() : alias;
            } else {
                nameText = user.getRealName();

                if (!TextUtils.isEmpty(nameText)) {
                    if (!TextUtils.isEmpty(alias)) {
                        nameText += StringDecoder.decode("") + alias + StringDecoder.decode("");
                    }
                } else {
                    nameText = "";
                }
            }
            // The plain name is set first. LIKE and GIFT then overwrite it with spanned text built
            // from the same name, and multi-line is enabled so the appended hot text can wrap;
            // other modes attach the vip badge as a compound drawable.
            holder.nameView.setText(nameText);
            //vip
            int vipType = user.getVipId();
            if (showingType == FansFragment.SHOWING_TYPE.LIKE) {
                appendLikeHotText(holder.nameView, nameText, vipType);
                holder.nameView.setSingleLine(false);
            } else if (showingType == FansFragment.SHOWING_TYPE.GIFT) {
                appendGiftHotText(holder.nameView, nameText, giftId, vipType);
                holder.nameView.setSingleLine(false);
            } else {
                VipUtils.setVipCompoundDrawable(holder.nameView, vipType);
            }

            // Selection, gift and like rows hide the follow button. Only the two selection modes
            // make the whole row clickable, tagging it with the user under item_fan for onClick.
            if (showingType == FansFragment.SHOWING_TYPE.SELECT_WITHOUT_LEVEL
                    || showingType == FansFragment.SHOWING_TYPE.SELECT
                    || showingType == FansFragment.SHOWING_TYPE.GIFT
                    || showingType == FansFragment.SHOWING_TYPE.LIKE) {
                holder.followButton.setVisibility(View.GONE);
                if (showingType != FansFragment.SHOWING_TYPE.GIFT && showingType != FansFragment.SHOWING_TYPE.LIKE) {
                    holder.itemView.setTag(R.id.item_fan, user);
                    holder.itemView.setOnClickListener(this);
                }
            } else {
                holder.followButton.setTag(R.id.button_focus, user);
                holder.followButton.setOnClickListener(this);
                // The logged-in user's own row never offers a follow button.
                if (AppState.loginUser.isSelf(user)) {
                    holder.followButton.setVisibility(View.GONE);
                } else {
                    holder.followButton.setVisibility(View.VISIBLE);
                    // The follow drawable's level is the user's isFollow value, so the icon
                    // reflects the current follow state.
                    if (showingType != FansFragment.SHOWING_TYPE.BLACK_LIST && showingType != FansFragment.SHOWING_TYPE.BLOCK_LIST && showingType != FansFragment.SHOWING_TYPE.SPECIAL_LIST) {
                        ((LevelListDrawable) holder.followButton.getDrawable()).setLevel(user.getIsFollow());
                    }
                }
            }

            holder.avatarView.setTag(R.id.dynamic_userIcon, user);
            holder.avatarView.setOnClickListener(this);

            // vip
            if (user.getCertificationSig() > 0) {
                holder.vipView.setVisibility(View.VISIBLE);
                holder.vipView.setSelected(user.getCertificationSig() == 1);
            } else {
                holder.vipView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from whichever list the mode binds from. A null result or a null list
        // counts as zero rows.
        if (showingType == FansFragment.SHOWING_TYPE.GIFT) {
            if (giftResult != null && giftResult.getGifts() != null) {
                return giftResult.getGifts().size();
            } else {
                return 0;
            }
        } else {
            if (userResult != null && userResult.getUsers() != null) {
                return userResult.getUsers().size();
            } else {
                return 0;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public UserListResult getUserResult() {
        return userResult;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.button_focus: {
            // The context is cast to Activity here. When redirectToLogin returns true, the tap is
            // dropped and nothing is changed.
            if (LoginGuard.redirectToLogin((Activity) context)) return;
            final BaseUser user = (BaseUser) view.getTag(R.id.button_focus);
            if (showingType == FansFragment.SHOWING_TYPE.BLACK_LIST) {
                new AlertDialog.Builder(context).setTitle(R.string.warning)
                        .setMessage(R.string.un_black_list_hint)
                        .setPositiveButton(R.string.sure, (dialog, which) -> removeFromBlackList(user))
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {}).show();
            } else if (showingType == FansFragment.SHOWING_TYPE.BLOCK_LIST) {
                new AlertDialog.Builder(context).setTitle(R.string.warning)
                        .setMessage(R.string.un_block_list_hint)
                        .setPositiveButton(R.string.sure, (dialog, which) -> removeFromBlockList(user))
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {}).show();
            } else if (showingType == FansFragment.SHOWING_TYPE.SPECIAL_LIST) {
                // The special list is cleared through the same call as the block list.
                new AlertDialog.Builder(context).setTitle(R.string.warning)
                        .setMessage(R.string.un_special_list_hint)
                        .setPositiveButton(R.string.sure, (dialog, which) -> removeFromBlockList(user))
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {}).show();
            } else {
                // An isFollow of 1 or more counts as followed, so the tap sends 0 to unfollow;
                // otherwise it sends 1 to follow. In both cases an analytics event is recorded.
                if (user.getIsFollow() >= 1) {
                    setFollowState(user, 0);
                    TCAgent.onEvent(context, StringDecoder.decode(""), StringDecoder.decode(""));
                } else {
                    setFollowState(user, 1);
                    TCAgent.onEvent(context, StringDecoder.decode(""), StringDecoder.decode(""));
                }
            }
            break;
        }
        case R.id.dynamic_userIcon: {
            BaseUser user = (BaseUser) view.getTag(R.id.dynamic_userIcon);
            FansHelper.openUserCenter(context, user.getId());
            break;
        }
        case R.id.item_fan:
            // The posted name follows the same alias-over-nick rule as nick-only mode, and the
            // event also carries the avatar and the tab this adapter was given.
            BaseUser user = (BaseUser) view.getTag(R.id.item_fan);
            String alias = AliasMapManager.getInstance().getAlias(user.getId());
            EventBus.getDefault().post(new PaintRecord(user.getId(),
                    TextUtils.isEmpty(alias) ? user.getNick() : alias, user.getAvatar(), sourceTab));
            break;
        }
    }


    /**
     * On success the shared user object is updated, a CountFlag with the user id and the new
     * followed flag is posted, and the row is refreshed. The callback returns 1 after a follow and
     * -1 after an unfollow.
     */
    private void setFollowState(final BaseUser user, final int which) {
        FansHelper.changeFollowState(context, which, AppState.loginUser.getId(), user.getId(), new FansHelper.ActionCallback() {
            @Override
            public void onError(String msg) {
                ToastHelper.show(msg, ToastHelper.ToastType.ERROR);
            }

            @Override
            public int onSuccess() {
                user.setIsFollow(which);
                // The index is looked up when the callback arrives rather than when the tap
                // happened, because the list may have changed in between.
                int index = userResult.getUsers().indexOf(user);
                EventBus.getDefault().post(new CountFlag(user.getId(), which >= 1));
                notifyItemChanged(index);
                return which >= 1 ? 1 : -1;
            }
        });
    }

    private void removeFromBlockList(final BaseUser user) {
        // The user is unmasked by sending 0 for this id. On success the user is dropped from the
        // list and its row is animated out.
        FansHelper.maskUser(context, user.getId(), 0, new FansHelper.ActionCallback() {
            @Override
            public void onError(String msg) {
                ToastHelper.show(msg, ToastHelper.ToastType.ERROR);
            }

            @Override
            public int onSuccess() {
                user.setIsBlack(0);
                int index = userResult.getUsers().indexOf(user);
                // The user is removed only while still present, and the removal is notified at the
                // index found before removing it.
                if (index >= 0) {
                    userResult.getUsers().remove(user);
                }
                notifyItemRemoved(index);
                ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
                return 0;
            }
        });
    }

    private void removeFromBlackList(final BaseUser user) {
        // The black list is cleared through changeBlockState with 1. The success path matches
        // removeFromBlockList.
        FansHelper.changeBlockState(context, 1, user.getId(), new FansHelper.ActionCallback() {
            @Override
            public void onError(String msg) {
                ToastHelper.show(msg, ToastHelper.ToastType.ERROR);
            }

            @Override
            public int onSuccess() {
                user.setIsBlack(0);
                int index = userResult.getUsers().indexOf(user);
                if (index >= 0) {
                    userResult.getUsers().remove(user);
                }
                notifyItemRemoved(index);
                ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
                return 0;
            }
        });
    }

    /**
     * Applies a follow change made elsewhere: every user whose id equals countFlag.count gets
     * isFollow set to 1 or 0, and then all rows are rebound.
     */
    public void onFollowChanged(CountFlag countFlag) {
        if (getItemCount() > 0) {
            try {
                for (BaseUser item : userResult.getUsers()) {
                    if (item.getId() == countFlag.count) {
                        int enabled = countFlag.enabled ? 1 : 0;
                        item.setIsFollow(enabled);
                    }
                }

                notifyDataSetChanged();
            } catch (Exception e) {

            }
        }
    }
}

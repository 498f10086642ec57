/*
 * Shows one user's profile: the ID with a copy button, level, signature, certification, city,
 * registration time, and horizontal strips of gifts and medals. Data comes in through showUser,
 * which may run before or after onCreateView; the user is always stored, but views are filled only
 * once viewCreated is set, and onCreateView replays any stored user. Click listeners open the gift
 * list or medal screen, copy the ID to the clipboard, or open a web view through UpgradePrompts,
 * and each does nothing without an attached activity or a user. onResume re-renders when the
 * logged-in user's level in AppState differs from the cached copy.
 */
package net.evretro.pandapaint.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.util.DensityUtil;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.GiftListActivity;
import net.evretro.pandapaint.activities.MedalActivity;
import net.evretro.pandapaint.adapters.GiftItemAdapter;
import net.evretro.pandapaint.adapters.MedalItemAdapter;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.user.HHUser;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.UpgradePrompts;

public class UserCenter_ProfileFragment extends Fragment{

    private LinearLayout bgLayout;
    private TextView kaoshiText;
    private TextView idText;
    private Button copyIdButton;
    private TextView levelText;
    private TextView signatureText;
    private TextView cityText;
    private TextView regTimeText;
    private TextView certText;       // 认证信息

    private RecyclerView giftRecycler;
    private RecyclerView medalRecycler;
    private GiftItemAdapter giftAdapter;
    private MedalItemAdapter medalAdapter;
    private TextView giftCountText;
    private TextView medalCountText;

    /**
     * Last user passed to showUser; null until the first call, and kept so onCreateView and
     * onResume can render it again.
     */
    private HHUser user;

    /**
     * Gates all view work in showUser, because the view fields stay null until bindViews has run.
     */
    private boolean viewCreated = false;
    private View giftLayout;
    private View medalLayout;
    private View moreGiftView;
    private View moreMedalView;
    private View medalDivider;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 载入布局
        View view = inflater.inflate(R.layout.fragment_profile, null, false);
        // 绑定 View
        bindViews(view);
        // 绑定事件
        bindClickListeners();
        // Set only after binding so that showUser, including the replay just below, never touches
        // unbound views.
        viewCreated = true;
        if(user != null){
            showUser(user);
        }
        return  view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // On destroy the fragment passes itself to the update manager's watch.
        DrawApplication.getUpdateManager().watch(this);
    }

    private void bindViews(View v) {
        // 获取background LinearLayout
        bgLayout = v.findViewById(R.id.bg_linearlayout);

        giftLayout = v.findViewById(R.id.layout_gift);
        medalLayout = v.findViewById(R.id.layout_medal);
        medalDivider = v.findViewById(R.id.medal_divider);
        moreGiftView = v.findViewById(R.id.imageView_more_gift);
        moreMedalView = v.findViewById(R.id.imageView_more_medal);

        kaoshiText = v.findViewById(R.id.textView_kaoshi);

        idText = v.findViewById(R.id.textView_id);
        copyIdButton = v.findViewById(R.id.copy_id_btn);
        //  复制ID按钮样式
        if (getActivity() != null) {
            // Builds the copy button's outline: 4dp corner radius, transparent fill and a 1dp
            // stroke coloured from the theme attribute time_text_color, which is why an attached
            // activity is required.
            int dp4 = DensityUtil.dp2px(4f);
            int dp1 = DensityUtil.dp2px(1f);
            Drawable drawable = ThemeDrawables.createSolidStrokeDrawable(
                    dp4,
                    Color.TRANSPARENT,
                    dp1,
                    ThemeUtils.resolveAttrFromContext(getActivity(), R.attr.time_text_color).data
            );
            copyIdButton.setBackground(drawable);
        }

        levelText = v.findViewById(R.id.textView_level);

        signatureText = v.findViewById(R.id.textView_sig);
        cityText = v.findViewById(R.id.textView_city);
        regTimeText = v.findViewById(R.id.textView_reg_time);
        certText = v.findViewById(R.id.textView_cert);               // 认证信息

        giftRecycler = v.findViewById(R.id.recyclerView_gift);
        medalRecycler = v.findViewById(R.id.recyclerView_medal);

        giftCountText = v.findViewById(R.id.textView_giftCount);
        medalCountText = v.findViewById(R.id.textView_medalCount);

        // Each RecyclerView gets its own LinearLayoutManager, since one layout manager can be
        // attached to only one RecyclerView at a time.
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        giftRecycler.setLayoutManager(manager);
        manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        medalRecycler.setLayoutManager(manager);
    }

    private void bindClickListeners() {
        giftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity context = getActivity();
                // The listeners can fire after detach, so each returns early when no activity is
                // attached, and does nothing when no user has been shown yet.
                if (context == null) return;
                if(user != null){
                    Intent intent = new Intent(context, GiftListActivity.class);
                    intent.putExtra(GiftListActivity.EXTRA_TARGET_ID, user.getId());
                    context.startActivity(intent);
                }
            }
        });

        medalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity context = getActivity();
                if (context == null) return;
                if(user != null){
                    Intent intent = new Intent(context, MedalActivity.class);
                    // The whole HHUser goes into the intent, so the medal screen reads the full
                    // user object, while the gift list only gets the ID.
                    intent.putExtra(StringDecoder.decode(""), user);
                    context.startActivity(intent);
                }
            }
        });

        kaoshiText.setOnClickListener(v -> {
            if (getContext() == null) return;

            UpgradePrompts.openUserWebView(getContext());
        });

        // 点击复制ID
        copyIdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity context = getActivity();
                if (context == null) return;
                if(user != null){
                    // The ID is converted to text by concatenating it with an empty string before
                    // it is placed on the clipboard.
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(ClipboardManager.class);
                    String id = user.getId() + "";
                    ClipData clipData = ClipData.newPlainText(StringDecoder.decode(""), id);
                    cm.setPrimaryClip(clipData);
                    ToastHelper.show(getString(R.string.copy_to_clipboard),
                            ToastHelper.ToastType.SUCCESS);
                }
            }
        });
    }


    /**
     * Null is ignored and the previous user stays. Each call rebuilds both adapters from the
     * user's own lists rather than updating the old ones.
     */
    public void showUser(HHUser user) {
        if (user == null) return;
        this.user = user;
        // 填充用户信息
        if (viewCreated) {
            idText.setText(StringDecoder.decode("") + this.user.getId());
            copyIdButton.setVisibility(View.VISIBLE);
            // Level 0 shows kaoshiText only on the logged-in user's own profile; any other level
            // hides it. AppState.loginUser must be non-null here.
            if (this.user.getLevel() == 0) {
                levelText.setText(StringDecoder.decode(""));
                if (this.user.getId() == AppState.loginUser.getId()) {
                    kaoshiText.setVisibility(View.VISIBLE);
                }
            } else {
                levelText.setText(StringDecoder.decode(""));
                kaoshiText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(this.user.getInstruction())) {
                signatureText.setText(String.format(StringDecoder.decode(""), ResourceHelper.getString(R.string.Signature1), this.user.getInstruction()));
            } else {
                signatureText.setText(StringDecoder.decode(""));
            }

            // A certification flag of 0 hides certText; any other value fills it from the
            // certification description.
            if (this.user.getCertificationSig() == 0) {
                certText.setVisibility(View.GONE);
            } else {
                certText.setText(String.format(StringDecoder.decode(""), this.user.getCertificationDes()));
            }

            // A null address or creation time is replaced by an empty string, so the formatted
            // text never shows "null".
            cityText.setText(String.format(StringDecoder.decode(""), this.user.getAddr() == null ? "" : this.user.getAddr()));
            regTimeText.setText(String.format(StringDecoder.decode(""), this.user.getCreateTime() == null ? "" : this.user.getCreateTime()));

            giftCountText.setText(String.format(StringDecoder.decode(""), this.user.getGiftCount()));
            giftAdapter = new GiftItemAdapter();
            giftAdapter.setContext(getContext());
            // With zero gifts the "more" arrow is hidden and the click listener removed, so the
            // gift list cannot be opened.
            if (this.user.getGiftCount() == 0){
                moreGiftView.setVisibility(View.GONE);
                giftLayout.setOnClickListener(null);
            }
            // The user's gifts are added into the adapter's own list; a null list leaves the strip
            // empty.
            if(this.user.getGifts() != null)
                giftAdapter.getGifts().addAll(this.user.getGifts());
            giftRecycler.setAdapter(giftAdapter);

            // The medal count prefix depends on the viewer. Your own profile uses selfPrefix; for
            // anyone else it is chosen by sex, with 0 taking the first string and any other value
            // the second.
            String selfPrefix = StringDecoder.decode("");
            String prefix;
            if(this.user.getId() != AppState.loginUser.getId()) {
                if(this.user.getSex() == 0) {
                    prefix = StringDecoder.decode("");
                } else {
                    prefix = StringDecoder.decode("");
                }
            }else {
                prefix = selfPrefix;
            }
            medalCountText.setText(prefix + this.user.getMedalGettedCount());
            medalAdapter = new MedalItemAdapter();
            medalAdapter.setContext(getContext());
            if (this.user.getMedal() != null)
                medalAdapter.getMedals().addAll(this.user.getMedal());
            medalRecycler.setAdapter(medalAdapter);
        }

        // 如果不是自己，去掉外边距
        if (viewCreated && this.user.getId() != AppState.loginUser.getId()) {
            // Casting to FrameLayout.LayoutParams assumes bgLayout sits in a FrameLayout; missing
            // params are replaced with WRAP_CONTENT ones.
            FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) bgLayout.getLayoutParams();
            if (fl == null) {
                fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            fl.setMargins(0, 0, 0, 0);
            bgLayout.setLayoutParams(fl);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only for the user's own profile. For example, a cached level of 0 with a logged-in level
        // of 2 copies 2 into the cached user, and showUser then hides kaoshiText.
        if (user != null && user.getId() == AppState.loginUser.getId() && user.getLevel() != AppState.loginUser.getLevel()) {
            user.setLevel(AppState.loginUser.getLevel());
            showUser(user);
        }
    }
}

/*
 * Shows the signed-in user's profile page: avatar, name, counts, level, badges and a sync status
 * bar, plus a grid of rows that each open another screen. initViews must run before setListeners,
 * initData and showUserInfo, because those methods use the view fields it assigns. showUserInfo is
 * the one refresh path. initData calls it with the global AppState.loginUser, and the EventBus
 * handler calls it when a post about that same user arrives. The rating and youth rows first make
 * a network check behind a progress dialog, and its answer picks which screen opens.
 */
package net.evretro.pandapaint.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tendcloud.tenddata.TCAgent;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.CollectionActivity;
import net.evretro.pandapaint.activities.CommunityCenterActivity;
import net.evretro.pandapaint.activities.DraftActivity;
import net.evretro.pandapaint.activities.DrawIdeaActivity;
import net.evretro.pandapaint.activities.DrawIdeaNoticeActivity;
import net.evretro.pandapaint.activities.LevelActivity;
import net.evretro.pandapaint.activities.SettingActivity;
import net.evretro.pandapaint.activities.VipCenterActivity;
import net.evretro.pandapaint.activities.WalletActivity;
import net.evretro.pandapaint.activities.WebViewActivity;
import net.evretro.pandapaint.activities.WorkListActivity;
import net.evretro.pandapaint.activities.YouthClosedActivity;
import net.evretro.pandapaint.activities.YouthOpenedActivity;
import net.evretro.pandapaint.album.view.PaintAlbumActivity;
import net.evretro.pandapaint.api.RatingApi;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.ResultCallback;
import net.evretro.pandapaint.common.StringConstants;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.model.CheckEqualsProfileRet;
import net.evretro.pandapaint.model.LoginUser;
import net.evretro.pandapaint.model.StatisticsData;
import net.evretro.pandapaint.model.result.HasScoreWeightResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.theme.StateDrawableSetter;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.theme.fragment.BaseFragment;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.LevelUtils;
import net.evretro.pandapaint.utils.LoginHelper;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.MaskImageView;
import net.evretro.pandapaint.workRating.RatingWorkActivity;
import net.evretro.pandapaint.workRating.RatingWorkIntroActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set to true once the sync spin starts in updateLoadingState. Once true, every later
     * showUserInfo call clears loadingImage's animation before it checks the status again.
     */
    private boolean animating = false;
    // 我
    private View userLayout;
    private TextView nameText;
    private MaskImageView headImage;
    private MaskImageView vipImage;
    private ImageView paidUserImage;
    private ImageView sexImage;
    private ImageView realLevelImage;
    private TextView introText;

    /**
     * Sync status bar. Its icon and text follow AppState.loginUser's status, it is hidden once
     * sync is no longer pending or offline, and tapping it retries the login.
     */
    private View loadingLayout;

    // 数量
    private View focusLayout;
    private TextView focusNumText;
    private View fansLayout;
    private TextView fansNumText;
    private View workLayout;
    private TextView workNumText;
    // 画册
    private View albumLayout;
    private TextView albumNumText;

    private ImageView loadingImage;
    private TextView loadingStatusText;

    private View shopLayout;

    // 草稿
    private View draftLayout;

    // 建议
    private View adviceLayout;

    // 设置
    private View settingLayout;
    private View collectionLayout;
    private View ratingWorkLayout;
    private View recoveryCommunityLayout;
    private View drawIdeaWorkLayout, littleBlackHouseLayout;
    private View vipCenterLayout;
    private View markLayout;

    private View youthLayout;
    private TextView youthText;

    /**
     * Marker on the rating row, hidden by hideRatingNew once a stored preference turns true.
     */
    private ImageView ratingNewImage;


    /**
     * Android recreates fragments through this public no-argument constructor, so it must stay.
     */
    public UserCenterFragment() {
    }

    /**
     * The preference defaults to false, so the marker stays until that flag is written. Nothing
     * here makes it visible again. The null check lets the method run before the view has been
     * looked up.
     */
    private void hideRatingNew(){
        boolean haveSeen = PrefsHelper.getBoolean4(StringDecoder.decode(""), false);
        if (haveSeen && ratingNewImage!=null){
            ratingNewImage.setVisibility(View.GONE);
        }
    }

    /**
     * Three-way switch on the global user's status. 0 selects the icon's selected state (the
     * loading drawable set up in initViews), sets the pending text and starts the spin. -1 shows
     * the unselected offline drawable with no spin started. Any other value hides the whole bar.
     * Nothing here shows the bar again after it has been hidden. It needs AppState.loginUser to be
     * non-null.
     */
    private void updateLoadingState(){


        if (AppState.loginUser.getStatus() == 0) {
            loadingImage.setSelected(true);
            loadingStatusText.setText(StringDecoder.decode(""));
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
            // A linear interpolator keeps the animation at a steady rate, with no speeding up or
            // slowing down inside each cycle.
            LinearInterpolator lir = new LinearInterpolator();
            animation.setInterpolator(lir);
            loadingImage.startAnimation(animation);

            animating = true;
        } else if (AppState.loginUser.getStatus() == -1) {
            loadingImage.setSelected(false);
            loadingStatusText.setText(StringDecoder.decode(""));
        } else {
            //隐藏loading标志
            loadingLayout.setVisibility(View.GONE);
        }
    }



    /**
     * Asks the server whether the current user has a score weight, then opens a screen based on
     * the answer. The call is queued with Retrofit, which on Android delivers both callbacks on
     * the main thread, so they may touch the UI. Each callback dismisses the dialog before doing
     * anything else, so it never stays open.
     */
    private void checkRatingWork() {
        showLoadingDialog();
        int userId = AppState.loginUser.getId();
        RetrofitManager.getInstance().createPrimaryService(RatingApi.class)
                .hasScoreWeight(userId)
                .enqueue(new Callback<HasScoreWeightResult>() {
                    @Override
                    public void onResponse(Call<HasScoreWeightResult> call, Response<HasScoreWeightResult> response) {
                        dismissProgressDialog();
                        // Retrofit gives a null body for non-2xx responses. That case ends in the
                        // generic rating error toast, not an exception.
                        if (null != response.body()) {
                            // true opens the rating screen directly with mode arguments 0 and 2;
                            // false sends the user to the intro screen first.
                            if (response.body().isData()) {
                                RatingWorkActivity.launchWithMode(getActivity(), 0, 2);
                            } else {
                                RatingWorkIntroActivity.start(getActivity());
                            }
                        } else {
                            ToastHelper.showToast(ResourceHelper.getString(R.string.rating_works_error),
                                    ToastHelper.ToastType.ERROR);
                        }
                    }

                    @Override
                    public void onFailure(Call<HasScoreWeightResult> call, Throwable t) {
                        dismissProgressDialog();
                        ToastHelper.showToast(t.getLocalizedMessage(),
                                ToastHelper.ToastType.ERROR);
                    }
                });
    }

    @Override
    protected void setListeners() {
        userLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        focusLayout.setOnClickListener(this);
        workLayout.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
        shopLayout.setOnClickListener(this);
        draftLayout.setOnClickListener(this);
        adviceLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        loadingLayout.setOnClickListener(this);
        ratingWorkLayout.setOnClickListener(this);
        recoveryCommunityLayout.setOnClickListener(this);
        drawIdeaWorkLayout.setOnClickListener(this);
        littleBlackHouseLayout.setOnClickListener(this);
        youthLayout.setOnClickListener(this);
        vipCenterLayout.setOnClickListener(this);
        markLayout.setOnClickListener(this);
        realLevelImage.setOnClickListener(this);
    }

    @Override
    protected void initViews(View contentView) {
        userLayout = contentView.findViewById(R.id.layout_user);
        loadingLayout = contentView.findViewById(R.id.layout_loading);
        fansLayout = contentView.findViewById(R.id.fans_layout);
        focusLayout = contentView.findViewById(R.id.focus_layout);
        workLayout = contentView.findViewById(R.id.work_layout);
        albumLayout = contentView.findViewById(R.id.album_layout);

        headImage = (MaskImageView) contentView.findViewById(R.id.imageView_head);
        vipImage = (MaskImageView) contentView.findViewById(R.id.imageView_vip);
        paidUserImage = (ImageView) contentView.findViewById(R.id.imageView_paid_user);
        sexImage = (ImageView) contentView.findViewById(R.id.imageView_sex);
        realLevelImage = (ImageView) contentView.findViewById(R.id.imageView_real_level);
        nameText = (TextView) contentView.findViewById(R.id.textView_name);
        introText = (TextView) contentView.findViewById(R.id.textView_intro);
        loadingImage = (ImageView) contentView.findViewById(R.id.imageView_loading);
        // The arrays line up by position. The selected state maps to the loading drawable and the
        // empty state set maps to the offline drawable, and both are tinted with
        // topbar_icon_color.
        StateDrawableSetter setter = new StateDrawableSetter(loadingImage,
                new int[]{R.attr.topbar_icon_color, R.attr.topbar_icon_color},
                new int[][]{{android.R.attr.state_selected}, new int[]{}},
                new int[]{R.drawable.loading, R.drawable.offline});

        // Applies the current theme at once, so the icon is correct before the builder below takes
        // over.
        setter.applyTheme(getActivityTheme(), 0);
        loadingStatusText = (TextView) contentView.findViewById(R.id.textView_loading_status);
        fansNumText = (TextView) contentView.findViewById(R.id.fans_num);
        focusNumText = (TextView) contentView.findViewById(R.id.focus_num);
        workNumText = (TextView) contentView.findViewById(R.id.work_num);
        albumNumText = (TextView) contentView.findViewById(R.id.album_num_tv);
        shopLayout = contentView.findViewById(R.id.layout_shop);
        draftLayout = contentView.findViewById(R.id.layout_draft);
        adviceLayout = contentView.findViewById(R.id.layout_advice);
        settingLayout = contentView.findViewById(R.id.layout_setting);
        collectionLayout = contentView.findViewById(R.id.layout_collection);
        ratingWorkLayout = contentView.findViewById(R.id.rating_workLayout);
        recoveryCommunityLayout = contentView.findViewById(R.id.recovery_community_Layout);
        drawIdeaWorkLayout = contentView.findViewById(R.id.draw_idea_workLayout);
        littleBlackHouseLayout = contentView.findViewById(R.id.little_black_house);
        youthLayout = contentView.findViewById(R.id.layout_youth);
        youthText = contentView.findViewById(R.id.textview_youth2);
        vipCenterLayout = contentView.findViewById(R.id.vip_center);
        markLayout = contentView.findViewById(R.id.layout_mark);

        ratingNewImage = contentView.findViewById(R.id.rating_new);
        // Runs after ratingNewImage is found, so the null check passes and the marker can be
        // hidden at startup.
        hideRatingNew();

        // Needs loadingImage and loadingStatusText, found above, so it must stay after those
        // lookups.
        updateLoadingState();

        ThemeApplier.ThemeBuilder builder = new ThemeApplier.ThemeBuilder(getActivity());
        builder.addViewTint(contentView, R.attr.bg_color);
        // The header, the counts strip and the sync bar share the top bar color.
        builder.addViewsTint(R.attr.top_bar_color, userLayout,
                contentView.findViewById(R.id.ll_num_content),
                loadingLayout);

        // Every menu row gets the item background color, youth and mark rows included.
        builder.addViewsTint(R.attr.item_clor,  shopLayout,
                draftLayout, adviceLayout, settingLayout, collectionLayout,
                ratingWorkLayout,vipCenterLayout,recoveryCommunityLayout,drawIdeaWorkLayout,littleBlackHouseLayout,markLayout,youthLayout);

        builder.addTextColors(R.attr.item_text_color,
                (TextView) contentView.findViewById(R.id.textview4),
                (TextView) contentView.findViewById(R.id.textview5),
                (TextView) contentView.findViewById(R.id.textview8),
                (TextView) contentView.findViewById(R.id.textview6),
                (TextView) contentView.findViewById(R.id.textview7),
                (TextView) contentView.findViewById(R.id.rating_workTv),
                (TextView) contentView.findViewById(R.id.textview9),
                (TextView) contentView.findViewById(R.id.draw_idea_workTv),
                (TextView) contentView.findViewById(R.id.recovery_workTv),
                (TextView) contentView.findViewById(R.id.community_workTv),
                (TextView) contentView.findViewById(R.id.little_black_houseTv),
                (TextView) contentView.findViewById(R.id.textview_mark),
                (TextView) contentView.findViewById(R.id.textview_youth)
                );
        builder.addTextColors(R.attr.title_text_color, nameText);
        builder.addTextColors(R.attr.time_text_color,
                (TextView) contentView.findViewById(R.id.textview_mark2)
        );
        // youthText uses the single-view form with the same time color as textview_mark2.
        builder.addTextColor(youthText, R.attr.time_text_color);
        builder.addTextColors(R.attr.topbar_words_color, introText, loadingStatusText);
        builder.addTextColors(R.attr.topbar_words_color, focusNumText,
                ((TextView) contentView.findViewById(R.id.focus_txt)), fansNumText,
                ((TextView) contentView.findViewById(R.id.fans_txt)),
                workNumText,
                ((TextView) contentView.findViewById(R.id.work_txt)),
                albumNumText,
                ((TextView) contentView.findViewById(R.id.album_num_txt)));
        // The loading icon is tinted here as well as by its state setter.
        builder.addImageTints(R.attr.topbar_icon_color, contentView.findViewById(R.id.imageView_goto), loadingImage);
        builder.addImageTints(R.attr.no_data_img_tink, contentView.findViewById(R.id.imageView4),
                contentView.findViewById(R.id.imageView5),
                contentView.findViewById(R.id.imageView8),
                contentView.findViewById(R.id.imageView6),
                contentView.findViewById(R.id.imageView7),
                contentView.findViewById(R.id.rating_workIv),
                contentView.findViewById(R.id.draw_idea_workIv),
                contentView.findViewById(R.id.recovery_workIv),
                contentView.findViewById(R.id.imageView9),
                contentView.findViewById(R.id.community_workIv),
                contentView.findViewById(R.id.little_black_houseIv),
                contentView.findViewById(R.id.imageView_youth)
        );

        // The avatar and certification badge are mask views, so they are registered apart from the
        // tint lists.
        builder.addMaskImage(headImage);
        builder.addMaskImage(vipImage);
        builder.addSetters(setter);
        this.themeListener = builder.build();
    }

    @Override
    protected void initData() {
        // Fills the page from the global signed-in user. showUserInfo returns early if there is
        // none yet.
        showUserInfo(AppState.loginUser);
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.fragment_user_center, viewGroup, false);
    }

    /**
     * Refreshes every profile widget from loginUser. Any running spin is stopped first, so a
     * status change from 0 to -1 does not leave the old animation running on the offline icon.
     * Counts are written with String.valueOf, so 0 shows as "0". The youth section at the end
     * reads AppState.loginUser rather than the argument.
     */
    public void showUserInfo(LoginUser loginUser) {
        if (loginUser == null) {
            return;
        }
        if (animating) {
            loadingImage.clearAnimation();
        }
        updateLoadingState();

        fansNumText.setText(String.valueOf(loginUser.getFansCount()));
        focusNumText.setText(String.valueOf(loginUser.getAttentionCount()));
        workNumText.setText(String.valueOf(loginUser.getWorksCount()));
        albumNumText.setText(String.valueOf(loginUser.getPaintAlbumCount()));

        nameText.setText(loginUser.getNick());
        // The sex icon's drawable is picked by selected state, which is true only when sex equals
        // 0.
        sexImage.setSelected(loginUser.getSex() == 0);
        // TextUtils.isEmpty covers both null and "", so either one shows the fallback intro text.
        if (!TextUtils.isEmpty(loginUser.getInstruction())) {
            introText.setText(loginUser.getInstruction());
        } else {
            introText.setText(StringDecoder.decode(""));
        }
        // The paid-user icon picks its drawable by level, taken straight from the VIP id.
        paidUserImage.setImageLevel(loginUser.getVipId());
        // Certification 0 hides the badge. 1 shows it selected. Any other value, for example 2,
        // shows it unselected.
        if (loginUser.getCertificationSig() == 0) {
            vipImage.setVisibility(View.GONE);
        } else {
            vipImage.setVisibility(View.VISIBLE);
            vipImage.setSelected(loginUser.getCertificationSig() == 1);
        }


        // At identity level 1 or higher the community row is made visible. It is never hidden
        // here, so it stays visible for the life of this view.
        if (loginUser.getIdentityLevel()>= 1) {//判断用户等级
            recoveryCommunityLayout.setVisibility(View.VISIBLE);
        }
        try {
            // Avatar: circle-cropped, with the small default head both while loading and on error.
            // Transformed results are cached on disk.
            RequestOptions options = new RequestOptions().fitCenter()
                    .placeholder(R.drawable.small_default_head).error(R.drawable.small_default_head)
                    .transform(new CircleCrop()).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            GlideUtil.getGlideFromFragmentActivity(getActivity()).load(loginUser.getAvatar()).apply(options).into(headImage);

            // The level icon skips the disk cache entirely and falls back to the level-0 mipmap if
            // loading fails.
            RequestOptions options2 = new RequestOptions().fitCenter()
                    .error(R.mipmap.ic_level_0).diskCacheStrategy(DiskCacheStrategy.NONE);
            GlideUtil.getGlideFromFragmentActivity(getActivity()).load(LevelUtils.getLevelIcon(loginUser.getLevel())).apply(options2).into(realLevelImage);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
        youthLayout.setVisibility(View.VISIBLE);
        // With youth mode on, the youth row shows the "opened" text and the mark row is hidden.
        // With it off, the other text shows and the mark row is visible.
        boolean hasOpen = AppState.loginUser.checkHasOpenYouth();
        youthText.setText(StringDecoder.decode(hasOpen ? "" : ""));
        if (hasOpen){
            markLayout.setVisibility(View.GONE);
        } else {
            markLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 我
            case R.id.layout_user:
                TCAgent.onEvent(getContext(), StringDecoder.decode(""));
                FansHelper.openUserCenter(getActivity(), AppState.loginUser.getId());
                break;
            // 粉丝
            case R.id.fans_layout:
                TCAgent.onEvent(getContext(), StringDecoder.decode(""));
                FansHelper.openFansActivity(getActivity(), AppState.loginUser.getId());
                break;
            // 关注
            case R.id.focus_layout:
                TCAgent.onEvent(getContext(), StringDecoder.decode(""));
                FansHelper.openFollowingActivity(getActivity(), AppState.loginUser.getId());
                break;
            // 作品
            case R.id.work_layout:
                TCAgent.onEvent(getContext(), StringDecoder.decode(""));
                startActivity(new Intent(getActivity(), WorkListActivity.class));
                break;
            case R.id.album_layout:
                TCAgent.onEvent(getContext(), StringDecoder.decode(""));
                startActivity(new Intent(getActivity(), PaintAlbumActivity.class));
                break;
            // 商店
            case R.id.layout_shop:
                TCAgent.onEvent(getContext(), StringDecoder.decode(""));
                startActivity(new Intent(getActivity(), WalletActivity.class));
                break;
            // 草稿
            case R.id.layout_draft:
                TCAgent.onEvent(getContext(), StringDecoder.decode(""));
                DraftActivity.start(getActivity());
                break;
            // 建议
            case R.id.layout_advice:
                TCAgent.onEvent(getContext(), StringDecoder.decode(""));
                // The advice branch opens a web page with a null title, then also records a
                // StatisticsData event, so one tap logs two events.
                WebViewActivity.launch(getContext(), null,StringConstants.eighthValue);
                StatisticsData.event(StringDecoder.decode(""));
                break;
            // 设置
            case R.id.layout_setting:
                TCAgent.onEvent(getContext(), StringDecoder.decode(""));
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            // 同步及进度
            case R.id.layout_loading:
                // Retries login with no callback, then refreshes the bar at once, so a status of 0
                // starts the spin. If login throws, the catch leaves the bar as it was.
                try {
                    LoginHelper.getInstance().login(null);
                    updateLoadingState();
                } catch (Exception e) {
                }
                break;
            case R.id.layout_collection:
                TCAgent.onEvent(getContext(), StringDecoder.decode(""));
                startActivity(new Intent(getActivity(), CollectionActivity.class));
                break;
            case R.id.rating_workLayout:
                TCAgent.onEvent(getContext(), StringDecoder.decode(""));
                // The analytics event is logged before the async check, so it counts the tap
                // whether or not the check succeeds.
                checkRatingWork();
                break;

            case R.id.draw_idea_workLayout:
                TCAgent.onEvent(getContext(), StringDecoder.decode(""));
                // Once the stored user flag is set, the editor opens directly; before that, the
                // notice screen opens.
                if (PrefsHelper.isUserFlagSet()) {
                    DrawIdeaActivity.start(getContext());
                } else {
                    DrawIdeaNoticeActivity.start(getContext());
                }
                break;
            case R.id.little_black_house:
                // The page address is a base constant plus a suffix. The final argument is passed
                // as true.
                WebViewActivity.launchWithOptions(getActivity() , "", StringConstants.secondValue + StringDecoder.decode(""),
                        true);
                break;
            case R.id.recovery_community_Layout:
                // This row is only visible once showUserInfo has seen identity level 1 or more.
                startActivity(new Intent(getContext(), CommunityCenterActivity.class));
                break;
            case R.id.layout_youth:
                // The activity is captured at tap time, so the callback starts the next screen
                // from that same activity.
                Activity activity = getActivity();
                showLoadingDialog();
                if (activity != null) {
                    // On success the result must be a CheckEqualsProfileRet. Any other type only
                    // dismisses the dialog and opens nothing. true stores one youth-mode value and
                    // opens the opened screen; false stores the other and opens the closed screen.
                    FansHelper.checkEqualsProfile(17, StringDecoder.decode(""),
                            new ResultCallback<ResultBase, String>() {
                        @Override
                        public void onSuccess(ResultBase result) {
                            dismissProgressDialog();
                            if (result instanceof CheckEqualsProfileRet) {
                                boolean data = ((CheckEqualsProfileRet)result).isData();
                                Intent intent = null;
                                if (data) {
                                    AppState.loginUser.updateUserYouthMode(StringDecoder.decode(""));
                                    intent = new Intent(activity, YouthOpenedActivity.class);
                                } else {
                                    AppState.loginUser.updateUserYouthMode(StringDecoder.decode(""));
                                    intent = new Intent(activity, YouthClosedActivity.class);
                                }
                                activity.startActivity(intent);
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            dismissProgressDialog();
                            // Failure shows a message only when the error text is non-empty;
                            // either way the dialog is closed.
                            if (!TextUtils.isEmpty(error)) {
                                ToastHelper.showMessage(error);
                            }
                        }
                    });
                }
                break;
            case R.id.vip_center:
                TCAgent.onEvent(getContext(), StringDecoder.decode(""));
                VipCenterActivity.start(getActivity());
                break;
            case R.id.imageView_real_level:
                // The level screen gets the current user's nick, avatar, level and id as four
                // extras.
                Intent levelIntent = new Intent(getActivity(), LevelActivity.class);
                levelIntent.putExtra(StringDecoder.decode(""), AppState.loginUser.getNick());
                levelIntent.putExtra(StringDecoder.decode(""), AppState.loginUser.getAvatar());
                levelIntent.putExtra(StringDecoder.decode(""), AppState.loginUser.getLevel());
                levelIntent.putExtra(StringDecoder.decode(""), AppState.loginUser.getId());
                startActivity(levelIntent);
                break;
            case R.id.layout_mark:
                // flag is 1 when isFlagFour is true and 0 otherwise. It goes at the very end of
                // the page address, for example base + suffix + "1".
                int flag = PrefsHelper.isFlagFour()?1:0;
                WebViewActivity.launchWithOptions(getActivity() , "", StringConstants.fourthValue + StringDecoder.decode("") + flag,
                        true);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onThemeChanged(Resources.Theme theme, int theme_id) {
    }

    @Override
    public void onResume() {
        super.onResume();
        hideRatingNew();
    }

    /**
     * Runs on the main thread because it updates views. It refreshes only when the posted user is
     * the signed-in one according to isSelf, so posts about other users change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChange(LoginUser loginUser) {
        if (loginUser == null || AppState.loginUser == null) {
            return;
        }
        if (AppState.loginUser.isSelf(loginUser)) {
            showUserInfo(loginUser);
        }
    }
}

/*
 * Shows one user's profile page: a collapsing header with avatar, background, badges and counts
 * above a tabbed pager of that user's content, where the viewer's own page gets four tabs and
 * anyone else's gets only the profile tab. Pull-to-refresh drives a single Retrofit profile
 * request whose result flows through bindUser into the header and the profile fragment; bindUser
 * also runs when a LoginUser with this id arrives on the EventBus. Header buttons and a popup menu
 * trigger follow, block, special-focus, alias, report and background actions, and each updates the
 * cached user only after the server reports success. Opening a chat passes a permission check, an
 * account-level check, a VIP/login check and an IM login check in that order, retrying each login
 * step at most once. A background change runs in three steps: the picker yields a cropped file,
 * OssUploader uploads it, and a profile update stores it, with uploadingBackground set for the
 * whole chain.
 */
package net.evretro.pandapaint.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.album.fragment.PaintAlbumFragment;
import net.evretro.pandapaint.api.UserApi;
import net.evretro.pandapaint.imhelper.IMManager;
import net.evretro.pandapaint.imhelper.ProfileManager;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.OssUploader;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.event.AmountHolder;
import net.evretro.pandapaint.event.CountFlag;
import net.evretro.pandapaint.event.OptionItem;
import net.evretro.pandapaint.fans.DictionaryLoader;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.fans.ListenerHost;
import net.evretro.pandapaint.fans.LoginGuard;
import net.evretro.pandapaint.fragments.FansFragment;
import net.evretro.pandapaint.fragments.HomeFragment;
import net.evretro.pandapaint.fragments.ProductFragment;
import net.evretro.pandapaint.fragments.UserCenter_ProfileFragment;
import net.evretro.pandapaint.im.ui.ChatActivity;
import net.evretro.pandapaint.model.LoginUser;
import net.evretro.pandapaint.model.result.ChangeProfileResult;
import net.evretro.pandapaint.model.result.LoginResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.user.HHUser;
import net.evretro.pandapaint.utils.AliasMapManager;
import net.evretro.pandapaint.utils.ChatPermissionUtils;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.utils.DialogUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.LevelUtils;
import net.evretro.pandapaint.utils.LoginHelper;
import net.evretro.pandapaint.utils.NicknameValidator;
import net.evretro.pandapaint.utils.PhotoPicker;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.UpgradePrompts;
import net.evretro.pandapaint.utils.VipUtils;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.view.AppBarStateChangeListener;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.CompatibalTextInputLayut;
import net.evretro.pandapaint.view.MaskImageView;
import net.evretro.pandapaint.view.ThemeSimplePagerTitleView;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener, PhotoPicker.PhotoPickerCallback {

    /**
     * Intent extra key read in initData; callers must put the target user id as an int under this
     * key, otherwise userId stays at its -1 default.
     */
    public static final String extraUserId = StringDecoder.decode("");

    /**
     * Id of the user being shown. It stays -1 until initData reads the intent, and a value of 0 or
     * below also hides the more button there.
     */
    private int userId = -1;

    private AppBarLayout appBarLayout;


    private CollapsingToolbarLayout collapsingToolbar;

    private View lineView;

    private Toolbar toolbar;
    /**
     * Remembers whether the app bar listener has shown the small toolbar name, so the name is
     * hidden only once after a collapse instead of on every offset change.
     */
    private boolean titleVisible = false;

    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private MaskImageView bgImage;
    private MaskImageView headImage;
    private ImageView moreButton;
    private MaskImageView vipImage;
    private ImageView memberLevelImage;
    private TextView nameText;
    private TextView followsText;
    private TextView fansText;
    private TextView topicsText;
    private TextView prohibitText;// 违禁词
    private TextView userNameText;
    private View roundLayout;
    private ImageView focusButton;
    private ImageView chatButton;
    private AppCompatImageView realLevelImage;
    private SmartRefreshLayout  refreshLayout;
    /**
     * Set while a profile request is in flight; startRefresh ignores new pulls until a
     * loadUserInfo callback clears it on success or failure.
     */
    private boolean refreshing = false;

    private PagerAdapter pagerAdapter;

    /**
     * The fragment fields are filled by UserCenterPagerAdapter.instantiateItem, so they also reach
     * fragments that the FragmentManager restored itself. Each stays null for a tab that was never
     * created.
     */
    private UserCenter_ProfileFragment profileFragment;
    private HomeFragment homeFragment;
    private HomeFragment workFragment;

    private PaintAlbumFragment albumFragment;

    private ProductFragment productFragment;

    /**
     * Created with the activity but only usable after init and setCallback in initData; the
     * background menu action hands it to DialogUtils.showHeadPicker.
     */
    private PhotoPicker imagePicker = new PhotoPicker();

    /**
     * Created lazily by onPathReady on the first picked background and reused for later uploads.
     */
    private OssUploader uploader;

    /**
     * True from the start of a background upload until the upload fails or the profile update
     * answers; while it is set the menu refuses to open the picker again.
     */
    private boolean uploadingBackground = false;

    /**
     * Latest profile from the server or from an EventBus rebind. It is null until the first
     * successful response, so the click handlers check it before use.
     */
    private HHUser user;

    /**
     * tabTitles and tabCount are both set once in initData. The navigator adapter and the pager
     * adapter read them, so they must not change after the pager is set up.
     */
    private String[] tabTitles = null;

    private boolean isSelf = false;



    private CommonNavigator commonNavigator;

    private int tabCount;

    /**
     * At most one loading dialog exists at a time: showLoading creates one only when this is null,
     * and dismissLoading sets it back to null.
     */
    private ProgressDialog loadingDialog = null;

    /**
     * Reached from the pull-to-refresh listener, including the first automatic refresh started in
     * initData; the refreshing flag stops overlapping profile requests.
     */
    private void startRefresh() {
        if (refreshing) {
            return;
        }

        refreshing = true;
        loadUserInfo();
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return true;
    }

    private void toggleSpecialFocus() {
        // Flips between mask states 0 and 2: 2 - 0 = 2 and 2 - 2 = 0. The new value is computed
        // before the request and only stored after the server confirms it.
        final int newMaskState = 2 - user.getMaskState();
        FansHelper.maskUser(this, user.getId(), newMaskState, new FansHelper.ActionCallback() {
            @Override
            public void onError(String errorText) {
                ToastHelper.showText(errorText, ToastHelper.ToastType.ERROR);
            }

            @Override
            public int onSuccess() {
                // Storing the state only on success means the next toggle starts from the
                // confirmed value, not from a failed attempt.
                user.setMaskState(newMaskState);
                ToastHelper.showText(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
                return 0;
            }
        });
    }

    private void toggleBlack() {
        // The current block flag is passed so FansHelper can choose between blocking and
        // unblocking. On success the flag flips through 1 - value, so 0 becomes 1 and 1 becomes 0.
        FansHelper.changeBlockState(this, user.getIsBlack(), userId, new FansHelper.ActionCallback() {
            @Override
            public void onError(String errorText) {
                ToastHelper.showText(errorText, ToastHelper.ToastType.ERROR);
            }

            @Override
            public int onSuccess() {
                user.setIsBlack(1 - user.getIsBlack());
                ToastHelper.showText(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
                return 0;
            }
        });
    }

    private Call<LoginUser> userRequest;
    private void loadUserInfo() {
        // Reads AppState.loginUser.getId() directly, so a login user object must already exist.
        // The call is kept in userRequest so that onDestroy can cancel it.
        userRequest = RetrofitManager.getInstance().createPrimaryService(UserApi.class).getPerson(userId, AppState.loginUser.getId(), 0);
        userRequest.enqueue(new Callback<LoginUser>() {
            @Override
            public void onFailure(Call<LoginUser> call, Throwable t) {
                // Both callbacks clear refreshing and stop the spinner; without this, every later
                // pull would be ignored.
                refreshing = false;
                refreshLayout.finishRefresh();
            }

            @Override
            public void onResponse(Call<LoginUser> call, Response<LoginUser> response) {
                // A null body, for example on an error status, reaches bindUser, which returns at
                // once and leaves the header as it was.
                user = response.body();
                bindUser(user);
                refreshing = false;
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Sends mark as the logged-in user's alias for the shown user. showEditNickDialog passes an
     * empty string to remove an existing alias.
     */
    private void markUser(final String mark, final boolean clear) {
        RetrofitManager retrofitManager = RetrofitManager.getInstance();
        UserApi api = retrofitManager.createPrimaryService(UserApi.class);
        Call<ResultBase> request = api.takeAnAlias(AppState.loginUser.getId(), this.userId, mark);
        request.enqueue(new Callback<ResultBase>() {
            @Override
            public void onFailure(Call<ResultBase> call, Throwable t) {
                ToastHelper.showRes(R.string.usercenter_mark_failed_for_network, ToastHelper.ToastType.ERROR);
            }

            @Override
            public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                ResultBase ret = response.body();
                if (ret != null) {
                    if (ret.getStatus() == 1) {    // 成功修改
                        ToastHelper.showRes(R.string.operation_success, ToastHelper.ToastType.SUCCESS);
                        // The local alias map changes only after status 1, so the header and other
                        // alias readers match the server. The AmountHolder event tells other
                        // subscribers which user's alias changed.
                        AliasMapManager.getInstance().updateAlias(userId, mark);
                        updateDisplayName();
                        AmountHolder amountHolder = new AmountHolder(userId);
                        EventBus.getDefault().post(amountHolder);
                    } else {
                        // On any other status the server's message is appended to the generic
                        // failure text.
                        ToastHelper.showText(ResourceHelper.getString(R.string.operation_fail) + StringDecoder.decode("") + ret.getMsg(), ToastHelper.ToastType.ERROR);
                    }
                } else {
                    ToastHelper.showRes(R.string.operation_fail, ToastHelper.ToastType.ERROR);
                }
            }
        });
    }

    private void updateDisplayName() {
        // resolveAlias gets the real name as its fallback. An empty result also falls back to the
        // real name, so a blank alias never leaves both title views empty.
        String displayName = AliasMapManager.getInstance().resolveAlias(userId, user.getRealName());
        if(TextUtils.isEmpty(displayName)) {
            displayName = user.getRealName();
        }

        nameText.setText(displayName);
        userNameText.setText(displayName);
    }

    /**
     * i counts attempts. requireLogin calls this with 0, and after an IM login started here
     * succeeds it calls itself once with 1. Trace: openChat(0) while logged out, the user
     * confirms, dictionary load succeeds, IM login succeeds, then openChat(1). If IM is still not
     * logged in, the dialog appears again, but a second login success no longer re-enters.
     */
    final void openChat(final int i) {
        // 用户已经登录IM才能进聊天，所以这里检测一下是否已登录IM
        if(IMManager.getInstance().isLoggedIn()) {
            boolean opened = false;
            final String peer = String.valueOf(userId);
            // With a cached profile the chat screen opens at once and the profile fetch below
            // still runs to refresh it. Without one, the loading dialog covers the fetch and chat
            // opens only in onSuccess.
            if(ProfileManager.getInstance().getCachedUserProfile(peer) != null) {
                ChatActivity.start(this, peer, TIMConversationType.C2C);
                opened = true;
            } else {
                showLoading();
            }
            List<String> data = new ArrayList<>();
            data.add(String.valueOf(userId));
            // opened is assigned twice, so it is not effectively final. This final copy is what
            // the anonymous callback may capture.
            final boolean chatOpened = opened;
            // 拉取对方资料，成功后再进入聊天
            TIMFriendshipManager.getInstance().getUsersProfile(data, true, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onError(int code, String msg) {
                    dismissLoading();

                    // This error code gets its own message and every other error gets a generic
                    // one. In both cases no chat opens unless it was already opened above.
                    if(code == 40002) {
                        ToastHelper.showText(ResourceHelper.getString(R.string.im_user_invalid), ToastHelper.ToastType.ERROR);
                    } else {
                        ToastHelper.showText(ResourceHelper.getString(R.string.im_get_user_profile_fail), ToastHelper.ToastType.ERROR);
                    }
                }

                @Override
                public void onSuccess(List<TIMUserProfile> profiles) {
                    dismissLoading();
                    if(!chatOpened) {
                        ChatActivity.start(UserCenterActivity.this, peer, TIMConversationType.C2C);
                    }
                }
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(ResourceHelper.getString(R.string.hint)).setMessage(ResourceHelper.getString(R.string.not_login_im_if_login))
                    .setPositiveButton(ResourceHelper.getString(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showLoading();
                            // 拉数据
                            DictionaryLoader.getInstance().load(new ListenerHost.Listener() {
                                @Override
                                public void onSuccess(Object data) {
                                    // 登录
                                    IMManager.getInstance().login(new IMManager.LoginCallback() {
                                        @Override
                                        public void onLoginStart() {

                                        }

                                        @Override
                                        public void onLoginFailed(String errorText) {
                                            dismissLoading();
                                        }

                                        @Override
                                        public void onLoginSuccess() {
                                            dismissLoading();
                                            if (i == 0) {
                                                openChat(1);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(String errText) {
                                    dismissLoading();
                                    // If IM is still not logged in after a load failure, the
                                    // posted OptionItem has enabled false and a null label, so
                                    // onImLoginEvent in this activity shows only the plain failure
                                    // text.
                                    if(!IMManager.getInstance().isLoggedIn()) {
                                        OptionItem optionItem = new OptionItem(false, null, 0);
                                        EventBus.getDefault().post(optionItem);
                                    }
                                }
                            });
                        }

                    }).setNegativeButton(ResourceHelper.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });

            builder.create().show();
        }
    }

    /**
     * Uses the same retry pattern as openChat. The chat button calls requireLogin(0); after the
     * login callback succeeds it runs requireLogin(1) once, and that call cannot trigger another
     * retry.
     */
    private void requireLogin(final int i) {
        if (LoginGuard.redirectToLogin(this)) {
            return;
        }
        // A null user means the profile has not loaded yet, and the chat request is dropped
        // silently.
        if (user == null) {
            return;
        }

        LoginHelper.LoginCallback2 callback = new LoginHelper.LoginCallback2() {
            @Override
            public void onLoginStart() {
                // Dismissing first makes showLoading build a fresh dialog, because showLoading
                // does nothing while one is still held.
                dismissLoading();
                showLoading();
            }

            @Override
            public void onLoginFailed(String errorText) {
                dismissLoading();
            }

            @Override
            public void onLoginSuccess(LoginResult data) {
                dismissLoading();
                if (i == 0) {   // 还没有尝试进行账户登录
                    requireLogin(1);
                }
            }
        };

        // 现在登录paint
        boolean autoHandle = LoginHelper.getInstance().checkVipPermission(this, LoginHelper.RESIDENT_OPT.DEFAULT, callback, AppState.loginUser.getVipId());
        // When checkVipPermission returns true, chat proceeds at once through openChat(0).
        // Otherwise nothing more happens here, and any retry comes through the callback above.
        if(autoHandle) {
            openChat(0);
        }
    }


    /**
     * Called on ACTION_DOWN. If the raw touch point lies inside the fragment's global visible
     * rectangle, pull-to-refresh is switched off until dispatchTouchEvent sees up or cancel, so a
     * drag inside the tab's own list does not pull the page refresh. A missing fragment or view
     * leaves refresh enabled.
     */
    private void disableRefreshInside(Fragment fragment, int touchX, int touchY) {
        if (fragment == null) {
            return;
        }

        if (fragment.getView() == null) {
            return;
        }

        Rect rect = new Rect();
        fragment.getView().getGlobalVisibleRect(rect);
        if (rect.contains(touchX, touchY)) {
            refreshLayout.setEnableRefresh(false);
        }
    }





    /**
     * Safe to call when nothing is showing. Callbacks and onDestroy call it on every path that
     * might follow showLoading.
     */
    final void dismissLoading() {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * The dialog cannot be cancelled by the user, so every path that calls this must end in
     * dismissLoading. Whether it is actually displayed is decided by
     * DialogUtils.createProgressDialog.
     */
    final void showLoading() {
        if(loadingDialog == null) {
            DialogUtils.ProgressOptions config = new DialogUtils.ProgressOptions();
            config.setCancelable(false);
            config.setCanceledOnTouchOutside(false);
            config.setMessage(ResourceHelper.getString(R.string.loading));
            loadingDialog = DialogUtils.createProgressDialog(this, config);
        }
    }

    @Override
    protected void bindListener() {
        moreButton.setOnClickListener(this);
        followsText.setOnClickListener(this);
        fansText.setOnClickListener(this);
        topicsText.setOnClickListener(this);
        focusButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        // COLLAPSED shows the small name in the toolbar. Any state in between hides it, but only
        // if it was shown. EXPANDED is ignored, since the drag back from collapsed already passes
        // through a middle state that hides the name.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {

                if(state != State.EXPANDED) {
                    if(state == State.COLLAPSED) {
                        userNameText.setVisibility(View.VISIBLE);
                        titleVisible = true;
                    } else {
                        if(titleVisible) {
                            userNameText.setVisibility(View.GONE);
                            titleVisible = false;
                        }
                    }
                }
            }
        });

        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout ooo) {
                // 下拉刷新
                startRefresh();
            }
        });
    }

    /**
     * Only pages 1 to 4 can switch refresh off; a touch on the profile page at index 0 always
     * keeps pull-to-refresh available.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int touchX = (int) ev.getRawX();
                int touchY = (int) ev.getRawY();

                if(viewPager.getCurrentItem() == 1) {
                    disableRefreshInside(homeFragment, touchX, touchY);
                } else if(viewPager.getCurrentItem() == 2) {
                    disableRefreshInside(workFragment, touchX, touchY);
                } else if(viewPager.getCurrentItem() == 3) {
                    disableRefreshInside(albumFragment, touchX, touchY);
                } else if(viewPager.getCurrentItem() == 4) {
                    disableRefreshInside(productFragment, touchX, touchY);
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                refreshLayout.setEnableRefresh(true);
                break;
        }

        // The event is always passed on, so this override only toggles refresh and never consumes
        // a touch.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Keeps the header background at 16:9 of AppState.canvasWidth: a width of 1080 gives 1080 / 16
     * * 9 = 607.5, truncated to 607. Called from initView and again when the window width changes.
     */
    private void updateBgHeight() {
        if (bgImage == null)
            return;
        ViewGroup.LayoutParams params = bgImage.getLayoutParams();
        params.width = AppState.canvasWidth;
        params.height = (int) (params.width / 16F * 9F);
        bgImage.setLayoutParams(params);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A missing extra leaves -1, which also counts as not self and hides the more button
        // below.
        userId = intent.getIntExtra(extraUserId, -1);
        isSelf = (AppState.loginUser.getId() == userId);
        // The focus button is hidden here. On the viewer's own page it gets the edit-profile image
        // but is set to GONE, and bindUser sets it to GONE again for every user.
        focusButton.setVisibility(View.INVISIBLE);
        if(userId == AppState.loginUser.getId()) {
            focusButton.setImageResource(R.drawable.edit_profile);
            focusButton.setVisibility(View.GONE);
        }
        // The more menu is hidden on the viewer's own page and whenever either the shown id or the
        // viewer's id is not positive.
        if(isSelf || ((userId <= 0) || (AppState.loginUser.getId() <=0)))  {
            moreButton.setVisibility(View.GONE);
        }

        // The viewer's own page gets four tabs. Any other user gets only the profile tab, with the
        // indicator and its divider hidden, so the pager holds a single page.
        if(isSelf) {
            tabTitles = new String[] { ResourceHelper.getString(R.string.profile),
                    ResourceHelper.getString(R.string.shuoshuo),
                    ResourceHelper.getString(R.string.work),
                    ResourceHelper.getString(R.string.activity_paint_album)};

        } else {
            tabTitles = new String[] { ResourceHelper.getString(R.string.profile) };

            magicIndicator.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
        // tabCount drives both the navigator and the pager adapter, which keeps titles and pages
        // in step.
        tabCount = tabTitles.length;

        commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        // The navigator adapter builds one title view per tab from tabTitles, plus a single line
        // indicator coloured with the theme accent.
        commonNavigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabCount;
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The line indicator is as wide as the title text, with a 2.7dp height and a 1dp
                // corner radius.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setRoundRadius(DensityUtils2.dp(1f));
                indicator.setLineHeight(DensityUtils2.dp(2.7F));
                indicator.setColors(ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data);
                return indicator;
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView getTitleView(Context context, final int index) {
                ThemeSimplePagerTitleView simplePagerTitleView = new ThemeSimplePagerTitleView(context);
                simplePagerTitleView.setText(tabTitles[index]);
                simplePagerTitleView.setPadding(0, 0, 0, 0);
                simplePagerTitleView.setNormalColor(ThemeUtils.resolveAttrFromContext(context, R.attr.normal_text_color).data);
                simplePagerTitleView.setSelectedColor(ThemeUtils.resolveAttrFromContext(context, R.attr.bold_text_color).data);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tapped title only moves the pager. The pager's listeners then update
                        // the indicator, so both stay in sync from one source.
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);


        pagerAdapter = new UserCenterPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 keeps up to four pages on each side alive. With at most four tabs every
        // page stays created, so the fragment fields from instantiateItem stay valid and switching
        // tabs does not reload content.
        viewPager.setOffscreenPageLimit(4); // 保持都在
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int index) {
                magicIndicator.onPageSelected(index);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                magicIndicator.onPageScrollStateChanged(i);
            }
        });
        ViewPagerHelper.bind(magicIndicator, viewPager);

        viewPager.setCurrentItem(0);

        // autoRefresh shows the refresh header and, through the OnRefreshListener registered in
        // bindListener, leads to startRefresh and the first profile load.
        refreshLayout.autoRefresh();

        // The crop matches the 16:9 header, and the result is scaled to at most 1080 pixels wide.
        PhotoPicker.CropConfig cropConfig = new PhotoPicker.CropConfig();
        cropConfig.aspectX = 16;
        cropConfig.aspectY = 9;
        cropConfig.maxWidth = 1080;
        cropConfig.fileName = StringDecoder.decode("");
        // Must run before the menu's background action hands imagePicker to
        // DialogUtils.showHeadPicker. Results come back through onPathReady, since this activity
        // is the registered callback.
        imagePicker.init(this, FileHelper.getTempDir(), AndroidUtils.getAppIdentifier(), cropConfig);
        imagePicker.setCallback(this);
    }

    @Override
    protected void initView() {
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        collapsingToolbar.setTitleEnabled(false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
        // isStatusBarTranslucent returns true, so the content starts under the status bar. A top
        // margin of the status bar height keeps the toolbar below it.
        params.setMargins(0, getStatusBarHeight(), 0, 0);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ThemeUtils.createTintedDrawable(this, R.drawable.back, ThemeUtils.resolveAttrFromContext(this, R.attr.colorAccent).data));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        bgImage = (MaskImageView) findViewById(R.id.imageView_bg);
        roundLayout = (View) findViewById(R.id.round_layout);
        // In the eight-value corner radius layout used by Android drawables, the first four values
        // are the top-left and top-right corners. Only the top of the card is rounded, by 5dp.
        float radius = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(5f);
        roundLayout.setBackground(ThemeDrawables.createRoundedDrawable(new float[] { radius, radius, radius, radius, 0, 0, 0, 0 },
            ThemeUtils.resolveAttrFromContext(this, R.attr.item_clor).data));

        // bgImage has just been found, so updateBgHeight can size it before the first layout.
        updateBgHeight();
        headImage = (MaskImageView) findViewById(R.id.imageView_head);

        moreButton = (ImageView) findViewById(R.id.imageView_more);
        moreButton.setImageDrawable(ThemeUtils.createTintedDrawable(this, R.mipmap.more, 0xFFFFFFFF));

        vipImage = (MaskImageView) findViewById(R.id.imageView_vip);
        realLevelImage = (AppCompatImageView) findViewById(R.id.member_real_level); // 账户等级
        nameText = (TextView) findViewById(R.id.textView_name);
        memberLevelImage = (ImageView) findViewById(R.id.member_level);
        followsText = (TextView) findViewById(R.id.textView_follows);
        fansText = (TextView) findViewById(R.id.textView_fans);
        topicsText = (TextView) findViewById(R.id.textView_topics);

        // 违禁词
        prohibitText = (TextView) findViewById(R.id.prohibit_layout);
        prohibitText.setBackground(ThemeDrawables.createSolidRoundedDrawable(com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(5), Color.parseColor(StringDecoder.decode(""))));

        userNameText = (TextView) findViewById(R.id.textView_user_name);
        focusButton = (ImageView) findViewById(R.id.button_focus);
        chatButton = (ImageView) findViewById(R.id.start_chat_btn);
        lineView = findViewById(R.id.line);

        // Name, badges, counts and the chat button stay hidden until bindUser has data, so an
        // unloaded page shows no placeholder text.
        focusButton.setVisibility(View.INVISIBLE);
        nameText.setVisibility(View.INVISIBLE);
        memberLevelImage.setVisibility(View.INVISIBLE);
        followsText.setVisibility(View.GONE);
        fansText.setVisibility(View.GONE);
        topicsText.setVisibility(View.GONE);
        chatButton.setVisibility(View.INVISIBLE);
        refreshLayout = (SmartRefreshLayout ) findViewById(R.id.swipe_refresh_layout);
        // The layout is used only for pull-to-refresh; load-more is turned off.
        refreshLayout.setEnableLoadmore(false);
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_user_center);
        // Registration here pairs with unregister in onDestroy. onImLoginEvent and
        // onUserInfoChange receive events only between the two calls.
        EventBus.getDefault().register(this);
    }

    /**
     * Follow states 2 and 1 each get their own image and a selected state. Every other value,
     * including 0 and 3, shows the not-following image unselected.
     */
    private void updateFollowButton(int isFollow) {

        if(isFollow == 2) {
            focusButton.setImageResource(R.drawable.follow_2);
            focusButton.setSelected(true);
        } else {
            if(isFollow == 1) {
                focusButton.setImageResource(R.drawable.follow_1);
                focusButton.setSelected(true);
            } else {
                focusButton.setImageResource(R.drawable.follow_0);
                focusButton.setSelected(false);
            }
        }
    }

    /**
     * The popup is inflated from menu_main each time it opens, then items are hidden depending on
     * whether the shown user is the viewer.
     */
    private void showMoreMenu() {
        PopupMenu popup = new PopupMenu(this, moreButton, Gravity.TOP);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.action_mark_user) {
                    showEditNickDialog();
                } else if(item.getItemId() == R.id.action_settings) {
                    // Blocking asks for confirmation first, while unblocking runs at once.
                    if(user.getIsBlack() == 0) {
                        new AlertDialog.Builder(UserCenterActivity.this).setTitle(R.string.warning)
                                .setMessage(R.string.black_list_hint)
                                .setPositiveButton(R.string.sure, ((dialog, which) -> toggleBlack()))
                                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                                }).show();
                    } else {
                        toggleBlack();
                    }
                } else if(item.getItemId() == R.id.action_report) {
                    if (LoginGuard.redirectToLogin(UserCenterActivity.this)) {
                        return false;
                    }
                    // Report type 2 is sent along with the currently displayed name, which may be
                    // an alias, and the shown user's id.
                    ReportActivity.startForType(UserCenterActivity.this, 2, nameText.getText().toString(), userId, true);
                } else if(item.getItemId() == R.id.action_background) {
                    if(uploadingBackground) {
                        ToastHelper.showRes(R.string.is_uploading_backgroud, ToastHelper.ToastType.WARNING);
                        return false;
                    }
                    // A background change requires VIP through VipUtils.requireVip. Restoring work
                    // checks vipId >= 1 directly and otherwise shows the VIP dialog.
                    if (VipUtils.requireVip(UserCenterActivity.this, AppState.loginUser.getVipId())) {
                        DialogUtils.showHeadPicker(UserCenterActivity.this, imagePicker);
                    }
                } else if(item.getItemId() == R.id.restore_work) {
                    if(AppState.loginUser.getVipId() >= 1) {
                        RestoreWorkActivity.launch(UserCenterActivity.this);
                    } else {
                        VipUtils.showVipDialog(UserCenterActivity.this);
                    }
                } else if(item.getItemId() == R.id.black_list) {
                    BlackListActivity.start(UserCenterActivity.this, FansFragment.SHOWING_TYPE.BLACK_LIST);
                } else if(item.getItemId() == R.id.block_user_list) {
                    BlackListActivity.start(UserCenterActivity.this, FansFragment.SHOWING_TYPE.BLOCK_LIST);
                } else if(item.getItemId() == R.id.special_user_list) {
                    BlackListActivity.start(UserCenterActivity.this, FansFragment.SHOWING_TYPE.SPECIAL_LIST);
                } else if(item.getItemId() == R.id.action_special_focus) {
                    toggleSpecialFocus();
                }

                return false;
            }
        });
        popup.inflate(R.menu.menu_main);
        // 插入菜单项
        //  要先看看是不是自己的中心。如果是，就不显示备注名，显示更换背景。
        MenuItem backgroundItem = popup.getMenu().findItem(R.id.action_background);
        MenuItem markItem = popup.getMenu().findItem(R.id.action_mark_user);
        MenuItem settingsItem = popup.getMenu().findItem(R.id.action_settings);
        MenuItem specialFocusItem = popup.getMenu().findItem(R.id.action_special_focus);
        MenuItem reportItem = popup.getMenu().findItem(R.id.action_report);

        MenuItem restoreItem = popup.getMenu().findItem(R.id.restore_work);
        MenuItem blockListItem = popup.getMenu().findItem(R.id.block_user_list);
        MenuItem blackListItem = popup.getMenu().findItem(R.id.black_list);
        MenuItem specialFriendItem = popup.getMenu().findItem(R.id.special_user_list);

        // user is known to be non-null here, because onClick returns early for the more button
        // while it is null.
        if(AppState.loginUser.isSelf(user)) {
            markItem.setVisible(false);
            settingsItem.setVisible(false);
            reportItem.setVisible(false);
            specialFocusItem.setVisible(false);
        } else {
            backgroundItem.setVisible(false);
            restoreItem.setVisible(false);
            blockListItem.setVisible(false);
            blackListItem.setVisible(false);
            specialFriendItem.setVisible(false);

            // On another user's page the block, alias and special-focus items are always hidden.
            // The titles set below only matter if an item is shown again, and only the alias item
            // is re-shown, when the follow state is 1 or 2.
            settingsItem.setVisible(false); // 去掉拉黑按钮
            markItem.setVisible(false); // 去掉备注名
            specialFocusItem.setVisible(false); // 特别关注

            if(user.getIsBlack() == 0) {
                settingsItem.setTitle(StringDecoder.decode(""));

            } else {
                settingsItem.setTitle(StringDecoder.decode(""));
            }

            // A mask state of 1 keeps the special-focus title from the menu resource.
            if(user.getMaskState() == 2) {
                specialFocusItem.setTitle(R.string.un_special_list);
            } else if(user.getMaskState() == 0) {
                specialFocusItem.setTitle(R.string.special_list);
            }

            if((userId != AppState.loginUser.getId()) && (user.getIsFollow() == 1 || (user.getIsFollow() == 2))) {
                markItem.setVisible(true);
            } else {
                markItem.setVisible(false);
            }
        }

        popup.show();
    }

    /**
     * Builds the alias editor from view_edit_nick inside a CommonDialog. Confirm either clears the
     * alias, sets a validated new one, or keeps the dialog open when validation fails.
     */
    private void showEditNickDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View content = inflater.inflate(R.layout.view_edit_nick, null, false);
        final CompatibalTextInputLayut layout = (CompatibalTextInputLayut) content.findViewById(R.id.layout_text);


        // isDirty is true when the user has no alias yet, which is a first mark. It is false when
        // an alias exists and is prefilled for editing.
        boolean isDirty = true;
        String aliasName = AliasMapManager.getInstance().getAlias(user.getId());
        if(TextUtils.isEmpty(aliasName)) {
            layout.setHint(getString(R.string.usercenter_input_mark));
        } else {
            // With an existing alias, the hint shows the real name so the user can still see who
            // the person is.
            layout.setHint(String.format(getString(R.string.usercenter_now_nick_ft), user.getRealName()));
            layout.setText(aliasName);
            isDirty = false;
        }

        final EditText editText = layout.getEditText();
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setSingleLine(true);
        layout.setSelectionEnd();
        editText.getLayoutParams().height = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(60);
        CommonDialog.Builder builder = null;
        builder = new CommonDialog.Builder(this);
        builder.setTitle(StringDecoder.decode(""));
        builder.setCustomView(content);
        builder.setConfirmButton(StringDecoder.decode(""), null);
        final CommonDialog dialog = builder.build();
        dialog.show();
        final boolean finalIsDirty = isDirty;
        // The confirm listener is attached to the button after show. Invalid input returns without
        // dismiss, leaving the dialog open for correction.
        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newText = editText.getText().toString().trim();
                if (!finalIsDirty) { // 修改昵称
                    // Clearing by blank input is only possible when an alias already existed. On a
                    // first mark, blank text goes to the validator instead.
                    if (TextUtils.isEmpty(newText.trim())) {    // 空格发了 所以找不到原来的昵称，只能清除别名
                        markUser("", true);
                        dialog.dismiss();
                        return;
                    }
                    if (!NicknameValidator.validateNickname(2, newText, layout)) {
                        // 名称校验不合法
                        return;
                    }
                    // 加上备注
                    markUser(newText, false);
                    dialog.dismiss();
                } else {    // 第一次备注
                    if (!NicknameValidator.validateNickname(2, newText, layout)) {
                        // 名称校验不合法
                        return;
                    }
                    markUser(newText, false);
                    // 修改别名过程
                    dialog.dismiss();
                }

            }
        });
    }

    /**
     * Fills the header from one profile and forwards it to the profile tab. It is called after
     * every profile response and for matching LoginUser events, and the second call overwrites
     * what the first set.
     */
    private void bindUser(final HHUser user) {
        if(user == null) {
            return;
        }

        // Network callbacks and events can arrive after finish(), and binding is skipped then.
        if(isFinishing()) { // 避免崩溃
            return;
        }
        // Counts and their list links are shown only on the viewer's own page; other users' pages
        // show the chat button instead.
        if(isSelf) {
            fansText.setText(AndroidUtils.formatCount(user.getFansCount()) + StringDecoder.decode(""));
            followsText.setText("" + user.getAttentionCount() + ResourceHelper.getString(R.string.my_follow));
            topicsText.setText("" + user.getFactionCount() + ResourceHelper.getString(R.string.topics));
            fansText.setVisibility(View.VISIBLE);
            followsText.setVisibility(View.VISIBLE);
            topicsText.setVisibility(View.GONE);
            chatButton.setVisibility(View.GONE);
        } else {
            fansText.setVisibility(View.GONE);
            followsText.setVisibility(View.GONE);
            topicsText.setVisibility(View.GONE);
            chatButton.setVisibility(View.VISIBLE);
        }

        // After every bind the focus button stays GONE, while the name and member level image
        // become visible.
        focusButton.setVisibility(View.GONE);
        nameText.setVisibility(View.VISIBLE);
        memberLevelImage.setVisibility(View.VISIBLE);
        bgImage.setVisibility(View.VISIBLE);

        nameText.setText(user.getNick());
        userNameText.setText(user.getNick());
        // The name's selected state is true only when sex is 0.
        nameText.setSelected(user.getSex() == 0);

        // 设置认证显示
        if(user.getCertificationSig() > 0) {
            vipImage.setVisibility(View.VISIBLE);
            // Any positive certification value shows the badge, and only the value 1 makes it
            // selected.
            vipImage.setSelected(user.getCertificationSig() == 1);
        }
        if(user.getVipId() == 0) {  // 普通用户时，不显示Vip图标
            memberLevelImage.setVisibility(View.GONE);
        } else {
            memberLevelImage.setVisibility(View.VISIBLE);
            VipUtils.setVipIcon(memberLevelImage, user.getVipId());
        }

        try {
            // requestOptions stays plain fitCenter for the default backgrounds. The avatar uses a
            // clone with the default head placeholder, an error image and a circle crop.
            com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions().fitCenter();
            GlideUtil.getGlideFromFragmentActivity(this).load(user.getAvatar()).apply(
                    ((com.bumptech.glide.request.RequestOptions)
                            ((com.bumptech.glide.request.RequestOptions) requestOptions.clone()).
                                    placeholder(R.mipmap.default_head_image).error(R.mipmap.default_head_image)
                    ).transform(new CircleCrop())).into(headImage);
            String backgroundUrl = user.getBackgroundUrl();
            // A custom background URL is used only on the viewer's own page. Other users, or an
            // empty URL, get a default image chosen by sex.
            if(TextUtils.isEmpty(backgroundUrl) || (user.getId() != AppState.loginUser.getId())) {
                if (user.getSex() == 0) { // 0为男，1为女
                    GlideUtil.getGlideFromFragmentActivity(this).load(R.drawable.bg_male).apply(requestOptions).into(bgImage);
                } else {
                    GlideUtil.getGlideFromFragmentActivity(this).load(R.drawable.bg_female).apply(requestOptions).into(bgImage);
                }
            } else {
                GlideUtil.getGlideFromFragmentActivity(this).load(backgroundUrl).into(bgImage);
            }

            // The level icon is loaded without disk caching and falls back to the level 0 icon on
            // error.
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                    .error(R.mipmap.ic_level_0)
                    .fitCenter()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
            GlideUtil.getGlideFromFragmentActivity(UserCenterActivity.this).load(LevelUtils.getLevelIcon(user.getLevel()))
                    .apply(options ).into(realLevelImage);

        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }

        realLevelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The profile tab is updated only if the pager has already instantiated it.
        if(profileFragment != null) {
            profileFragment.showUser(user);
        }

        // Values 1 and 2 show the banner with different words inserted into the same hint string.
        // The value 3 and any other value hide it.
        int isFrost = user.getIsFrost();
        if (isFrost == 1) { // 禁用禁词后显示违禁词
            prohibitText.setVisibility(View.VISIBLE);
            String word = getString(R.string.Forbidden_words);
            String text = getString(R.string.prohibit_hint,word);
            prohibitText.setText(text);
        } else if(isFrost == 2) {   // 禁用账户之后显示违禁
            prohibitText.setVisibility(View.VISIBLE);
            String word = getString(R.string.prohibit);
            String text = getString(R.string.prohibit_hint,word);
            prohibitText.setText(text);
        }else if (isFrost == 3) {    // 正常用户不显示
            prohibitText.setVisibility(View.GONE);
        } else {
            prohibitText.setVisibility(View.GONE);   // 正常用户不显示
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_focus:
                if(LoginGuard.redirectToLogin(this)) {
                    return;
                }
                if (user == null) {
                    return;
                }

                // On the viewer's own page this button opens ProfileActivity with request code
                // 100. onActivityResult forwards every result to imagePicker.
                if(userId == AppState.loginUser.getId()) {
                    // 从actionBar中叶修改个人简介，直接跳转个人简介界面。
                    Intent profileIntent = new Intent(UserCenterActivity.this, ProfileActivity.class);
                    startActivityForResult(profileIntent, 100);return;
                }
                // 关注和取消关注操作
                int isFollow = 0;
                // Follow states 0 or 3 send a follow request (1); states 1 or 2 send an unfollow
                // request (0).
                if(user.getIsFollow() == 0 || user.getIsFollow() == 3) {
                    isFollow = 1;
                }
                final int newState = isFollow;
                FansHelper.changeFollowState(this, isFollow, AppState.loginUser.getId(), user.getId(), new FansHelper.ActionCallback() {
                    @Override
                    public void onError(String errorText) {
                        ToastHelper.showText(errorText, ToastHelper.ToastType.ERROR);
                    }

                    @Override
                    public int onSuccess() {
                        user.setIsFollow(newState);
                        updateFollowButton(newState);
                        // CountFlag carries the user id and whether the user is now followed, so
                        // other screens can adjust their follow counts.
                        CountFlag countFlag = new CountFlag(user.getId(), newState >= 1);
                        EventBus.getDefault().post(countFlag);

                        updateDisplayName();

                        // Returns 1 after a follow and -1 after an unfollow, for FansHelper to
                        // use.
                        if(newState >= 1) {
                            return 1;
                        }

                        return -1;
                    }
                });

                // The analytics event is sent right after the request is started, whatever its
                // outcome.
                if(isFollow == 1) { // 加关注
                    TCAgent.onEvent(UserCenterActivity.this, StringDecoder.decode(""), StringDecoder.decode(""));
                } else {
                    TCAgent.onEvent(UserCenterActivity.this, StringDecoder.decode(""), StringDecoder.decode(""));
                }
                break;
            case R.id.imageView_more:
                if (user == null) {
                    ToastHelper.showText(StringDecoder.decode(""), ToastHelper.ToastType.INFO);
                    return;
                }
                showMoreMenu();
                break;
            case R.id.start_chat_btn:
                // The permission check comes first. Level 0 gets an upgrade prompt, level 1 gets a
                // notice, and any other level goes on to the VIP/login check through
                // requireLogin(0).
                if (ChatPermissionUtils.checkCanChat(this, user, true)) {
                    if (AppState.loginUser.getLevel() == 0) {
                        CommonDialog.Builder builder = new CommonDialog.Builder(mActivity);
                        builder.setTitle(R.string.please_upload_to_resident);
                        builder.setMessage(R.string.need_level1_to_send_msg);
                        builder.setCancelButton(R.string.quit, null);
                        builder.setConfirmButton(R.string.go_to_answer, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 跳转到升级界面
                                UpgradePrompts.openUserWebView(mActivity);
                            }
                        });
                        builder.build().show();
                        return;
                    } else if (AppState.loginUser.getLevel() == 1) {
                        CommonDialog.Builder builder = new CommonDialog.Builder(mActivity);
                        builder.setMessage(R.string.need_level2_to_send_msg);
                        builder.setNeutralButton(R.string.got_it, null);
                        builder.build().show();
                        return;
                    }

                    requireLogin(0);
                }
                break;
            case R.id.textView_fans:
                FansHelper.openFansActivity(this, userId);
                break;
            case R.id.textView_follows:
                FansHelper.openFollowingActivity(this, userId);
                break;
            case R.id.textView_topics:
                UserTopicsListActivity.start(this, userId);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering stops EventBus calls into a destroyed activity. Cancelling the pending
        // profile request makes Retrofit deliver onFailure instead of a response that would bind
        // views.
        EventBus.getDefault().unregister(this);
        if(userRequest != null) {
            userRequest.cancel();
        }
        // Any loading dialog still open is closed so it does not outlive the activity window.
        dismissLoading();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImLoginEvent(OptionItem optionItem) {
        // enabled true shows the success text. Otherwise the failure text is shown, with the label
        // appended only when it is not empty.
        if(optionItem.enabled) {
            ToastHelper.showText(ResourceHelper.getString(R.string.im_login_success), ToastHelper.ToastType.SUCCESS);
        } else {
            StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append(ResourceHelper.getString(R.string.im_login_fail));
            if(!TextUtils.isEmpty(optionItem.label)) {
                messageBuilder.append(optionItem.label);
            }
            ToastHelper.showText(messageBuilder.toString(), ToastHelper.ToastType.ERROR);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the picker finish its camera, gallery or crop flow and then call
        // onPathReady.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The picker sees the permission result before the base class handles it.
        imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChange(LoginUser loginUser) {
        // Events for other users are ignored. changeBackground posts AppState.loginUser, so the
        // viewer's own page rebinds here with the new background.
        if(loginUser == null) {
            return;
        }

        if(loginUser.getId() != userId) {
            return;
        }

        // bindUser takes an HHUser, so the compiler requires LoginUser to be an HHUser subtype for
        // this call.
        bindUser(loginUser);
    }

    @Override
    protected void onWinWidthChanged() {
        super.onWinWidthChanged();
        updateBgHeight();
    }

    /**
     * Sends the uploaded object name as the new background for the logged-in account. Both
     * callbacks close the loading dialog and clear uploadingBackground, which ends the chain that
     * onPathReady started.
     */
    private void changeBackground(String uploadedBackground) {
        Map<String, Integer> params1 = new HashMap<>();
        // The uid is captured before the request, so the response updates local account data only
        // if the same account is still logged in when it returns.
        final int uid = AppState.loginUser.getId();
        params1.put(StringDecoder.decode(""), uid);
        Map<String, String> params = new HashMap<>();
        params.put(StringDecoder.decode(""), uploadedBackground);
        RetrofitManager retrofitManager = RetrofitManager.getInstance();
        UserApi api = retrofitManager.createPrimaryService(UserApi.class);
        Call<ChangeProfileResult> call = api.updateProfile(params1, params);
        call.enqueue(new Callback<ChangeProfileResult>() {
            @Override
            public void onFailure(Call<ChangeProfileResult> call, Throwable t) {
                dismissLoading();
                uploadingBackground = false;
                ToastHelper.showText(String.format(getString(R.string.change_bg_failed),
                        getString(R.string.check_net)),
                        ToastHelper.ToastType.ERROR);
            }

            @Override
            public void onResponse(Call<ChangeProfileResult> call, Response<ChangeProfileResult> response) {
                dismissLoading();
                uploadingBackground = false;
                boolean success = false;
                String errorMsg = "";
                // A missing response or body leaves success false and errorMsg empty, which gives
                // a failure toast with no detail.
                if(response != null && response.body() != null) {
                    ChangeProfileResult result = response.body();
                    if(result.getStatus() == 1) {
                        if(result.getData() != null && uid == AppState.loginUser.getId()) {
                            // 仅当操作的是自己的帐户时，才对本地帐户信息做一次更新
                            AppState.loginUser.setBackgroundUrl(result.getData().getBackgroundUrl());

                            // 这里要把localUser刷新
                            PaintLocalDao.getInstance().saveLoginUser(AppState.loginUser, 1);
                            // Posting the updated login user reaches onUserInfoChange in this
                            // activity and any other subscriber to LoginUser.
                            EventBus.getDefault().post(AppState.loginUser);
                        }
                        success = true;
                    } else {
                        errorMsg = result.getMsg();
                    }
                }

                // 提示错误信息
                if(success) {
                    ToastHelper.showText(getString(R.string.change_bg_success), ToastHelper.ToastType.SUCCESS);
                } else {
                    ToastHelper.showText(String.format(getString(R.string.change_bg_failed),
                            TextUtils.isEmpty(errorMsg) ? "" : errorMsg), ToastHelper.ToastType.ERROR);
                }
            }
        });
    }

    /**
     * Picker callback with the cropped file. A path to a missing file is ignored; otherwise the
     * upload starts and the loading dialog stays up until the upload fails or changeBackground
     * answers.
     */
    @Override
    public void onPathReady(String path) {
        if (!new File(path).exists()) {
            return;
        }

        if(uploader == null) {
            uploader = new OssUploader();
        }

        // The object name is generated once and passed both to the upload and to changeBackground,
        // so the server receives this name, not the string that onUploaded reports.
        final String imageName = FansHelper.buildNameDefault(3);
        // Set before the upload starts, so the menu rejects a second background pick while this
        // one is running.
        uploadingBackground = true;
        showLoading();
        uploader.uploadFile(path, imageName, new OssUploader.UploadListener() {
            @Override
            public void onError(String s) {
                dismissLoading();
                uploadingBackground = false;

                ToastHelper.showText(String.format(getString(R.string.change_bg_failed), s), ToastHelper.ToastType.ERROR);
            }

            @Override
            public void onUploaded(String s) {
                // 修改到自己的资料上去
                changeBackground(imageName);
            }

            @Override
            public void onProgress2(PutObjectRequest request, long progress, long total) {

            }
        });
    }

    @Override
    public void onFileReady(File tempFile) {
    }

    /**
     * Maps pager positions to tab content: 0 is the profile, 1 is posts, 2 is works, 3 is the
     * album, and 4 or higher is products. Fragments for positions 1 to 4 are built for userId as
     * seen by the logged-in viewer.
     */
    public class UserCenterPagerAdapter extends FragmentPagerAdapter {

        public UserCenterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * getItem runs only when the FragmentManager has no fragment stored for a position.
         * References are kept in instantiateItem, not here.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // 个人简介
                return new UserCenter_ProfileFragment();
            } else {
                if(position == 1) {
                    // 说说
                    return HomeFragment.newInstance(HomeFragment.HOME_SHOW_TYPE.POSTS, userId, AppState.loginUser.getId());
                } else if(position == 2) {
                    // 作品列表
                    return HomeFragment.newInstance(HomeFragment.HOME_SHOW_TYPE.WORKS, userId, AppState.loginUser.getId());
                } else if(position == 3) {
                    // 画册
                    return PaintAlbumFragment.newInstance(2, userId, AppState.loginUser.getId());
                } else {
                    // 商品列表
                    return ProductFragment.newInstance(userId);
                }
            }
        }

        /**
         * Shares tabCount with the navigator, so the pager never has more pages than there are
         * titles.
         */
        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        /**
         * super.instantiateItem returns either a new fragment from getItem or one the
         * FragmentManager restored. Storing the result here keeps the activity's fragment fields
         * pointing at the live instances that bindUser and dispatchTouchEvent use.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == 0) {
                profileFragment = (UserCenter_ProfileFragment) super.instantiateItem(container, position);
                return profileFragment;
            } else {
                if(position == 1) {
                    // 说说
                    homeFragment = (HomeFragment) super.instantiateItem(container, position);
                    return homeFragment;
                } else if(position == 2) {
                    // 作品列表
                    workFragment = (HomeFragment) super.instantiateItem(container, position);
                    return workFragment;
                } else if(position == 3){
                    // 画册
                    albumFragment = (PaintAlbumFragment) super.instantiateItem(container, position);
                    return albumFragment;
                } else {    // 商品列表
                    productFragment = (ProductFragment) super.instantiateItem(container, position);
                    return productFragment;
                }

            }
        }

    }

}

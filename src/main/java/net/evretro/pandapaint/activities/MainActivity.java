package net.evretro.pandapaint.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;

import com.bumptech.glide.request.RequestOptions;
import com.github.clans.fab.FloatingActionButton;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupEventListener;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TDAccount;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.event.CodeHolder;
import net.evretro.pandapaint.event.GroupTipsHolder;
import net.evretro.pandapaint.event.LevelHolder;
import net.evretro.pandapaint.event.OptionItem;
import net.evretro.pandapaint.event.RankHolder;
import net.evretro.pandapaint.event.SDCardStateChangeEvent;
import net.evretro.pandapaint.event.TripleIntHolder;
import net.evretro.pandapaint.fans.DictionaryLoader;
import net.evretro.pandapaint.fans.ListenerHost;
import net.evretro.pandapaint.fans.LoginGuard;
import net.evretro.pandapaint.imhelper.GroupManager;
import net.evretro.pandapaint.imhelper.IMManager;
import net.evretro.pandapaint.imhelper.ProfileManager;
import net.evretro.pandapaint.session.store.ConversationManager;
import net.evretro.pandapaint.im.support.ConversationStore;
import net.evretro.pandapaint.chat.conversation.ConversationListLoader;
import net.evretro.pandapaint.chat.listener.ConversationListener;
import net.evretro.pandapaint.im.sdk.listener.ConversationNotifier;
import net.evretro.pandapaint.im.sdk.listener.GroupSysMessageListener;
import net.evretro.pandapaint.database.ActivityStack;
import net.evretro.pandapaint.database.DeepLinkHandler;
import net.evretro.pandapaint.database.LogCacheManager;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.database.PushManager;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.ColorPaletteManager;
import net.evretro.pandapaint.common.Dictionary;
import net.evretro.pandapaint.common.RoundedCornersTransformation;
import net.evretro.pandapaint.im.model.BaseMessage;
import net.evretro.pandapaint.im.model.ConversationItem;
import net.evretro.pandapaint.im.model.CustomMessage;
import net.evretro.pandapaint.im.model.MessageFactory;
import net.evretro.pandapaint.im.ui.ConversationFragment;
import net.evretro.pandapaint.model.DrawIdeaAd;
import net.evretro.pandapaint.model.GroupSysMessage;
import net.evretro.pandapaint.model.LoginUser;
import net.evretro.pandapaint.model.PushData;
import net.evretro.pandapaint.model.result.LoginResult;
import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.paint.model.PaintVariables;
import net.evretro.pandapaint.pandapaint.MineActivity;
import net.evretro.pandapaint.receiver.IMUserStatusChangeReciever;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.theme.event.UiModeEvent;
import net.evretro.pandapaint.utils.AliasMapManager;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.utils.FileAccessUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ImageUtils;
import net.evretro.pandapaint.utils.LoginHelper;
import net.evretro.pandapaint.utils.PrivacyPolicyDialog;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.UpdateChecker;
import net.evretro.pandapaint.view.AvatarTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks, ConversationFragment.EditModeListener, ConversationListener {

    public static HashMap<Integer,Integer> badgeCounts=new HashMap<>();
    public static int unreadFriendCount;
    public static int totalUnreadCount;
    public static int unreadOtherCount;
    public static int unreadConvCount;
    public static TIMUserStatusListener userStatusListener=new UserStatusListener();



    private IMUserStatusChangeReciever imStatusReceiver;
    private GroupSysMessage groupSysMessage;private static ConversationManager imSessionManager=ConversationManager.getInstance();
    HomeMenuPopup screenshotPopup;
    @BindView(R.id.imageView_pic)
    AppCompatImageView imageView_pic;

    @BindView(R.id.button_single_draw)
    FloatingActionButton button_single_draw;
    @BindView(R.id.button_multiple_draw)
    FloatingActionButton button_multiple_draw;
    @BindView(R.id.button_draft)
    FloatingActionButton button_draft;
    @BindView(R.id.button_login)
    FloatingActionButton button_login;
    @BindView(R.id.rootview)
    RelativeLayout rootview;
    @BindView(R.id.more_draw_idea_view)
    LinearLayout more_draw_idea_view;
    @BindView(R.id.tv_name)
    TextView tv_name;
    private boolean clickEnabled = true;
    private DrawIdeaAd drawIdeaAd;
    private UpdateChecker permissionHelper = new UpdateChecker();
    private long lastBackPressTime = 0;
    private boolean dictionaryReady = false;
    BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (StringDecoder.decode("").equals(intent.getAction()) || StringDecoder.decode("").equals(intent.getAction())) {
                FileHelper.prepareStorage(mActivity);
                EventBus.getDefault().post(new SDCardStateChangeEvent());
            }
        }
    };

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_main);
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(StringDecoder.decode(""));
        imStatusReceiver=new IMUserStatusChangeReciever();
        registerReceiver(imStatusReceiver, intentFilter);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void bindListener() {
        imageView_pic.setOnClickListener(this);
        button_single_draw.setOnClickListener(this);
        button_multiple_draw.setOnClickListener(this);
        button_draft.setOnClickListener(this);
        button_login.setOnClickListener(this);
        more_draw_idea_view.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ColorPaletteManager.getInstance().loadCards();
        Intent intent = getIntent();

        // 加载字典
        loadDictionary();

        TCAgent.onEvent(this, StringDecoder.decode(""));
        TCAgent.onEvent(this, StringDecoder.decode(""));
        if (!AppState.loginUser.hasLogin()) {
            button_login.setImageDrawable(this.getResources().getDrawable(R.mipmap.menu_no_login));
            tv_name.setText(StringDecoder.decode(""));
            setLoginButtonPadding(8);
        }
        else{
            // 以当前用户 id 设置推送别名
            resetUnreadCount();
            // 自动登录
            net.evretro.pandapaint.utils.LoginHelper.getInstance().login(new net.evretro.pandapaint.utils.LoginHelper.LoginCallback2() {
                @Override
                public void onLoginStart() {}

                @Override
                public void onLoginSuccess(LoginResult result) {
                    net.evretro.pandapaint.utils.AliasMapManager.getInstance().refreshAliases();
                    TCAgent.onLogin(AppState.loginUser.getId() + "", TDAccount.AccountType.REGISTERED, AppState.loginUser.getNick());
                }
                @Override
                public void onLoginFailed(String errorMsg) {}
            });

            handlePushIntent(intent);

        }


        if (DeepLinkHandler.hasDeepLinkPath(intent)) {
            DeepLinkHandler.handleUri(this, intent.getData());
        }

        registerLogoutReceiver();
        // 准备本地存储目录
        if (AppState.currentSelection == null) {
            FileHelper.prepareStorage(mActivity);
        }
        // 清理过期草稿
        deleteExpiredDrafts();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GroupSysMessageListener.getInstance().saveIfChanged();
    }


    @Override
    protected void initView() {
        groupSysMessage=GroupSysMessageListener.getInstance().groupSysMessage;
        checkPermissions();
        initImConfig();
        if (!PrivacyPolicyDialog.isPolicyAccepted()) {
            new PrivacyPolicyDialog(this).showPolicyDialog();
        }

        bindDateView(rootview);
        ThemeApplier.ThemeBuilder builder = new ThemeApplier.ThemeBuilder(this);
        builder.addViewTintById(R.id.rootview, R.attr.first_in_intro_bg_color);
        builder.addTextColorsByIds(R.attr.item_text_color, R.id.day, R.id.day);
        builder.addTextColorsByIds(R.attr.time_text_color, R.id.month, R.id.year, R.id.weekday);
        builder.addTextColorsByIds(R.attr.name_text_color, R.id.tv_more, R.id.tv_draw, R.id.tv_mutil_draw, R.id.tv_draft, R.id.tv_name);
        builder.addImageTintsByIds(R.attr.colorAccent, R.id.iv_right);
        mColorful = builder.build();
    }

    // ========================================================================
    // 业务方法
    // ========================================================================

    /**
     * 加载字典
     * 成功后刷新截屏弹窗，否则加载灵感广告
     */
    private void loadDictionary() {
        dictionaryReady = false;
        DictionaryLoader.getInstance().load(new ListenerHost.Listener() {
            @Override
            public void onSuccess(Object data) {
                dictionaryReady = true;
                if (Dictionary.DictionaryStore.get() != null) {
                    rootview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshPopup();
                        }
                    }, 50);
                } else {
                    loadDrawIdeaAd();
                }
            }
            @Override
            public void onError(String msg) {
                loadDrawIdeaAd();
            }
        });
    }

    private void exitApp() {
        ActivityStack.getInstance().onAppExit();
    }

    private void checkPermissions() {
        permissionHelper.checkUpdate(this);
    }

    /**
     * 清理存储卷上超过 1 天的草稿
     */
    private void deleteExpiredDrafts() {
        for (AndroidUtils.StorageInfo info : AndroidUtils.getStorageVolumes(this).getVolumes()) {
            if (StringDecoder.decode("").equals(info.state)) {
                if (!FileAccessUtils.isWriteAccessDenied(this, info.path)) {
                    List<DrawInfo> drafts = PaintLocalDao.getInstance().loadDrawInfos(0, true, true, info.label, null);
                    if (drafts != null) {
                        for (DrawInfo draft : drafts) {
                            if (draft != null) {
                                long modifyTime = draft.getExportDraftInfo().getModifyTime();
                                if (System.currentTimeMillis() - modifyTime > 24 * 3600 * 1000) {
                                    draft.deleteFolder();
                                    PaintLocalDao.getInstance().deleteFontById(draft.getExportDraftInfo().getFolderName());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 初始化 IM 配置（用户状态监听 + 群事件监听 + 会话监听）
     * 在 initView 中调用
     */
    private void initImConfig() {
        imSessionManager.open(this);
        TIMUserConfig config = new TIMUserConfig();
        config.disableAutoReport(true);
        config.setUserStatusListener(userStatusListener).setConnectionListener(null);
        config.setGroupEventListener(new GroupTipsListener());
        ConversationNotifier.getInstance().applyConfig(config);
        config = GroupSysMessageListener.getInstance().wrapUserConfig(config);
        TIMManager.getInstance().setUserConfig(config);
    }

    /**
     * 获取总未读消息数
     */
    public static int getUnreadMessageCount() {
        ArrayList<String> notReceiveIds = ConversationStore.getInstance().getNotReceiveConvIds(AppState.loginUser.getId());
        int unreadNum = 0;
        for (BaseMessage item : ConversationManager.messages) {
            if (!notReceiveIds.contains(item.getConversationId())) {
                unreadNum += item.getSortTime();
            }
        }
        return unreadNum;
    }

    /**
     * 以当前用户 id 设置推送别名
     */
    private void resetUnreadCount() {
        PushManager.getInstance().setAlias(AppState.loginUser.getId());
    }

    // ========================================================================
    // 推送处理
    // ========================================================================

    /**
     * 处理推送 Intent
     */
    private void handlePushIntent(Intent intent) {
        if (!intent.hasExtra(StringDecoder.decode(""))) {
            return;
        }
        PushData pushData = intent.getParcelableExtra(StringDecoder.decode(""));
        if (pushData == null) {
            return;
        }
        pushData.getType();
    }

    // ========================================================================
    // IM 登录
    // ========================================================================

    /**
     * IM 登录回调
     */
    ListenerHost.Listener imLoginCallback = new ListenerHost.Listener() {
        @Override
        public void onSuccess(Object data) {
            IMManager.getInstance().login(new IMManager.LoginCallback() {
                @Override
                public void onLoginStart() {}

                @Override
                public void onLoginSuccess() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new LevelHolder(3));
                        }
                    }, 100L);
                }

                @Override
                public void onLoginFailed(String errorMsg) {}
            });

        }
        @Override
        public void onError(String msg) {
            if (!IMManager.getInstance().isLoggedIn()) {
                EventBus.getDefault().post(new OptionItem(false, null, 0));
            }
        }
    };



    private boolean imLoginInProgress = false;
    Handler handler = new Handler();

    public static class UserStatusListener implements TIMUserStatusListener{
        @Override
        public void onForceOffline() {
            Intent intent=new Intent(StringDecoder.decode(""));
            intent.putExtra(StringDecoder.decode(""),1);
            DrawApplication.getInstance().sendBroadcast(intent);
        }

        @Override
        public void onUserSigExpired() {
            Intent intent=new Intent(StringDecoder.decode(""));
            intent.putExtra(StringDecoder.decode(""),2);
            DrawApplication.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * 加载用户头像
     */
    private void loadUserAvatar() {
        RequestOptions options = new RequestOptions().placeholder(R.drawable.small_default_head).error(R.drawable.small_default_head).transform(new AvatarTransformation());
        try {
            GlideUtil.getGlideFromActivity(mActivity).load(AppState.loginUser.getAvatar()).apply(options).into(button_login);
            tv_name.setText(StringDecoder.decode(""));
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
        setLoginButtonPadding(8);
    }

    /**
     * 设置登录按钮内边距
     */
    private void setLoginButtonPadding(int dp) {
        int padding = DensityUtils2.dpToPx(dp);
        if (!isDestroyed() && !isFinishing() && button_login != null) {
            button_login.setPadding(padding, padding, padding, padding);
        }
    }

    /**
     * 刷新截屏弹窗背景
     */
    private void refreshPopup() {
        if (screenshotPopup != null && screenshotPopup.isShowing()) {
            screenshotPopup.dismiss();
            screenshotPopup = null;
        }
        if (!isFinishing()) {
            showScreenshotPopup(getWindow().getDecorView(), captureViewBitmap(getWindow().getDecorView()));
        }
    }

    /**
     * 绑定日期视图数据
     */
    private void bindDateView(View rootView) {
        TextView dayText = rootView.findViewById(R.id.day);
        TextView monthText = rootView.findViewById(R.id.month);
        TextView yearText = rootView.findViewById(R.id.year);
        TextView weekdayText = rootView.findViewById(R.id.weekday);

        Calendar calendar = Calendar.getInstance();
        String year = "" + calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        String day = "" + calendar.get(Calendar.DAY_OF_MONTH);
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        dayText.setText(day);
        monthText.setText(getResources().getStringArray(R.array.month_en)[month]);
        yearText.setText(year);
        weekdayText.setText(getResources().getStringArray(R.array.week_cn)[week]);
    }

    /**
     * 加载灵感广告图片
     * 从字典中获取广告配置，加载图片到主页展示区域
     */
    private void loadDrawIdeaAd() {
        drawIdeaAd = Dictionary.DictionaryStore.getDrawIdeaAd();
        if (drawIdeaAd == null || drawIdeaAd.isShowMore()) {
            more_draw_idea_view.setVisibility(View.VISIBLE);
        } else {
            more_draw_idea_view.setVisibility(View.GONE);
        }
        try {
            String imgUrl = "";
            if (drawIdeaAd != null) {
                imgUrl = drawIdeaAd.getImageUrl();
            }
            RequestOptions options = new RequestOptions().placeholder(R.mipmap.menu_img).error(R.mipmap.menu_img);
            int padding = AndroidUtils.dpToPx(24.0F);
            final int displayWidth = AppState.canvasWidth - padding * 2;
            GlideUtil.getGlideFromActivity(mActivity)
                    .asBitmap()
                    .load(imgUrl)
                    .apply(options)
                    .transform(new RoundedCornersTransformation(13))
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            imageView_pic.setImageBitmap(resource);
                            imageView_pic.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView_pic.getLayoutParams();
                            params.setMargins(padding, AndroidUtils.dpToPx(20.0F), padding, 0);
                            params.width = displayWidth;
                            params.height = (int) (resource.getHeight() * (displayWidth * 1.0f / resource.getWidth()));
                            imageView_pic.setLayoutParams(params);
                        }
                    });
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
    }

    // ========================================================================
    // 权限回调 - EasyPermissions
    // ========================================================================

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        permissionHelper.requestInstallPermission(requestCode, perms, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        permissionHelper.onPermissionsResult(requestCode, perms, this);
    }

    // ========================================================================
    // IM 会话监听回调
    // ========================================================================

    /**
     * IM 回调：获取全量会话列表
     */
    @Override
    public void onConversationList(List<TIMConversation> list) {
        ConversationManager.messages.size();

        ConversationManager.messages.clear();
        for (TIMConversation item : list) {
            switch (item.getType()) {
                case C2C:
                    ConversationManager.messages.add(new ConversationItem(item));
                    break;
                case Group:
                    String groupId = item.getPeer();
                    ProfileManager.getInstance().fetchGroupInfo(groupId, new ProfileManager.GroupInfoCallback() {
                        @Override
                        public void onGroupInfoLoaded(TIMGroupDetailInfo groupInfo, int errorCode, String errorMsg) {
                            if (groupInfo != null) {
                                String type = groupInfo.getGroupType();
                                if (GroupManager.Keys.label.equals(type)) {
                                    ConversationManager.messages.add(new ConversationItem(item));
                                }
                            }
                        }
                    });
                    break;

            }
        }
        ConversationManager.messages.size();
        EventBus.getDefault().post(new LevelHolder(4));
    }

    /**
     * 排序会话列表并延迟通知未读数
     */
    @Override
    public void onRefresh() {
        Collections.sort(ConversationManager.messages);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new TripleIntHolder(2, 0, getUnreadMessageCount()));
            }
        }, 500L);
        EventBus.getDefault().post(new LevelHolder(5));
    }

    /**
     * IM 新消息回调
     * 判断群类型后决定是否展示
     */
    @Override
    public void onNewMessage(TIMMessage msg, boolean isRead) {
        if (msg == null) {
            EventBus.getDefault().post(new LevelHolder(4));
            return;
        }
        TIMConversation conv = msg.getConversation();
        if (conv == null) {
            return;
        }

        if (conv.getType() == TIMConversationType.System) {
            return;
        }
        if (conv.getType() == TIMConversationType.Group) {
            String groupId = conv.getPeer();
            ProfileManager.getInstance().fetchGroupInfo(groupId, new ProfileManager.GroupInfoCallback() {
                @Override
                public void onGroupInfoLoaded(TIMGroupDetailInfo groupInfo, int errorCode, String errorMsg) {
                    if (groupInfo != null) {
                        String type = groupInfo.getGroupType();
                        if (GroupManager.Keys.label.equals(type)) {
                            addMessageToList(msg, isRead);
                        }
                    }
                }
            });
        } else {
            addMessageToList(msg, isRead);
        }
    }

    // ========================================================================
    // IM 消息处理
    // ========================================================================

    /**
     * 将新消息添加到消息列表
     */
    private void addMessageToList(TIMMessage msg, boolean isRead) {
        if (MessageFactory.createMessage(msg) instanceof CustomMessage) {
            return;
        }
        ConversationItem existing = new ConversationItem(msg.getConversation());
        for (Iterator<BaseMessage> iter = ConversationManager.messages.iterator(); iter.hasNext(); ) {
            BaseMessage prev = iter.next();
            if (existing.equals(prev)) {
                existing = (ConversationItem) prev;
                iter.remove();
                break;
            }
        }
        existing.setMessage(MessageFactory.createMessage(msg));
        ConversationManager.messages.add(existing);
        String peer = msg.getConversation().getPeer();
        if (TIMFriendshipManager.getInstance().queryUserProfile(peer) == null) {
            imSessionManager.session.loadFriendProfile(peer);
        }

        if (isRead) {
            onRefresh();
        }
    }

    // ========================================================================
    // 截屏弹窗管理
    // ========================================================================

    /**
     * 显示首页截屏背景弹窗
     */
    private void showScreenshotPopup(View anchor, Bitmap bgBitmap) {
        screenshotPopup = new HomeMenuPopup(this);
        screenshotPopup.show(anchor, bgBitmap, AppState.canvasWidth, AppState.canvasHeight);
    }

    // ========================================================================
    // 广播接收器注册
    // ========================================================================

    /**
     * 注册登出广播接收器
     */
    private void registerLogoutReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(StringDecoder.decode(""));
        filter.addAction(StringDecoder.decode(""));
        filter.addDataScheme(StringDecoder.decode(""));
        registerReceiver(logoutReceiver, filter);
    }

    // ========================================================================
    // 登录 IM（不重复）
    // ========================================================================

    /**
     * 登录 IM（不重复）
     *
     * @param restart 为 true 时，若登录已在进行中则跳过
     */
    private void loginIm(boolean restart) {
        if (IMManager.getInstance().isLoggedIn()) {
            return;
        }
        if (restart && imLoginInProgress) {
            return;
        }
        imLoginInProgress = true;
        EventBus.getDefault().post(new LevelHolder(6));
        if (Dictionary.DictionaryStore.needsLoad()) {
            DictionaryLoader.getInstance().load(imLoginCallback);
        } else {
            imLoginCallback.onSuccess(null);
        }
    }

    public static class GroupTipsListener implements TIMGroupEventListener {
        @Override
        public void onGroupTipsEvent(TIMGroupTipsElem tipsElem) {
            EventBus.getDefault().post(new GroupTipsHolder(tipsElem));
        }
    }

    // ========================================================================
    // 工具方法
    // ========================================================================

    /**
     * 截取 View 为 Bitmap，并进行模糊处理
     */
    public Bitmap captureViewBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap cache = view.getDrawingCache();
        Bitmap result;
        if (cache != null) {
            result = ImageUtils.blurBitmap(10, cache, cache.getWidth(), cache.getHeight());
        } else {
            result = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawColor(Color.WHITE);
        }
        view.setDrawingCacheEnabled(false);
        return result;
    }

    // ========================================================================
    // 生命周期方法
    // ========================================================================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            loadUserAvatar();
        }
        permissionHelper.onActivityResult(requestCode, resultCode, data, this);
        FileAccessUtils.handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.button_single_draw && v.getId() != R.id.button_draft && !AppState.loginUser.hasLogin()) {
            LoginGuard.redirectToLogin(this);
            return;
        }
        switch (v.getId()) {
            case R.id.button_single_draw:
                PaintVariables vars = new PaintVariables();
                vars.setLoadMode(1).setFixDraft(false).setActiveId(-1).setActiveName("");
                PaintActivity.startPaintActivity(mActivity, null, vars);
                TCAgent.onEvent(mActivity, StringDecoder.decode(""));
                break;
            case R.id.button_multiple_draw:
                Intent mpIntent = new Intent(mActivity, MPRoomListActivity.class);
                mActivity.startActivity(mpIntent);
                TCAgent.onEvent(mActivity, StringDecoder.decode(""));
                break;
            case R.id.button_draft:
                DraftActivity.start(mActivity);
                TCAgent.onEvent(mActivity, StringDecoder.decode(""));
                break;
            case R.id.button_login:
                MineActivity.start(mActivity);
                break;
            case R.id.imageView_pic:
                if (drawIdeaAd == null) return;
                if (!clickEnabled) {
                    return;
                }
                DrawIdeaAd currentAd = Dictionary.DictionaryStore.getDrawIdeaAd();
                if (currentAd == null || TextUtils.isEmpty(currentAd.getOpenUrl())) {
                    return;
                }
                clickEnabled = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickEnabled = true;
                    }
                }, 500L);
                if (currentAd.getType() == 1) {
                    try {
                        Uri uri = Uri.parse(currentAd.getOpenUrl());
                        DeepLinkHandler.handleUri(mActivity, uri);
                    } catch (Exception e) {
                        return;
                    }
                } else {
                    ToastHelper.showToast(StringDecoder.decode(""));
                }
                break;
            case R.id.more_draw_idea_view:
                DrawIdeaActivity.start(mActivity);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imSessionManager.close();
        unregisterReceiver(imStatusReceiver);
        EventBus.getDefault().unregister(this);
        unregisterReceiver(logoutReceiver);
        if (screenshotPopup != null) {
            screenshotPopup.dismiss();
            screenshotPopup = null;
        }
    }

    // ========================================================================
    // IM 会话事件监听（EventBus）
    // ========================================================================

    /**
     * IM 会话事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImCoversationEvent(LevelHolder event) {
        switch (event.level) {
            case 3:
                imSessionManager.isClosed = true;
                imSessionManager.session.loadConversations(new ConversationListLoader.LoadCallback() {
                    @Override
                    public void onComplete() {
                        imSessionManager.isClosed = false;
                        EventBus.getDefault().post(new TripleIntHolder(2, 0, getUnreadMessageCount()));
                        EventBus.getDefault().post(new LevelHolder(2));
                    }
                });
                break;
            case 1:
                loginIm(false);
                break;
            case 8:
                EventBus.getDefault().post(new TripleIntHolder(2, 0, getUnreadMessageCount()));
                break;
            case 7:
                loginIm(true);

                break;
        }
    }

    // ========================================================================
    // IM 登录结果事件监听（EventBus）
    // ========================================================================

    /**
     * 登录结果通知，失败时提示错误码与错误信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImLoginEvent(OptionItem event) {
        if (!event.enabled && event.priority != 6208) {
            boolean hasCode = event.priority != 0;
            ToastHelper.showTypedToast(ResourceHelper.getString(R.string.im_login_fail)
                    + (hasCode ? String.valueOf(event.priority) : "")
                    + (!TextUtils.isEmpty(event.label) ? event.label : ""), ToastHelper.ToastType.ERROR);
        }
    }

    // ========================================================================
    // 未读消息数事件监听（EventBus）
    // ========================================================================

    /**
     * 未读消息数通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImUnreadMsgEvent(TripleIntHolder event) {
        if (event.first == 4) {
            totalUnreadCount = event.fourth;
        } else {
            switch (event.first) {
                case 1:
                    unreadConvCount = event.second;
                    break;
                case 2:
                    unreadFriendCount = event.third;
                    break;
                case 3:
                    if (!IMManager.getInstance().isLoggedIn()) {
                        unreadFriendCount = event.third;
                    }
                    unreadConvCount = event.second;
                    break;
            }
            if (!IMManager.getInstance().isLoggedIn()) {
                unreadFriendCount = 0;
            }
            totalUnreadCount = unreadFriendCount + unreadConvCount;
        }
        if (groupSysMessage != null) {
            totalUnreadCount += groupSysMessage.getUnreadCount();
        }
        CodeHolder badgeEvent = new CodeHolder(totalUnreadCount);
        EventBus.getDefault().post(badgeEvent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime > 2000) {
                lastBackPressTime = currentTime;
                ToastHelper.showTypedToast(StringDecoder.decode(""), ToastHelper.ToastType.WARNING);
                return true;
            }
            exitApp();
        }
        return super.onKeyDown(keyCode, event);
    }

    // ========================================================================
    // 用户登录事件监听（EventBus）
    // ========================================================================

    /**
     * 用户登录事件通知
     * 登录时加载字典（若未就绪）与头像
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginUser priority) {
        if (priority == null) {
            return;
        }
        if (priority.getId() > 0) {
            if (!dictionaryReady) {
                loadDictionary();
            }
            loadUserAvatar();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlePushIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onLoadFinish() {
        EventBus.getDefault().post(new LevelHolder(5));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (screenshotPopup != null && screenshotPopup.isShowing()) {
            screenshotPopup.refreshLoginState();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra(StringDecoder.decode(""), false)) {
            intent.removeExtra(StringDecoder.decode(""));
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivityForResult(loginIntent, 100);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogCacheManager.getInstance().savePendingModels();
    }

    @Override
    public void onUiModeChange(UiModeEvent event) {
        super.onUiModeChange(event);
        addOrDeleteMaskIfNeed();
    }

    /**
     * 用户登录状态变更事件
     * rank 为 -1 时重置头像，否则加载头像
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLoginStateChanged(RankHolder event) {
        if (event.rank == -1) {
            button_login.setImageDrawable(this.getResources().getDrawable(R.mipmap.menu_no_login));
            tv_name.setText(StringDecoder.decode(""));
            setLoginButtonPadding(0);
        } else {
            loadUserAvatar();
        }
    }

    @Override
    protected void onWinSizeChanged() {
        super.onWinSizeChanged();
        if (screenshotPopup != null && screenshotPopup.isShowing()) {
            refreshPopup();
        }
    }

    @Override
    public void onEditModeChanged(boolean editMode) {
    }

    @Override
    protected void onWinWidthChanged() {
        super.onWinWidthChanged();
    }

}

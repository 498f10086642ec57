/*
 * Shows one artwork's detail screen. The launch Intent supplies a work id or a parcelled Work; a
 * parcelled Work is bound at once and then fetched fresh. refreshWorkInfo binds the picture,
 * video, text, tags, albums, counts, author and recommendation state. Ids above a fixed threshold
 * mark legacy works, whose ViewStub layout replaces many view fields and the bottom bar. Most
 * buttons only show the not-open-yet toast; legacy works can share through a poster image and a
 * server-driven menu. EventBus events update comments, likes, edits and follows, while a secure
 * overlay window, watch-time log and video player follow the activity lifecycle.
 */
package net.evretro.pandapaint.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.appbar.AppBarLayout;
import com.kk.taurus.playerbase.entity.DataSource;
import com.tendcloud.tenddata.TCAgent;
import com.zzhoujay.richtext.callback.OnUrlClickListener;
import com.zzhoujay.richtext.RichText;
import com.zzhoujay.richtext.RichTextConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.event.CommentPosition;
import net.evretro.pandapaint.event.CommentTextTag;
import net.evretro.pandapaint.event.CountFlag;
import net.evretro.pandapaint.event.IdeaItem;
import net.evretro.pandapaint.event.IntList;
import net.evretro.pandapaint.event.PositionSelection;
import net.evretro.pandapaint.event.RangeHolder;
import net.evretro.pandapaint.event.StubTwelve;
import net.evretro.pandapaint.fans.LikeToggler;
import net.evretro.pandapaint.fans.LoginGuard;
import net.evretro.pandapaint.fans.PublishLauncher;
import net.evretro.pandapaint.fans.WorkActions;
import net.evretro.pandapaint.database.ActivityStack;
import net.evretro.pandapaint.database.LogCacheManager;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.api.WorkApiService;
import net.evretro.pandapaint.adapters.CooperAdapter;
import net.evretro.pandapaint.adapters.WorkDetailPagerAdapter;
import net.evretro.pandapaint.album.model.PaintAlbum;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.Dictionary;
import net.evretro.pandapaint.common.RoundedCornersTransformation;
import net.evretro.pandapaint.common.StringConstants;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.fragments.WorkDetail_Com_Fragment;
import net.evretro.pandapaint.model.Comment;
import net.evretro.pandapaint.model.LogModel;
import net.evretro.pandapaint.model.PaintVer;
import net.evretro.pandapaint.model.TagVo;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.ShareDetailResult;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.user.TeaUser;
import net.evretro.pandapaint.model.result.work.Picture;
import net.evretro.pandapaint.model.result.work.Recommend;
import net.evretro.pandapaint.model.result.work.TextWorkPic;
import net.evretro.pandapaint.model.result.work.Work;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.work.SendToFansParam;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.theme.UiMode;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.DateTimeUtils;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.utils.DialogUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ImageUtils;
import net.evretro.pandapaint.utils.MediaImageLoader;
import net.evretro.pandapaint.utils.NumberFormatUtils;
import net.evretro.pandapaint.utils.PermissionUtils;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.TextLimitWatcher;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.UpdateChecker;
import net.evretro.pandapaint.utils.UpgradePrompts;
import net.evretro.pandapaint.utils.VipUtils;
import net.evretro.pandapaint.view.AtTextView;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.CommentPopUpWindow;
import net.evretro.pandapaint.view.DrawIdeaView;
import net.evretro.pandapaint.view.MaskImageView;
import net.evretro.pandapaint.view.RiskWarn;
import net.evretro.pandapaint.view.SharePoster;
import net.evretro.pandapaint.view.TopicsView;
import net.evretro.pandapaint.view.WaterMarkViewTiny;
import net.evretro.pandapaint.view.decoration.TeaWorkPlayerItemDecoration;
import net.evretro.pandapaint.view.emptyview.NO_DATA_TYPE;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import videoplayer.helper.core.player.assist.PlayerActionCallback;
import videoplayer.helper.core.player.assist.VideoPlayerAssist;

/**
 * 作品详情
 */
public class WorkDetailActivity extends BaseActivity implements NetCallback<ResultBase>, View.OnClickListener, EasyPermissions.PermissionCallbacks {

    //region START 常量

    static {
        StringDecoder.decode("");
    }

    /**
     * 作品id
     */
    public static final String EXTRA_WORK_ID = StringDecoder.decode("");

    /**
     * 分享信息密钥
     */
    public static final String EXTRA_SHARE_KEY = StringDecoder.decode("");

    /**
     * 分享Token
     */
    public static final String EXTRA_SHARE_TOKEN = StringDecoder.decode("");


    /**
     * 作品实体
     */
    public static final String EXTRA_WORK = StringDecoder.decode("");

    /**
     * 频道ID
     */
    public static final String EXTRA_TYPE_ID = StringDecoder.decode("");

    /**
     * 话题ID
     */
    public static final String EXTRA_FACTION_ID = StringDecoder.decode("");

    /**
     * 是否点击DrawIdea进入作品详情
     */
    public static final String EXTRA_FROM_DRAW_IDEA = StringDecoder.decode("");

    static {
        StringDecoder.decode("");
    }

    /**
     * Set from the launch Intent; bindIdeaAndTags passes it to DrawIdeaView together with the idea
     * id, or -1 when it is false.
     */
    private boolean fromDrawIdea;

    // 分享链接前缀
    private String shareUrlPrefix = StringConstants.ninthValue + StringDecoder.decode("");
    /**
     * Author avatar captured by the avatar Glide listener in refreshWorkInfo. shareWorkImage draws
     * it on the poster. onShareClick falls back to the default head resource while it is still
     * null, that is, when the avatar has not loaded or was not a BitmapDrawable.
     */
    private Bitmap headBitmap;
    /**
     * Bitmap of the main picture, stored when loadPicture's Glide target receives it. onShareClick
     * refuses to build a poster while it is null, so sharing a picture work only proceeds once the
     * image has loaded.
     */
    private Bitmap screenshot;

    //分享菜单
    private cn.sharesdk.onekeyshare.OnekeyShare shareMenu;
    //更新检查及权限结果处理
    private UpdateChecker authHelper = new UpdateChecker();

    // 区分频道ID
    private int typeId = 0;
    // 区分话题ID
    private int factionId = 0;

    //详情Fragment，默认一个
    private ArrayList<Fragment> fragments;
    /**
     * Set by loadWork when the fetched work needs no secure overlay: no work, a noScreenshot flag
     * of 0, or the viewer's own work. onRestart then removes the window. addTempWindow resets it
     * to false.
     */
    private boolean needRefresh = false;

    /**
     * Small overlay view that addTempWindow adds to the WindowManager; removeTempWindow takes it
     * off again, and onDestroy calls that so the window does not outlive the activity.
     */
    private View tempWindowView;
    /**
     * Created lazily for the first work that has a video path and reused by later refreshes.
     * onPause and onResume pause and resume it, and onDestroy stops and destroys it.
     */
    private VideoPlayerAssist videoPlayer;
    /**
     * Updated in onConfigurationChanged from the new orientation, but only while a player and both
     * video containers exist. updateOrientation and onBackPressed read it to request the opposite
     * orientation.
     */
    private boolean landscape;

    //作品详情
    private Work work;
    //作品ID
    private int workId;

    //分享标识
    private String shareKey;
    /**
     * Read from the launch Intent; refreshWorkInfo hides the work content when this token differs
     * from the decoded constant and the work status is 5.
     */
    private String shareToken;
    /**
     * Works whose id is strictly greater than this value are treated as legacy in initData; for
     * example, id 63226001 is legacy and 63226000 is not.
     */
    private static int MAX_LEGACY_WORK_ID = 63226000;

    /**
     * When true, the ViewStub layout replaces the main work views, no comment page is created,
     * tags and albums are hidden, and the alternative bottom bar is shown. initData decides it
     * from workId alone.
     */
    private boolean isLegacyWork = false;

    private CommentPopUpWindow mCommentPopupwindow;

    /**
     * Filled from the main picture in loadPicture; refreshWorkInfo starts the player only when it
     * is non-empty.
     */
    private String videoPath = null;

    //回复评论对象
    private Comment comment;

    /**
     * NetPresenter built in initData with this activity as the callback. Form requests such as
     * SendToFansParam report back through onSuccess2 and onError2, and onDestroy destroys it.
     */
    private NetContract.Presenter presenter;

    //评论置顶操作
    private static final int TOP_UP = 1;
    private static final int TOP_DOWN = 2;

    /**
     * Chooses the branch onSuccess2 takes after a successful pin request (code 103005): TOP_UP
     * pins the stored comment and TOP_DOWN unpins it.
     */
    private int topOperation = TOP_UP;//置顶操作标识  (1置顶/2取消置顶)

    //region START - 布局控件开始

    // 主要布局
    // 所有内容布局
    private View rootView;
    //
    private View contentView;
    // 内容区域-推荐按钮容器
    private View workOptLayout;

    /**
     * Holds the comment pager and is hidden for legacy works. The work views below are looked up
     * in initView and bindViews; for legacy works bindOtherUserViews overwrites many of them, so
     * code that writes to these fields updates whichever layout is active.
     */
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private ViewPager viewPager;

//region START - 作品信息布局
    private View workInfoLayout;
    // 作品-插画想法
    private DrawIdeaView drawIdeaView;
    //专辑信息的布局
    private LinearLayout albumsLayout;
    //作品-标签
    private TopicsView tagsView;
    //作品-图片主图
    private MaskImageView picImage;
//作品-风险提示布局
    private RiskWarn riskWarn;
    //作品-视频区域容器
    private FrameLayout videoContainer;
    //作品-视频区域上级容器
    private FrameLayout videoContainerParent;
    //作品-视频黑色遮罩
    private View videoMask;
    //作品-视频横屏的播放容器
    private FrameLayout videoContainerLandscape;
    //长图的标识
    private ImageView longTypeIcon;
    // 作者-个人信息
    private MaskImageView userHead;
    private MaskImageView userIdent;
    private TextView userNickTv;
    //建立时间
    private TextView createTimeTv;

    //作品-关注按钮
    private Button btnFocusAuthor;
    //作品-截图的上层容器
    private View picParent;
    //作品-无作品布局的区域
    private View noWorkLayout;
    //作品-水印View
    private WaterMarkViewTiny watermarkView;
    //作品-回放播放按钮
    private View replayBtn;
    //作品-标题，作品名称
    private AtTextView workNameTv;
    private TextView workTitleTv;
    //作品-分组标签
    private View groupLayout;

    //作品-线条数量
    private TextView lineCountTv;
    /**
     * Caption next to the line count. refreshWorkInfo sets it to one of two decoded captions
     * depending on whether the picture is animated.
     */
    private TextView lineCountTv1;
    //作品-线条数量标识
    private ImageView lineCountIcon;
    //作品-作品热度
    private TextView heatTv;
    private View lineCountLayout;
    private View heatLayout;

    //作品-推荐按钮
    private Button recommendWorkBtn;
    private View recommendProgress;
    private View recommendErrorTv;// 推荐-加载失败
    private View dividerView;//分隔线
    /**
     * Full-area loading and error view, used only while no Work is bound yet. Its retry handler
     * calls loadWork again.
     */
    private NoDataAndErrorDataView noDataView;//作品页面中间的提示页面
//endregion

    // 作品-底部区域-
    private LinearLayout layoutBottom;
    // 作品-底部区域-点赞-容器
    private View praiseLayout;
    private TextView praiseCountTv; // 点赞数量
    //作品-底部区域-评论-容器
    private View commentLayout;

    private TextView commentCountTv;//评论数量
    private TextView sendCommentTv;//评论编辑的View
    //作品-底部区域-礼物
    private View giftLayout;
    private TextView giftCountTv;//礼物数量
    //作品-底部区域-关闭按钮，使用imageView实现
    private ImageView backBtn;
    //作品-底部区域-分享，使用imageView实现
    private ImageView shareBtn;

    //作品-底部区域-发表评论
    private View commentViewBtn;

    //作品-底部区域-横线
    private LinearLayout bottomLine;

    //作品-来自其他用户底部菜单
    private RelativeLayout layoutBottomOtherUser;
    private RelativeLayout replayBgOtherView;
    private Button replayBtnOtherUser;

    private RelativeLayout likeBgOtherUser;
    /**
     * Like label of the legacy bottom bar; updateLikeState keeps its selected state in step with
     * praiseCountTv.
     */
    private TextView likeTvOtherUser;


    /**
     * Inflated only for legacy works in initData. A ViewStub can be inflated once, and the
     * inflated view is handed to bindOtherUserViews.
     */
    private ViewStub work_info_for_other_user;

//endregion END - 作品信息布局


    /**
     * 绑定事件监听器
     */
    private void bindClicks() {

        // Every listener routes to onClick, which dispatches by view id. This must run after
        // initView and, for legacy works, after bindOtherUserViews, so that fields such as
        // picImage, replayBtn and recommendWorkBtn point at the views actually on screen; initData
        // therefore calls it last.
        shareBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        userHead.setOnClickListener(this);
        btnFocusAuthor.setOnClickListener(this);
        replayBtn.setOnClickListener(this);
        recommendWorkBtn.setOnClickListener(this);
        recommendErrorTv.setOnClickListener(this);
        picImage.setOnClickListener(this);
        heatLayout.setOnClickListener(this);
        commentViewBtn.setOnClickListener(this);
        replayBtnOtherUser.setOnClickListener(this);
        likeBgOtherUser.setOnClickListener(this);


        noDataView.setRetryHandler(new NoDataAndErrorDataView.RetryHandler() {
            @Override
            public void retry() {
                // Retries with the stored workId. The fetch only starts again if a previous
                // failure cleared the loading flag.
                loadWork(workId);
            }
        });

        drawIdeaView.setListner(new DrawIdeaView.DrawIdeaListener() {
            @Override
            public void onDrawIdeaClicked() {
                // The guard keeps a click that arrives while the activity is already closing from
                // calling finish again.
                if (!(isDestroyed() || isFinishing())) {
                    finish();
                }
            }
        });


    }

    /**
     * 作品标签中是否不含限制的标签
     *
     * @return
     */
    private boolean isTagAllowed() {
        // Returns false when any prohibited label from AndroidUtils.getSearchPaths occurs anywhere
        // in the raw tags string. Matching is by substring, so the tags "abc,def" are rejected by
        // a listed "de". Empty or null tags always pass. bindRecommend consults this only for the
        // owner's work when there is no valid recommend data.
        String labels = work.getTags();
        if (!TextUtils.isEmpty(labels)) {

            List<String> prohibitedLabels = AndroidUtils.getSearchPaths();
            for (String label : prohibitedLabels) {
                if (labels.contains(label)) {
                    return false;
                }
            }
        }


        return true;
    }

    /**
     * 拷贝到剪切板
     *
     * @param url
     */
    private void copyToClipboard(String url) {

        // The clipboard service is looked up by class through this Activity. The clip is plain
        // text with a decoded label, and a confirmation toast follows every copy.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(ClipboardManager.class);
        ClipData clip = ClipData.newPlainText(StringDecoder.decode(""), url);
        clipboard.setPrimaryClip(clip);

        ToastHelper.show(getString(R.string.copy_to_clipboard), ToastHelper.ToastType.INFO);
    }

    /**
     * 加载作品
     *
     * @param workId 作品Id
     */
    private void loadWork(int workId) {

        // loading is set here and cleared only in onFailure. While a request is in flight, and
        // after any successful fetch, further calls return at once; retry from the error views
        // works because a failure clears the flag.
        if (loading) {
            return;
        }

        loading = true;
        // A missing Work means this is the first load, so all content hides behind the loading
        // view. When a Work is already shown, for example one parcelled in the Intent, only the
        // recommend area shows progress and the rest stays visible.
        final boolean showNoData = work == null;

        if (showNoData) {
            contentView.setVisibility(View.GONE);
            recommendProgress.setVisibility(View.GONE);
            recommendErrorTv.setVisibility(View.GONE);

            noDataView.setVisibility(View.VISIBLE);
            noDataView.showType(NO_DATA_TYPE.LOADING);
        } else {
            dividerView.setVisibility(View.VISIBLE);
            recommendProgress.setVisibility(View.VISIBLE);
            recommendWorkBtn.setVisibility(View.INVISIBLE);
            recommendErrorTv.setVisibility(View.GONE);
        }

        WorkActions.fetchWork(workId, shareKey, new WorkActions.WorkDataCallback<Work>() {
            @Override
            public void onSuccess(Work data) {

                work = data;

                // The secure overlay is hidden when screenshots need no protection: no work, a
                // noScreenshot flag of 0, or the viewer's own work. needRefresh lets onRestart
                // remove the window later.
                if ((work == null || work.getNoScreenshot() == 0 || work.getUserId() == AppState.loginUser.getId())
                        && tempWindowView != null) {
                    tempWindowView.setVisibility(View.GONE);
                    //防止重复添加和移除 作为标志位
                    needRefresh = true;
                }

                // Visits to target type 2 works are logged. A log item keyed by viewer id and work
                // id is created with zero watch time, and onPause adds elapsed seconds to it while
                // isTrackingWatch is set.
                if (work != null && work.getTargetType() == 2) {    // 记录阅读时长与画笔数量
                    isTrackingWatch = true;
                    watchStartTime = System.currentTimeMillis();

                    // A null result means this is the first visit; an existing item is kept so
                    // that its accumulated watch time is not reset.
                    if (LogCacheManager.getInstance().findItem(AppState.loginUser.getId(), work.getId()) == null) {
                        LogModel.LogItem logItem = new LogModel.LogItem();
                        logItem.setFactionId(factionId);
                        logItem.setOccurTime(DateTimeUtils.formatDateTime(System.currentTimeMillis()));
                        logItem.setTypeId(typeId);
                        logItem.setUserId(work.getUserId());
                        logItem.setWatchTime(0);
                        logItem.setWorkId(work.getId());
                        if (work.getPic() != null)
                            logItem.setPaintCount(work.getPic().getTotalLineCount());
                        LogCacheManager.getInstance().addItem(AppState.loginUser.getId(), logItem);
                    }
                }
                recommendProgress.setVisibility(View.GONE);
                recommendWorkBtn.setVisibility(View.VISIBLE);
                // Both branches bind the work; the first-load branch also swaps the loading view
                // for the content.
                if (showNoData) {
                    noDataView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    bindWork(work);
                } else {
                    bindWork(work);
                }


            }

            @Override
            public void onFailure(String message) {
                // When a Work was already shown, a failure only reveals recommendErrorTv for a
                // retry. On a first load with a server message, the message is toasted and the
                // screen closes. Without a message, a decoded toast appears and the error state
                // with retry stays.
                recommendProgress.setVisibility(View.GONE);
                recommendErrorTv.setVisibility(View.VISIBLE);
                loading = false;
                if (showNoData) {
                    if (!TextUtils.isEmpty(message)) {
                        ToastHelper.show(message, ToastHelper.ToastType.ERROR);

                        finish();
                    } else {
                        ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                        noDataView.showType(NO_DATA_TYPE.ERROR);
                    }
                }
            }
        });

    }//loadWork


    /**
     * For a BitmapDrawable resource this returns that drawable's own bitmap. Any other drawable,
     * such as a vector or shape, is drawn once into a new ARGB_8888 bitmap at its intrinsic size.
     * The share menu uses it for every custom icon.
     */
    public static Bitmap drawableToBitmap(Context context, @DrawableRes int resId) {

        Drawable drawable = ContextCompat.getDrawable(context, resId);

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * 获取分享信息
     */
    private void requestShareInfo() {

        // Shows the blocking loading dialog, then asks the primary API for this work's share
        // details for the logged-in user. Status 1 opens the share menu. Any other status, a null
        // body or a network failure shows the error tip, with the server message appended after a
        // decoded separator when there is one. The dialog is dismissed on every path.
        showBaseLoadingDialog();

        final String errorTip = ResourceHelper.getString(R.string.get_share_info_fail);

        RetrofitManager.getInstance().createPrimaryService(WorkApiService.class).getShareDetail(work.getId(), AppState.loginUser.getId()).enqueue(new Callback<ShareDetailResult>() {
            @Override
            public void onFailure(Call<ShareDetailResult> call, Throwable t) {
                dismissBaseLoadingDialog();
                ToastHelper.show(errorTip, ToastHelper.ToastType.ERROR);
            }

            @Override
            public void onResponse(Call<ShareDetailResult> call, Response<ShareDetailResult> response) {
                ShareDetailResult result = response.body();
                if (result != null && result.getStatus() == 1) {
                    showShareDialog(result.getData());
                } else {
                    String errMessage = result != null && result.getMsg() != null ? result.getMsg() : null;
                    ToastHelper.show(TextUtils.isEmpty(errMessage)
                            ? errorTip
                            : errorTip + StringDecoder.decode("") + errMessage, ToastHelper.ToastType.ERROR);
                }
                dismissBaseLoadingDialog();
            }
        });
    }


    /**
     * 生成作品分享图片并保存
     */
    private void shareWorkImage() {
        // Requires screenshot and headBitmap to be non-null, which onShareClick ensures. The
        // poster is drawn at the screenshot's size with the link, author, tags, text and
        // watermark, then written to the share image path that showShareDialog later hands to the
        // share menu.
        final int width = screenshot.getWidth();
        final int height = screenshot.getHeight();

        //分享截图
        SharePoster.Drawer drawer = new SharePoster.Drawer(screenshot, width, height, true, true);

        // The link is the prefix followed by the numeric id, e.g. prefix + 1234; the copy-link
        // menu entry builds the same string.
        drawer.setLink(shareUrlPrefix + work.getId());
        drawer.setAuthor(headBitmap, work.getUser().getRealName());
        drawer.setTagsAndContent(work.getTags(), workNameTv.getText().toString());
        drawer.setWatermark(work.getUser().getRealName());
        drawer.draw();

        FileHelper.saveBitmap(FileHelper.getShareImagePath(), drawer.getBitmap(), true, 72, 95);
    }

    /**
     * 回退到主界面
     */
    private void goBackToMain() {
        // finish() alone is used when another screen remains to return to; otherwise MainActivity
        // is started with CLEAR_TOP. For 1 activity, Main starts. For 2 with MainActivity at the
        // bottom, the screen finishes. For 2 with any other bottom activity, Main starts. For 3 or
        // more, the screen finishes.
        int activityCount = ActivityStack.getInstance().activityStack.size();
        if (activityCount > 1 && !(activityCount == 2
                && !(ActivityStack.getInstance().activityStack.firstElement() instanceof MainActivity))) {
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 使用作品内容
     */
    private void bindWork(Work work) {
        // Nothing is bound once the activity is finishing, for example when a fetch completes
        // after the user has left.
        if (isFinishing()) {
            return;
        }

        if (work != null) {
            //自己的作品且不是其他平台作品时，绑定评论页
            if (fragments == null
                    && AppState.loginUser.getId() == work.getUserId()
                    && !isLegacyWork) {
                // The comment page is created once, since fragments stays non-null afterwards, and
                // only for the viewer's own non-legacy work. commentEvent, onSuccess2 and
                // updateCommentCount read fragments.get(0) and rely on it being this
                // WorkDetail_Com_Fragment.
                fragments = new ArrayList<>();
                WorkDetail_Com_Fragment commentFragment = WorkDetail_Com_Fragment.newInstance(work.getId(), work.getUserId(), true);
                fragments.add(commentFragment);
                WorkDetailPagerAdapter adapter = new WorkDetailPagerAdapter(getSupportFragmentManager(), fragments);
                viewPager.setAdapter(adapter);
                viewPager.setOffscreenPageLimit(2);
            }


            //显示风险提示
            if (!TextUtils.isEmpty(this.work.getTips())) {
                // The tips are read from the field this.work rather than the parameter; both
                // callers pass the field, so they are the same object. Display type 101 is handed
                // straight to RiskWarn.
                riskWarn.setDisplayType(101);
                riskWarn.setRiskText(this.work.getTips());
                riskWarn.setVisibility(View.VISIBLE);
            }

            //刷新作品详情
            refreshWorkInfo(false);

        }
    }

    /**
     * 绑定其他平台作品的布局控件
     */
    private void bindOtherUserViews(View view) {
        // Re-points the view fields at the legacy layout's views so that refreshWorkInfo,
        // loadPicture and the click handlers act on them. Only workInfoLayout is searched inside
        // the inflated view; the rest are found through the activity's whole hierarchy, which now
        // contains it. Fields not set here, such as tagsView, albumsLayout, layoutBottom and
        // videoContainerLandscape, keep the main layout's views.
        workInfoLayout = view.findViewById(R.id.layout_work_info2);
        drawIdeaView = (DrawIdeaView) findViewById(R.id.drawIdeaView2);
        picImage = (MaskImageView) findViewById(R.id.imageView_pic2);
        riskWarn = (RiskWarn) findViewById(R.id.risk_warn2);
        videoContainer = (FrameLayout) findViewById(R.id.flVideoContainer2);
        videoContainerParent = (FrameLayout) findViewById(R.id.flVideoContainer_parent2);
        videoMask = findViewById(R.id.flVideoMask2);
        // When the theme's show_mask attribute is 1, the mask becomes black with an alpha of 255
        // minus AppState.defaultSize. The shift moves that value into the top byte, and the mask
        // keeps only that byte: a value of 55 gives 200 << 24, i.e. 0xC8000000.
        if (ThemeUtils.resolveAttrFromContext(this, R.attr.show_mask).data == 1) {
            videoMask.setBackgroundColor((255 - AppState.defaultSize) << 24 & ~0xFFFFFF);
        }
        longTypeIcon = (ImageView) findViewById(R.id.longTypeIcon2);
        picParent = findViewById(R.id.pic_parent2);
        noWorkLayout = findViewById(R.id.no_work_layout);
        watermarkView = (WaterMarkViewTiny) findViewById(R.id.watermarktiny2);
        replayBtn = findViewById(R.id.imageView_replay2);
        createTimeTv = (TextView) findViewById(R.id.create_time_tv2);
        workNameTv = (AtTextView) findViewById(R.id.textView_work_name2);
        workNameTv.setClickParent(false);
        workTitleTv = (TextView) findViewById(R.id.textView_work_title2);
        lineCountTv = (TextView) findViewById(R.id.line_count_tv2);
        lineCountTv1 = (TextView) findViewById(R.id.line_count_tv12);
        lineCountIcon = (ImageView) findViewById(R.id.line_count_icon2);
        heatTv = (TextView) findViewById(R.id.heat_tv2);
        heatLayout = findViewById(R.id.heat_layout2);
        lineCountLayout = findViewById(R.id.line_count_layout2);
        workOptLayout = findViewById(R.id.workOptLayout2);
        recommendProgress = findViewById(R.id.recommendStatePb2);
        recommendErrorTv = findViewById(R.id.recommendLoadErrorTv2);
        dividerView = findViewById(R.id.view_divider2);
        recommendWorkBtn = findViewById(R.id.recommendWork2);
        groupLayout = findViewById(R.id.layout_group2);
        layoutBottomOtherUser = findViewById(R.id.layout_bottom_other_user2);
        replayBgOtherView = (RelativeLayout) findViewById(R.id.replay_bg_other_view2);
        likeBgOtherUser = findViewById(R.id.like_bg_other_user2);
        likeTvOtherUser = (TextView) findViewById(R.id.tv_like_other_user2);
        replayBtnOtherUser = findViewById(R.id.iv_replay_other_user2);
        // The fill colour for the two legacy buttons is parsed from a decoded colour string, with
        // a second decoded colour in night mode; both backgrounds get a 6 dp corner radius.
        int masterFillColor = Color.parseColor(StringDecoder.decode(""));
        if (PrefsHelper.getUiMode() == UiMode.NIGHT.ordinal()) {
            masterFillColor = Color.parseColor(StringDecoder.decode(""));
        }
        replayBgOtherView.setBackground(ThemeDrawables.createSolidRoundedDrawable(DensityUtils2.dp2px(6.0F), masterFillColor));
        likeBgOtherUser.setBackground(ThemeDrawables.createSolidRoundedDrawable(DensityUtils2.dp2px(6.0F), masterFillColor));
    }

    /**
     * Binds the main layout's work views and is called from initView. Unlike bindOtherUserViews,
     * it also binds tagsView, albumsLayout, videoContainerLandscape and layoutBottom.
     */
    private void bindViews() {
        workInfoLayout = findViewById(R.id.layout_work_info);
        tagsView = (TopicsView) findViewById(R.id.textView_tags);
        drawIdeaView = (DrawIdeaView) findViewById(R.id.drawIdeaView);
        albumsLayout = (LinearLayout) findViewById(R.id.albums_layout);
        picImage = (MaskImageView) findViewById(R.id.imageView_pic);
        riskWarn = (RiskWarn) findViewById(R.id.risk_warn);
        videoContainer = (FrameLayout) findViewById(R.id.flVideoContainer);
        videoContainerParent = (FrameLayout) findViewById(R.id.flVideoContainer_parent);
        videoContainerLandscape = (FrameLayout) findViewById(R.id.flVideoContainerLandScape);
        videoMask = findViewById(R.id.flVideoMask);
        // Same alpha-only black mask as in bindOtherUserViews.
        if (ThemeUtils.resolveAttrFromContext(this, R.attr.show_mask).data == 1) {
            videoMask.setBackgroundColor((255 - AppState.defaultSize) << 24 & ~0xFFFFFF);
        }
        longTypeIcon = (ImageView) findViewById(R.id.longTypeIcon);
        picParent = findViewById(R.id.pic_parent);
        noWorkLayout = findViewById(R.id.no_work_layout);
        watermarkView = (WaterMarkViewTiny) findViewById(R.id.watermarktiny);
        replayBtn = findViewById(R.id.imageView_replay);
        createTimeTv = (TextView) findViewById(R.id.create_time_tv);
        workNameTv = (AtTextView) findViewById(R.id.textView_work_name);
        workNameTv.setClickParent(false);
        workTitleTv = (TextView) findViewById(R.id.textView_work_title);
        lineCountTv = (TextView) findViewById(R.id.line_count_tv);
        lineCountTv1 = (TextView) findViewById(R.id.line_count_tv1);
        lineCountIcon = (ImageView) findViewById(R.id.line_count_icon);
        heatTv = (TextView) findViewById(R.id.heat_tv);
        heatLayout = findViewById(R.id.heat_layout);
        lineCountLayout = findViewById(R.id.line_count_layout);
        workOptLayout = findViewById(R.id.workOptLayout);
        recommendProgress = findViewById(R.id.recommendStatePb);
        recommendErrorTv = findViewById(R.id.recommendLoadErrorTv);
        dividerView = findViewById(R.id.view_divider);
        recommendWorkBtn = (Button) findViewById(R.id.recommendWork);
        groupLayout = findViewById(R.id.layout_group);
        layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
        layoutBottomOtherUser = findViewById(R.id.layout_bottom_other_user);
        replayBgOtherView = (RelativeLayout) findViewById(R.id.replay_bg_other_view);
        likeBgOtherUser = findViewById(R.id.like_bg_other_user);
        likeTvOtherUser = (TextView) findViewById(R.id.tv_like_other_user);
        replayBtnOtherUser = findViewById(R.id.iv_replay_other_user);

        int masterFillColor = Color.parseColor(StringDecoder.decode(""));
        if (PrefsHelper.getUiMode() == UiMode.NIGHT.ordinal()) {
            masterFillColor = Color.parseColor(StringDecoder.decode(""));
        }
        replayBgOtherView.setBackground(ThemeDrawables.createSolidRoundedDrawable(DensityUtils2.dp2px(6.0F), masterFillColor));
        likeBgOtherUser.setBackground(ThemeDrawables.createSolidRoundedDrawable(DensityUtils2.dp2px(6.0F), masterFillColor));
    }


    /**
     * 页面栈中是否还有当前页面以外的其他页面（只剩非主页时不算）
     *
     * @return
     */
    private boolean hasMultipleActivities() {
        // Lets the share menu offer forwarding only when this screen sits on top of another
        // screen. The count rule matches goBackToMain; for example, a stack of one non-main
        // activity plus this one returns false.
        int activityCount = ActivityStack.getInstance().activityStack.size();
        return activityCount > 1 && !(activityCount == 2
                && !(ActivityStack.getInstance().activityStack.firstElement() instanceof MainActivity));
    }

    /**
     * 点赞作品
     */
    private void likeWork() {

        // newLike flips the current state, so 0 becomes 1 and 1 becomes 0. Only after the server
        // call succeeds do the like count and hot point move by one in that direction, and a
        // RangeHolder event carries the new count and state. A failure changes nothing and toasts
        // the message.
        final int newLike = 1 - work.getIsLike();

        WorkActions.toggleLike(work, new WorkActions.WorkActionCallback() {
            @Override
            public void onSuccess() {

                if (newLike > 0) {
                    work.setLikeCount(work.getLikeCount() + 1);
                    work.setHotPoint(work.getHotPoint() + 1);
                } else {
                    work.setLikeCount(work.getLikeCount() - 1);
                    work.setHotPoint(work.getHotPoint() - 1);
                }
                // 作品热度
                heatTv.setText("" + work.getHotPoint());

                updateLikeState(newLike);
                updateCounts();

                //通知点赞变化
                EventBus.getDefault().post(new RangeHolder(work.getId(), work.getLikeCount(), newLike));
            }

            @Override
            public void onFailure(String message) {
                ToastHelper.show(message, ToastHelper.ToastType.ERROR);
            }
        });
    }

    /**
     * 分享作品
     */
    private void onShareClick() {
        // Picture works need the loaded screenshot to build the share poster first; without it a
        // warning is shown and no share request is made. Works without a main picture skip the
        // poster and go straight to the share-info request.
        if (work.getPic() != null) {
            // 1. 生成分享图片
            if (screenshot == null) {
                ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.WARNING);

                return;
            } else {
                if (headBitmap == null) {
                    headBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.default_head_image);
                }

                shareWorkImage();

            }
        }

        // 2. 请求分享信息，成功后显示分享菜单
        requestShareInfo();
    }

    /**
     * 删除临时窗口
     */
    private void removeTempWindow() {
        // removeViewImmediate detaches the window synchronously. Nulling the field makes a second
        // call, for example onRestart followed by onDestroy, do nothing.
        if (tempWindowView != null) {
            getWindowManager().removeViewImmediate(tempWindowView);
            tempWindowView = null;
        }
    }

    /**
     * 加载图片
     */
    private void loadPicture() {

        // Picks the image to show. A main picture gives its no-watermark path and its cover size
        // when both cover dimensions are positive, or its own size otherwise. Without one, the
        // first entry of pics is used, except for target type 6. videoPath is also taken from the
        // main picture here, for refreshWorkInfo.
        if (work == null)
            return;

        Picture pic = work.getPic();
        List<TextWorkPic> pics = work.getPics();
        int orgWidth = 0, orgHeight = 0;
        String path = null;

        boolean isTextPic = false;//是否为图文作品

        if (pic != null) {
            path = pic.getNoWmPath();

            //优先使用封面的宽高
            if (pic.getCoverWidth() > 0 && pic.getCoverHeight() > 0) {
                orgWidth = pic.getCoverWidth();
                orgHeight = pic.getCoverHeight();
            } else {
                orgWidth = pic.getWidth();
                orgHeight = pic.getHeight();
            }
            videoPath = pic.getVideoPath();
        } else if (pics != null && !pics.isEmpty() && work.getTargetType() != 6) {
            TextWorkPic p = pics.get(0);
            path = p.getImgPath();
            orgWidth = p.getWidth();
            orgHeight = p.getHeight();
            isTextPic = true;
        }

        if (!TextUtils.isEmpty(path)) {
            //按宽度等比计算高度
            int screenWidth = AppState.canvasWidth;
            // The height scales with the canvas width: for an 800×1200 image on a 1080 px canvas,
            // 1080 / 800 = 1.35 and 1.35 × 1200 = 1620 px.
            int screenHeight = (int) ((screenWidth * 1.0f / orgWidth) * orgHeight);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, screenHeight);
            picParent.setLayoutParams(layoutParams);
            try {

                RequestOptions options = (RequestOptions) new RequestOptions().fitCenter();

                // Only works that are not image-text are requested at the exact display size;
                // image-text pictures are only fitted.
                if (!isTextPic) {// 非图文作品按显示尺寸加载
                    options = (RequestOptions) options.override(screenWidth, screenHeight);
                }

                // A SimpleTarget keeps the bitmap so that it can be displayed and also stored in
                // screenshot for the share poster.
                GlideUtil.getGlideFromFragmentActivity(this)
                        .asBitmap()
                        .load(path)
                        .apply(options)
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                picImage.setImageBitmap(resource);
                                screenshot = resource;
                            }
                        });
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();

            }
            if (orgWidth > 0 && orgHeight > 0) {
                ImageUtils.LongImgType imgType = ImageUtils.getLongImgType(orgWidth, orgHeight);
                if (imgType == ImageUtils.LongImgType.NORMAL) {
                    longTypeIcon.setVisibility(View.GONE);
                } else {
                    longTypeIcon.setVisibility(View.GONE);
                }
            } else {
                longTypeIcon.setVisibility(View.GONE);
            }
        } else {
            // With no usable path, the whole picture area is hidden.
            picParent.setVisibility(View.GONE);
        }

    }

    /**
     * 增加临时窗口
     */
    private void addTempWindow() {
        // 获取WindowManager
        WindowManager windowManager = getWindowManager();

        // Adds a 10×10 translucent window at offset 200,200, starting from a copy of the activity
        // window's attributes. FLAG_SECURE marks its content as secure, so the platform keeps it
        // out of screenshots and non-secure displays. NOT_TOUCHABLE and NOT_FOCUSABLE let input
        // pass through to the activity. initData calls this first, and loadWork hides it for works
        // that need no protection.
        tempWindowView = new FrameLayout(this);

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.format = PixelFormat.TRANSLUCENT; //支持透明

        params.width = 10; //窗口的宽和高
        params.height = 10;

        params.x = 200;
        params.y = 200;
        // 安全窗口，禁止截屏
        params.flags = WindowManager.LayoutParams.FLAG_SECURE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        params.windowAnimations = 0; // 无动画

        // 添加临时窗口
        windowManager.addView(tempWindowView, params);
        // A freshly added window has no pending removal; only loadWork sets needRefresh again.
        needRefresh = false;
    }

    /**
     * 更新关注按钮状态
     *
     * @param followState 关注状态
     */
    private void updateFollowButton(int followState) {
        // State 0 shows the follow label on the theme's button colours. Any other state uses the
        // disabled colours and picks one of two decoded labels, for 1 or for the rest. Whatever
        // the state, the button ends up hidden after its text and colours are set.
        if (followState == 0) {//0表示未关注
            btnFocusAuthor.setText(StringDecoder.decode("") + ResourceHelper.getString(R.string.my_follow));
            btnFocusAuthor.setBackground(ThemeDrawables.createSolidRoundedDrawable(com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(12f), ThemeUtils.resolveAttrFromContext(this, R.attr.top_bar_btn_bg).data));
            btnFocusAuthor.setTextColor(ThemeUtils.resolveAttrFromContext(this, R.attr.top_bar_btn_txt).data);
        } else {
            btnFocusAuthor.setBackground(ThemeDrawables.createSolidRoundedDrawable(com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(12f), getResources().getColor(R.color.disable_btn_bg)));
            btnFocusAuthor.setTextColor(getResources().getColor(R.color.disable_btn_txt));
            if (followState == 1)
                btnFocusAuthor.setText(StringDecoder.decode(""));
            else
                btnFocusAuthor.setText(StringDecoder.decode(""));
        }
        btnFocusAuthor.setVisibility(View.GONE);
    }

    /**
     * 更新点赞状态
     *
     * @param isLike
     */
    private void updateLikeState(int isLike) {
        // Writes the state back into the Work and sets the selection of both like labels, the main
        // bar's and the legacy bar's, since either bar may be on screen. Nothing happens before a
        // Work exists.
        if (work != null) {
            work.setIsLike(isLike);
            if (isLike > 0) {
                praiseCountTv.setSelected(true);
                likeTvOtherUser.setSelected(true);
            } else {
                praiseCountTv.setSelected(false);
                likeTvOtherUser.setSelected(false);
            }
        }
    }

    /**
     * 分享给Fans对话框
     */
    private void showSendToFansDialog() {
        // The dialog is shown before its child views are looked up. The preview uses the main
        // picture's image path; for image-text works it uses the first item's thumbnail, or its
        // full image when there is no thumbnail. With no image, the picture view is hidden and the
        // work content appears as text; with an image, the text block is hidden.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_send_to_fans, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.DialogThemeRoundCorner).setCancelable(true).setView(dialogView).create();
        dialog.show();
        ImageView ivWork = (ImageView) dialogView.findViewById(R.id.iv_work);
        AtTextView wordTv = dialogView.findViewById(R.id.share_words_tv);
        View wordTvParent = dialogView.findViewById(R.id.share_words_tv_parent);
        try {

            Picture picture = work.getPic();
            List<TextWorkPic> pictures = work.getPics();
            String path = null;

            if (picture != null) {
                path = picture.getImgPath();
            } else if (pictures != null && !pictures.isEmpty()) {
                TextWorkPic textWorkPic = pictures.get(0);
                // 优先选择缩略图分享
                path = TextUtils.isEmpty(textWorkPic.getThumbImagePath()) ? textWorkPic.getImgPath() : textWorkPic.getThumbImagePath();
            }

            if (path != null) {

                wordTvParent.setVisibility(View.GONE);

                RequestOptions options = (RequestOptions) new RequestOptions()
                        .placeholder(R.drawable.ic_img_place_holder)
                        .error(R.drawable.ic_img_place_holder);

                options = (RequestOptions) options.transform(new RoundedCornersTransformation(4));
                GlideUtil.getGlideFromFragmentActivity(this)
                        .load(path)
                        .apply(options)
                        .into(ivWork);

            } else {
                ivWork.setVisibility(View.GONE);
                wordTv.setAtText(work.getContent() == null ? "" : work.getContent());
            }
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
        final EditText reasonEdit = (EditText) dialogView.findViewById(R.id.et_reason);
        TextView wordsCount = (TextView) dialogView.findViewById(R.id.wordsCountView);
        // Limits the reason to 40 characters and shows the count in wordsCount.
        TextLimitWatcher textLimitWatcher = new TextLimitWatcher(40, reasonEdit, wordsCount, null);
        reasonEdit.addTextChangedListener(textLimitWatcher);

        // The keyboard is requested 100 ms later, giving the dialog that was just shown time to
        // attach the edit field to its window.
        reasonEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(reasonEdit, 1);
            }
        }, 100L);
        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialogView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request goes through the presenter and its outcome arrives in onSuccess2 or
                // onError2; the dialog closes straight away.
                SendToFansParam param = new SendToFansParam(work.getId(), reasonEdit.getText().toString());
                presenter.postFormRequest(param);
                dialog.dismiss();

            }
        });
    }

    /**
     * 提示功能暂未开放
     */
    private void showNotOpenYet() {
        ToastHelper.showRes(R.string.not_open_yet, ToastHelper.ToastType.WARNING);
    }

    /**
     * 显示分享对话框
     */

    private void showShareDialog(final ShareDetailResult.ShareDetailData data) {
        // Builds the share menu from the server's share data. Which entries appear depends on
        // picture presence, stack depth, ownership and user level, and the order of the
        // setCustomerLogo calls sets their order in the menu. A null data object shows nothing.
        if (data == null) return;

        // Records an analytics event each time the menu is built.
        TCAgent.onEvent(this, StringDecoder.decode(""));

        shareMenu = new cn.sharesdk.onekeyshare.OnekeyShare();
        shareMenu.disableSSOWhenAuthorize();

        // 1 保存到相册
        Bitmap saveIcon = drawableToBitmap(this, R.drawable.save_to_photo);

        String saveTile = StringDecoder.decode("");

        View.OnClickListener saveClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saving needs the permission group first. The owner of a picture work saves the
                // original image fetched with Glide; everyone else saves the temporary image. On
                // denial, EasyPermissions asks again with request code 1, and onPermissionsGranted
                // for code 1 saves the temporary image.
                PermissionUtils.requestPermissionGroup1(WorkDetailActivity.this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        //判断是否是自己的作品
                        if (work.getUserId() == AppState.loginUser.getId()) {
                            if (work.getPic() != null) {
                                showBaseLoadingDialog(false, true, getString(R.string.saving));
                                try {
                                    RequestOptions options = (RequestOptions) new RequestOptions().fitCenter();
                                    GlideUtil.getGlideFromFragmentActivity(WorkDetailActivity.this)
                                            .asBitmap()
                                            .apply(options)
                                            .load(work.getPic().getOrgPath())
                                            .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                                    MediaImageLoader.saveBitmapToAlbum(resource, false, 72, 100);//保存原图

                                                    //关闭提示
                                                    dismissBaseLoadingDialog();
                                                }
                                            });
                                } catch (GlideUtil.GlideException e) {
                                    dismissBaseLoadingDialog();
                                }
                            }
                        } else {
                            MediaImageLoader.saveTempImageToAlbum();//保存临时图
                        }
                    }

                    @Override
                    public void onDenied(String[] permissions) {
                        EasyPermissions.requestPermissions(WorkDetailActivity.this, StringDecoder.decode(""),
                                1, permissions);
                    }
                });
            }
        };
        shareMenu.setCustomerLogo(saveIcon, saveTile, true, saveClickListener);


        // 2 复制链接
        if (work.getPic() != null) {
            final String url = shareUrlPrefix + work.getId();
            Bitmap copyLinkUrlIcon = drawableToBitmap(this, R.mipmap.copy_link_url);
            String copyLinkUrlTitle = StringDecoder.decode("");
            View.OnClickListener copyLinkUrlClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyToClipboard(url);
                }
            };

            shareMenu.setCustomerLogo(copyLinkUrlIcon, copyLinkUrlTitle, copyLinkUrlClick);
        }

        // 3 复制作品名
        Bitmap copyWorkNameIcon = drawableToBitmap(this, R.drawable.ic_share_copy);
        String copyWorkNameTitle = StringDecoder.decode("");
        View.OnClickListener copyWorkNameClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the text currently shown in workNameTv rather than the raw work content.
                copyToClipboard(workNameTv.getText().toString());
            }
        };

        shareMenu.setCustomerLogo(copyWorkNameIcon, copyWorkNameTitle, copyWorkNameClick);

        // 4 转发给其他用户
        if (work.getTargetType() != 0 && hasMultipleActivities()) {
            Bitmap repeatIcon = drawableToBitmap(this, R.drawable.ic_work_share);
            String repeatTitle = StringDecoder.decode("");
            View.OnClickListener repeatClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LoginGuard.redirectToLogin(WorkDetailActivity.this)) {
                        if (AppState.loginUser.getLevel() < 2) {
                            UpgradePrompts.showChatDisabledToast();
                            return;
                        }
                        Intent intent = new Intent(WorkDetailActivity.this, MemberSelectActivity.class);
                        intent.putExtra(StringDecoder.decode(""), work);
                        startActivity(intent);
                    }
                }
            };
            shareMenu.setCustomerLogo(repeatIcon, repeatTitle, true, repeatClick);
        }

        // 5 作者操作
        if (AppState.loginUser.getId() == work.getUserId()) {
            // 5.1 删除作品
            Bitmap deleteIcon = drawableToBitmap(this, R.drawable.ic_share_delete);
            String deleteTitle = ResourceHelper.getString(R.string.delete);

            View.OnClickListener deleteClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //删除作品
                    AlertDialog.Builder builder = new AlertDialog.Builder(WorkDetailActivity.this);
                    builder.setTitle(StringDecoder.decode(""));
                    builder.setMessage(StringDecoder.decode(""));
                    builder.setPositiveButton(StringDecoder.decode(""), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {

                            // After a confirmed delete the screen closes and an IntList event
                            // carries the work id. AppState.loginUser's work count then drops by
                            // one before the user object itself is posted, so listeners can
                            // refresh their totals.
                            WorkActions.deleteWork(work.getId(), new WorkActions.WorkActionCallback() {
                                @Override
                                public void onSuccess() {
                                    finish();

                                    ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);

                                    EventBus.getDefault().post(new IntList(Integer.valueOf(work.getId())));

                                    //作品数量更新
                                    int count = AppState.loginUser.getWorksCount();
                                    AppState.loginUser.setWorksCount(count - 1);
                                    EventBus.getDefault().post(AppState.loginUser);
                                }

                                @Override
                                public void onFailure(String message) {
                                    ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                                }
                            });

                        }
                    });

                    builder.setNegativeButton(StringDecoder.decode(""), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                }
            };
            shareMenu.setCustomerLogo(deleteIcon, deleteTitle, deleteClick);

            // 5.2 修改作品信息
            Bitmap editIcon = drawableToBitmap(this, R.drawable.ic_share_edit);
            String editTitle = StringDecoder.decode("");
            View.OnClickListener editClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PublishLauncher.openPublishForWork(WorkDetailActivity.this, work);
                }
            };
            shareMenu.setCustomerLogo(editIcon, editTitle, editClick);


            // 5.3 抽奖
            Bitmap gamblingIcon = drawableToBitmap(this, R.drawable.ic_share_choujiang);
            String gamblingTitle = StringDecoder.decode("");
            View.OnClickListener gamblingClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The lottery opens only when the work has at least one comment; otherwise an
                    // info toast is shown.
                    if (work.getCommentCount() > 0) {
                        Intent intent = new Intent(WorkDetailActivity.this, LotteryActivity.class);
                        intent.putExtra(StringDecoder.decode(""), work.getId());
                        startActivity(intent);
                    } else {
                        ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.INFO);
                    }
                }
            };
            shareMenu.setCustomerLogo(gamblingIcon, gamblingTitle, gamblingClick);

        } else { // 不是作者操作
            // 5 举报
            Bitmap reportIcon = drawableToBitmap(this, R.drawable.ic_share_report);
            String reportTitle = StringDecoder.decode("");
            View.OnClickListener reportClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LoginGuard.redirectToLogin(WorkDetailActivity.this)) {

                        ReportActivity.startForType(WorkDetailActivity.this, 1,
                                work.getUser().getNick(), work.getId(), true);

                    }
                }
            };
            shareMenu.setCustomerLogo(reportIcon, reportTitle, reportClick);

            // 6 收藏
            Bitmap stowIcon = drawableToBitmap(this, R.drawable.ic_share_collection);
            // The title is chosen once from isCollect when the menu is built, so it stays the same
            // after a toggle until the menu is built again.
            String stowTitle = StringDecoder.decode(data.getIsCollect() == 0 ? "" : "");
            View.OnClickListener stowClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LoginGuard.redirectToLogin(WorkDetailActivity.this)) {

                        // The current collected state, isCollect == 1, goes to LikeToggler. On
                        // success the shared data object is updated so the next click toggles
                        // back, and a PositionSelection event reports the new state; a failure is
                        // ignored.
                        LikeToggler.toggle(data.getIsCollect() == 1, AppState.loginUser.getId(), work.getId(), new LikeToggler.ToggleCallback() {
                            @Override
                            public void onToggled(boolean collected, int workId) {
                                data.setIsCollect(collected ? 1 : 0);
                                EventBus.getDefault().post(new PositionSelection(workId, collected));
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
                    }
                }
            };
            shareMenu.setCustomerLogo(stowIcon, stowTitle, stowClick);

            // 7 分享到Fans
            if (AppState.loginUser.getLevel() >= 2) {
                Bitmap sendToFansIcon = drawableToBitmap(this, R.drawable.ic_share_to_fans);
                String sendToFansTitle;
                int fansIconTint = 0;
                View.OnClickListener sendToFansClick;
                if (data.isHasRecommended2Fans()) {
                    fansIconTint = ThemeUtils.resolveAttrFromContext(this, R.attr.colorAccent).data;
                    sendToFansIcon = AndroidUtils.tintBitmap(sendToFansIcon, ThemeUtils.resolveAttrFromContext(this, R.attr.colorAccent).data);
                }
                if (data.isHasRecommended2Fans()) {
                    sendToFansTitle = StringDecoder.decode("");
                    sendToFansClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!LoginGuard.redirectToLogin(WorkDetailActivity.this)) {
                                // 超过5分钟不能撤回，时间解析失败时仍允许撤回
                                boolean isValid = true;
                                try {
                                    // Revoking is allowed within five minutes. The recommend time
                                    // is parsed with a decoded pattern and compared in seconds:
                                    // 360 s since the recommendation exceeds 300, so the
                                    // cannot-revoke dialog appears. A parse failure leaves isValid
                                    // true.
                                    long time = DateTimeUtils.parseTimeMillis(data.getRecommendTime(), StringDecoder.decode(""));
                                    long interval = (System.currentTimeMillis() - time) / 1000L;
                                    if (interval > 5 * 60) {
                                        isValid = false;
                                    }
                                } catch (Exception ex) {
                                }
                                if (isValid) {
                                    CommonDialog.Builder builder = new CommonDialog.Builder(WorkDetailActivity.this);
                                    builder.setMessage(R.string.revoke_share_hint);
                                    builder.setMessageGravity(Gravity.CENTER);
                                    builder.setCancelButton(R.string.cancel, null);
                                    builder.setConfirmButton(R.string.sure, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            revokeShare();
                                        }
                                    });
                                    builder.build().show();
                                } else {
                                    CommonDialog.Builder builder = new CommonDialog.Builder(WorkDetailActivity.this);
                                    builder.setMessage(R.string.cant_revoke_share_hint);
                                    builder.setMessageGravity(Gravity.CENTER);
                                    builder.setConfirmButton(R.string.ok, null);
                                    builder.build().show();
                                }
                            }
                        }
                    };
                } else {
                    sendToFansTitle = StringDecoder.decode("") + data.getLastShareCount(); //分享到fans
                    sendToFansClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!LoginGuard.redirectToLogin(WorkDetailActivity.this)) {
                                // With no shares left, a notice is shown instead of the input
                                // dialog.
                                if (data.getLastShareCount() > 0) {
                                    showSendToFansDialog();
                                } else {
                                    CommonDialog.Builder builder = new CommonDialog.Builder(WorkDetailActivity.this);
                                    builder.setMessage(R.string.share_count_use_out);
                                    builder.setMessageGravity(Gravity.CENTER);
                                    builder.setConfirmButton(R.string.ok, null);
                                    builder.build().show();
                                }
                            }
                        }
                    };
                }
                shareMenu.setCustomerLogo(sendToFansIcon, sendToFansTitle, false, sendToFansClick, fansIconTint);
            }
        }

        //图文作品没有分享图片
        boolean isHasImg = work.getPic() == null ? false : true;

        // The share image path is the file that shareWorkImage wrote. isHasImg is false for works
        // without a main picture, for which no poster was built.
        shareMenu.setImagePath(FileHelper.getShareImagePath());
        shareMenu.setWorkId(work.getId());
        shareMenu.show(this, isHasImg, true);
    }

    /**
     * 刷新作品信息-包括 图片、动图帧、视频、图文
     *
     * @param animUpdate
     */

    private void refreshWorkInfo(boolean animUpdate) {
        // The content is hidden when the share key differs from the decoded constant and the
        // status is 2, or when the share token differs from it and the status is 5; for any other
        // status the work is shown. When hidden, the picture, video, info block and buttons are
        // all gone, but tags, title, counts and author are still bound below.
        boolean isUnLicensedShare = StringDecoder.decode("").equals(shareKey) || work.getStatus() != 2;
        boolean isLicensedShare = StringDecoder.decode("").equals(shareToken) || work.getStatus() != 5;

        if ((!isUnLicensedShare) || (!isLicensedShare)) {
            noWorkLayout.setVisibility(View.VISIBLE);
            watermarkView.setVisibility(View.GONE);
            picImage.setVisibility(View.GONE);
            longTypeIcon.setVisibility(View.GONE);
            replayBtn.setVisibility(View.GONE);
            workOptLayout.setVisibility(View.GONE);
            replayBgOtherView.setVisibility(View.GONE);
            workInfoLayout.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);
            picParent.setVisibility(View.GONE);
            videoContainerParent.setVisibility(View.GONE);

        } else {

            // loadPicture must run before the video check because it sets videoPath.
            loadPicture();

            if (TextUtils.isEmpty(videoPath)) {//无视频
                videoContainerParent.setVisibility(View.GONE);
            } else {//视频
                // Keeps the screen on while a video may be playing.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                videoContainerParent.setVisibility(View.VISIBLE);

                if (videoPlayer == null) {
                    videoPlayer = VideoPlayerAssist.create(this);
                }
                // Target type 5 is passed to the player as landscape content. The same choice
                // decides, in the event listener, whether the video is rewound.
                boolean landscape = false;
                if (work.getTargetType() == 5) {
                    landscape = true;
                }
                videoPlayer.bindContext(this);
                videoPlayer.updateScreenOrientation(WorkDetailActivity.this, 3, landscape);
                videoPlayer.setControllerEnabled(true);
                videoPlayer.putGroupValue(StringDecoder.decode(""), Boolean.FALSE);
                videoPlayer.getGroupValue().putBoolean(StringDecoder.decode(""), true);
                videoPlayer.attachContainer(videoContainer);
                final boolean landscapeCopy = landscape;

                videoPlayer.setOnPlayerEventListener(new com.kk.taurus.playerbase.event.OnPlayerEventListener() {//视频事件监听
                    @Override
                    public void onPlayerEvent(int code, Bundle bundle) {
                        // Event -99016 rewinds to the start only for non-landscape content; -99015
                        // hides the cover picture, as onHideCoverEvent also does.
                        if (code == -99016) {
                            if (!landscapeCopy)
                                videoPlayer.seekTo(0, false);
                        } else if (code == -99015) {
                            //开始渲染后隐藏封面
                            picImage.setVisibility(View.GONE);
                        }
                    }
                });
                // Player buttons route to this activity: full screen toggles the orientation,
                // share runs the same flow as the share button, and back behaves like the system
                // back key.
                videoPlayer.setActionCallback(new PlayerActionCallback() {
                    @Override
                    public void onToggleScreen() {
                        updateOrientation();
                    }

                    @Override
                    public void onShare() {
                        onShareClick();
                    }

                    @Override
                    public void onBack() {
                        onBackPressed();
                    }
                });

                //视频播放

                DataSource dataSource = new DataSource(videoPath, false);
                // The title falls back to an empty string when the work has none.
                dataSource.setTitle(work.getRealTitle() != null ? work.getRealTitle() : "");
                videoPlayer.play(dataSource);
            }
        }

        bindIdeaAndTags();

        // Only target type 2 can show the painter group, and only with two or more painters, in a
        // horizontal list. Other types hide the line-count layout, the replay button and the
        // group.
        if (work.getTargetType() == 2) {
            ArrayList<TeaUser> teaterInfos = work.getMultiPainter();
            if (teaterInfos == null || teaterInfos.size() < 2) {
                groupLayout.setVisibility(View.GONE);
            } else {
                groupLayout.setVisibility(View.VISIBLE);
                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView_group);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(new CooperAdapter(this, teaterInfos));


                TeaWorkPlayerItemDecoration itemDecoration = new TeaWorkPlayerItemDecoration();
                recyclerView.addItemDecoration(itemDecoration);
            }
        } else {
            lineCountLayout.setVisibility(View.GONE);
            replayBtn.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);

        }
        bindTitleAndContent();
        // Comment counts go to the comment page first, if it exists, and then all bottom-bar
        // counts are refreshed.
        updateCommentCount(work.getCommentCount());
        updateCounts();
        Picture picture = work.getPic();
        if (picture != null) {

            // A picture counts as animated when it has a video path and a positive frame count.
            // The label then shows frames instead of total lines, e.g. 24 rather than 3500.
            boolean animOrGif = !TextUtils.isEmpty(picture.getVideoPath())
                    && picture.getAnimFrameCount() > 0;


            //动图
            if (animOrGif) {
                lineCountIcon.setImageResource(R.mipmap.gif_frame1);
            }
            //动图显示帧数，否则显示线条数
            lineCountTv.setText((animOrGif ? picture.getAnimFrameCount() : picture.getTotalLineCount()) + "");
            lineCountTv1.setText(StringDecoder.decode(animOrGif ? "" : ""));
        }
        heatTv.setText("" + work.getHotPoint());
        //绑定推荐
        if (work.getTargetType() != 2 || (work.getPic() == null || work.getPic().getTotalLineCount() == 0)) {
            workOptLayout.setVisibility(View.GONE);
            replayBgOtherView.setVisibility(View.GONE);
        } else {
            bindRecommend(work.getRecommend(), false);
        }
        updateLikeState(work.getIsLike());
        final BaseUser user = work.getUser();
        //用户选项
        if (AppState.loginUser.isSelf(user)) {
            btnFocusAuthor.setVisibility(View.GONE);
            watermarkView.setVisibility(View.GONE);

        } else {
            updateFollowButton(user.getIsFollow());
            watermarkView.setVisibility(View.VISIBLE);
            watermarkView.setText(StringDecoder.decode("") + user.getRealName());

        }

        try {
            RequestOptions options = (RequestOptions) new RequestOptions()
                    .fitCenter()
                    .placeholder(R.drawable.small_default_head)
                    .error(R.drawable.small_default_head);


            options = (RequestOptions) options.transform(new CircleCrop());

            GlideUtil
                    .getGlideFromFragmentActivity(this)
                    .load(user.getAvatar())
                    .apply(options)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(
                                Drawable resource, Object model,
                                Target<Drawable> target,
                                com.bumptech.glide.load.DataSource dataSource,
                                boolean isFirstResource) {
                            if (resource instanceof BitmapDrawable) {
                                headBitmap = ((BitmapDrawable) resource).getBitmap();
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable
                                                    GlideException e, Object model,
                                                    Target<Drawable> target,
                                                    boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(userHead);

        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
        // The ident badge shows for any positive certification value and is selected only when
        // that value is 1.
        if (user.getCertificationSig() > 0) {
            userIdent.setVisibility(View.VISIBLE);
            userIdent.setSelected(user.getCertificationSig() == 1);
        }

        userNickTv.setText(user.getNick());
        VipUtils.setVipCompoundDrawable(userNickTv, user.getVipId());
        if (!TextUtils.isEmpty(work.getCreateTime())) {
            createTimeTv.setVisibility(View.VISIBLE);
            createTimeTv.setText(work.getCreateTime());
        } else {
            createTimeTv.setVisibility(View.GONE);
        }
        // Legacy works swap the coordinator, recommend row and normal bottom bar for the
        // alternative bottom bar; all other works show the normal bar and the coordinator.
        if (isLegacyWork) {
            coordinatorLayout.setVisibility(View.GONE);
            workOptLayout.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);

            layoutBottomOtherUser.setVisibility(View.VISIBLE);
        } else {
            layoutBottom.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);

            layoutBottomOtherUser.setVisibility(View.GONE);
            coordinatorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests the opposite of the current landscape flag; the flag itself is updated only in
     * onConfigurationChanged.
     */
    private void updateOrientation() {
        setRequestedOrientation(landscape ?
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * 绑定推荐相关
     *
     * @param recommend
     */
    private void bindRecommend(Recommend recommend, boolean force) {
        // Without recommend data nothing changes unless force is set, as onActivityResult does. A
        // work without a picture or with fewer than 300 lines, e.g. 299, is marked not
        // recommendable at level 0.
        if (recommend == null && !force) {
            return;
        }
        // 不能推荐的作品
        if (work.getPic() == null || work.getPic().getTotalLineCount() < 300) {
            recommendWorkBtn.setText(getString(R.string.recommend_can_not));
            recommendWorkBtn.setEnabled(false);
            setRecommendButtonLevel(0);
            return;
        }
        // Recommend data counts only with a non-negative style and a type other than -1; otherwise
        // the final else branch decides from ownership and tags alone. Within it, states 0–2
        // depend on recommendation status, style and ownership. States 3 and 4 show the rate-over
        // text at level 0. States 5 to 7 show the area name, e.g. "recommend_to_area" with the
        // type name, at level 5. State 8 enables a revote button for the owner, 9 shows the
        // waiting text to the owner, and any other state is disabled.
        if (recommend != null && recommend.getRecommendStyle() >= 0 && recommend.getRecommendType() != -1) {
            if (recommend.getRecommendState() >= 0 && recommend.getRecommendState() <= 2) {
                if (recommend.isHasRecommended()) {
                    if (work.getUserId() == AppState.loginUser.getId() && recommend.getRecommendStyle() == 0) {
                        recommendWorkBtn.setText(getString(R.string.recommend_self_already));
                    } else {
                        recommendWorkBtn.setText(getString(R.string.recommend_by_me));
                    }
                    recommendWorkBtn.setEnabled(false);
                    setRecommendButtonLevel(2);
                } else {
                    if (recommend.getRecommendStyle() == 0) {
                        if (work.getUserId() == AppState.loginUser.getId()) {

                            recommendWorkBtn.setText(getString(R.string.recommend_self_already));
                            recommendWorkBtn.setEnabled(false);
                            setRecommendButtonLevel(2);
                        } else {
                            setRecommendButtonLevel(1);
                        }

                    } else {
                        if (work.getUserId() == AppState.loginUser.getId()) {

                            recommendWorkBtn.setText(getString(R.string.opened_recommend));
                        }
                        setRecommendButtonLevel(1);
                    }
                }
            } else if (recommend.getRecommendState() >= 3 && recommend.getRecommendState() <= 7) {
                if (recommend.getRecommendState() == 3 || recommend.getRecommendState() == 4) {

                    recommendWorkBtn.setText(getString(R.string.recommend_rate_over));
                    setRecommendButtonLevel(0);
                } else {
                    recommendWorkBtn.setText(String.format(getString(R.string.recommend_to_area), recommend.getRecommendTypeName()));
                    setRecommendButtonLevel(5);
                }
                recommendWorkBtn.setEnabled(false);
            } else if (recommend.getRecommendState() == 8) {
                if (work.getUserId() == AppState.loginUser.getId()) {
                    recommendWorkBtn.setText(getString(R.string.recommend_call_revote));
                    recommendWorkBtn.setEnabled(true);
                    setRecommendButtonLevel(3);
                } else {
                    recommendWorkBtn.setText(getString(R.string.recommend_rate_over));
                    recommendWorkBtn.setEnabled(false);
                    setRecommendButtonLevel(0);
                }
            } else if (recommend.getRecommendState() == 9) {
                // 等待复议
                if (work.getUserId() == AppState.loginUser.getId()) {
                    recommendWorkBtn.setText(getString(R.string.recommend_wait_revote));
                    setRecommendButtonLevel(4);
                } else {
                    recommendWorkBtn.setText(getString(R.string.recommend_rate_over));
                    setRecommendButtonLevel(0);
                }
                recommendWorkBtn.setEnabled(false);
            } else {
                // 不可推荐状态
                recommendWorkBtn.setText(getString(R.string.recommend_can_not_rate));
                recommendWorkBtn.setEnabled(false);
                setRecommendButtonLevel(0);
            }


        } else {
            // Without valid recommend data, only the owner can start a recommendation, and only
            // when no prohibited label appears in the tags.
            if (work.getUserId() == AppState.loginUser.getId()) {
                if (isTagAllowed()) {
                    recommendWorkBtn.setText(getString(R.string.recommend_self));
                    setRecommendButtonLevel(1);
                } else {//含限制标签不能推荐

                    recommendWorkBtn.setText(getString(R.string.recommend_can_not));
                    recommendWorkBtn.setEnabled(false);
                    setRecommendButtonLevel(0);
                }
            } else {
                recommendWorkBtn.setText(getString(R.string.recommend_can_not_rate));
                recommendWorkBtn.setEnabled(false);
                setRecommendButtonLevel(0);
            }

        }
    }

    /**
     * 更新计数
     */
    private void updateCounts() {

        //礼物计数
        giftCountTv.setText(work.getGiftCount() > 0 ? NumberFormatUtils.formatCount(work.getGiftCount()) : StringDecoder.decode(""));//礼物数量

        //评论
        commentCountTv.setText(work.getCommentCount() > 0 ? NumberFormatUtils.formatCount(work.getCommentCount()) : StringDecoder.decode(""));//评论数量

        //点赞
        praiseCountTv.setText(work.getLikeCount() > 0 ? NumberFormatUtils.formatCount(work.getLikeCount()) : StringDecoder.decode(""));//点赞数量

        // Counts above one million shrink the count labels from 12 to 11 sp and the comment hint
        // from 13 to 12 sp. A like count of 1,000,001 triggers this; 1,000,000 does not. Zero
        // counts show a decoded placeholder instead of a number.
        int titleSize = 13;

        int textSize = 12;

        if (work.getGiftCount() > 1000000
                || work.getCommentCount() > 1000000
                || work.getLikeCount() > 1000000) {

            textSize = 11;
            titleSize = 12;

        }

        giftCountTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        commentCountTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        praiseCountTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        sendCommentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);

    }

    /**
     * 设置推荐按钮状态
     */
    private void setRecommendButtonLevel(int level) {
        ((LevelListDrawable) recommendWorkBtn.getCompoundDrawables()[0]).setLevel(level);
        // The button's left compound drawable must be a LevelListDrawable, and the level picks its
        // image. Level 0 uses the disabled text colour; every other level uses the green assist
        // colour.
        if (level == 0) {
            recommendWorkBtn.setTextColor(getResources().getColor(R.color.recommend_btn_txt_disable));
        } else {
            recommendWorkBtn.setTextColor(getResources().getColor(R.color.assist_color_green));
        }

    }

    /**
     * 更新评论数量
     */
    private void updateCommentCount(int count) {
        // Returns before touching commentCountTv when no comment page exists; updateCounts, called
        // right after in refreshWorkInfo, sets the same label anyway. The label shows the work's
        // comment count, not the argument.
        if (fragments == null || fragments.isEmpty())
            return;
        else if (fragments.get(0) instanceof WorkDetail_Com_Fragment) {
            ((WorkDetail_Com_Fragment) fragments.get(0)).setCommentCount(count);
        }
        commentCountTv.setText(work.getCommentCount() > 0 ? NumberFormatUtils.formatCount(work.getCommentCount()) : StringDecoder.decode(""));//评论数量

    }

    //绑定作品标题与内容
    private void bindTitleAndContent() {

        // Content goes into workNameTv. Type 6 is rendered as HTML through RichText, whose URL
        // listener returns false and does not consume link clicks; other types go through
        // setAtText. Empty content hides the text view, and an empty title hides the title view.
        final String content = work.getContent();
        final String title = work.getRealTitle();

        //作品标题、内容
        if (!TextUtils.isEmpty(content)) {
            int cate = work.getTargetType();
            //富文本作品
            if (cate == 6) {
                RichTextConfig.RichTextConfigBuild tm = RichText.fromHtml(content);

                tm.urlClick(new OnUrlClickListener() {
                    @Override
                    public boolean urlClicked(String url) {
                        return false;
                    }

                });
                tm.into(workNameTv);
            } else {
                workNameTv.setAtText(content);
            }
        } else {
            workNameTv.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(title)) {
            workTitleTv.setVisibility(View.VISIBLE);
            workTitleTv.setText(title);
        } else {
            workTitleTv.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定插画想法、标签和专辑
     */
    private void bindIdeaAndTags() {
        // Skipped while finishing. Faction topics take priority over the tags string, which is
        // split on a decoded separator into single tags.
        if (isFinishing())
            return;

        if (work.getIdea() != null) {
            drawIdeaView.setDrawIdea(work.getIdea(), true, true);
            drawIdeaView.setIsFromDrawIdea(fromDrawIdea, fromDrawIdea ? work.getIdea().getId() : -1);
            drawIdeaView.setVisibility(View.VISIBLE);
        } else {
            drawIdeaView.setVisibility(View.GONE);
        }

        if (work.getFaction() != null && work.getFaction().size() > 0) {

            ArrayList<TagVo> concertTagIds = TopicsView.ConvertTagVoList(null, null, work.getFaction());
            tagsView.setTagsAndListener(concertTagIds, true);
            tagsView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(work.getTags())) {
            List<String> tagList = Arrays.asList(work.getTags().split(StringDecoder.decode("")));
            ArrayList<TagVo> list = TopicsView.ConvertTagVoList(tagList, null, null);
            tagsView.setTagsAndListener(list, true);
            tagsView.setVisibility(View.VISIBLE);
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        ArrayList<PaintAlbum> paintAlbums = work.getAlbums();
        if (paintAlbums != null) {
            albumsLayout.setVisibility(paintAlbums.size() > 0 ? View.VISIBLE : View.GONE);
            // Old album rows are removed first, so repeated refreshes, e.g. after onEditWork, do
            // not duplicate them. Each row gets 7 dp top and bottom margins, a rounded tag badge,
            // a themed shadow and a click that only shows the not-open-yet toast.
            albumsLayout.removeAllViews();
            for (PaintAlbum album : paintAlbums) {

                RelativeLayout albumItemLayout = (RelativeLayout) inflater.inflate(R.layout.work_detail_album, null);
                albumItemLayout.setBackground(ThemeDrawables.createSolidRoundedDrawable(com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(4.0f), ThemeUtils.resolveAttrFromContext(this, R.attr.work_detail_album_bg).data));

                albumItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showNotOpenYet();
                    }
                });
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(7.0f);
                layoutParams.bottomMargin = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(7.0f);
                albumsLayout.addView(albumItemLayout, layoutParams);
                ImageView albumPic = (ImageView) albumItemLayout.findViewById(R.id.album_cover);
                TextView albumName = (TextView) albumItemLayout.findViewById(R.id.album_name);
                TextView albumIntro = (TextView) albumItemLayout.findViewById(R.id.album_intro);
                View albumTag = (View) albumItemLayout.findViewById(R.id.album_tag);
                View albumShadow = (View) albumItemLayout.findViewById(R.id.album_shadow);

                albumTag.setBackground(ThemeDrawables.createSolidRoundedDrawable(com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(1.5f),
                        getResources().getColor(R.color.item_text_color)));

                float radius = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(2.6f);
                albumShadow.setBackground(ThemeDrawables.createRoundedDrawable(new float[]{0, 0, radius, radius, radius, radius, 0, 0},
                        ThemeUtils.resolveAttrFromContext(this, R.attr.album_shadow_color).data));

                final RequestOptions options = new RequestOptions();
                try {
                    GlideUtil.getGlideFromFragmentActivity(this)
                            .asBitmap()
                            .load(album.getPicUrl())
                            .apply(options)
                            .into(albumPic);
                } catch (GlideUtil.GlideException e) {
                    e.printStackTrace();
                }

                albumName.setText(album.getAlbumName() == null ? "" : album.getAlbumName());
                albumIntro.setText(album.getIntroduction() == null ? "" : album.getIntroduction());

            }
        }
        // Legacy works hide tags and albums after they have been bound.
        if (isLegacyWork) {
            tagsView.setVisibility(View.GONE);
            albumsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 撤回推荐
     */
    private void revokeShare() {
        // Same request pattern as requestShareInfo: loading dialog, success on status 1, otherwise
        // the fail tip plus any server message, with the dialog dismissed on every path. The local
        // share data is not changed, so the menu keeps its state until it is built again.
        showBaseLoadingDialog();

        final String errorTip = ResourceHelper.getString(R.string.revoke_share_fail);

        RetrofitManager.getInstance().createPrimaryService(WorkApiService.class).cancelRecommend(AppState.loginUser.getId(), work.getId()).enqueue(new Callback<ResultBase>() {
            @Override
            public void onFailure(Call<ResultBase> call, Throwable t) {
                dismissBaseLoadingDialog();
                ToastHelper.show(errorTip, ToastHelper.ToastType.ERROR);
            }

            @Override
            public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                ResultBase baseResult = response.body();
                if (baseResult != null && baseResult.getStatus() == 1) {
                    //撤回成功
                    ToastHelper.showRes(R.string.revoke_share_success, ToastHelper.ToastType.SUCCESS);
                } else {
                    String errMessage = baseResult != null && baseResult.getMsg() != null ? baseResult.getMsg() : null;
                    ToastHelper.show(TextUtils.isEmpty(errMessage)
                            ? errorTip
                            : errorTip + StringDecoder.decode("") + errMessage, ToastHelper.ToastType.ERROR);
                }
                dismissBaseLoadingDialog();
            }
        });
    }

    @Override
    public void onError2(IParam param, ApiException e) {
        // Code 103005 (the comment pin request) gets a fixed decoded error message; every other
        // request shows the exception's message.
        if (param.code() == 103005) {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
        } else {
            ToastHelper.show(e.getErrorMessage(), ToastHelper.ToastType.ERROR);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Request code 1 is the share menu's save request; a denial there explains the storage
        // permission through DialogUtils. Every result is also passed to the update checker for
        // its own request codes.
        if (requestCode == 1) {
            DialogUtils.checkPermissions(this,
                    perms,
                    ResourceHelper.getString(R.string.sd_write_permission_rational));
        }

        authHelper.requestInstallPermission(requestCode, perms, this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void commentEvent(CommentPosition commentPosition) {
        // Assumes the comment page exists, which bindWork creates only for the viewer's own
        // non-legacy work. Position 1 adds the event's comment, 2 updates it, and other values are
        // ignored.
        WorkDetail_Com_Fragment fragment = (WorkDetail_Com_Fragment) fragments.get(0);
        int position = commentPosition.position;
        if (position == 1) {
            fragment.addComment(commentPosition.comment);
        } else if (position == 2) {
            fragment.updateComment(commentPosition.comment);
        }

    }

    @Override
    public void finish() {
        super.finish();
    }


    /**
     * Guards loadWork against overlapping fetches; loadWork's failure callback is the only place
     * that clears it.
     */
    private boolean loading = false;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The secure window is added before any data is loaded, and the presenter exists before
        // any dialog can post a request. The id extra wins over a parcelled Work when both are
        // present.
        addTempWindow();
        presenter = new NetPresenter(this);
        // 读取传递的数据
        Intent intent = getIntent();

        shareKey = intent.getStringExtra(EXTRA_SHARE_KEY);
        shareToken = intent.getStringExtra(EXTRA_SHARE_TOKEN);

        typeId = intent.getIntExtra(EXTRA_TYPE_ID, 0);
        factionId = intent.getIntExtra(EXTRA_FACTION_ID, 0);
        fromDrawIdea = intent.getBooleanExtra(EXTRA_FROM_DRAW_IDEA, false);

        if (intent.hasExtra(EXTRA_WORK_ID)) {
            String sWorkId = intent.getStringExtra(EXTRA_WORK_ID);
            try {
                // The assignment sets workId before loadWork runs, so the retry handler and the
                // legacy check below see the parsed id. Any exception here, not only a parse
                // failure, shows the error toast with the raw value and finishes.
                loadWork(workId = Integer.parseInt(sWorkId));
            } catch (Exception e) {
                ToastHelper.show(StringDecoder.decode("") + sWorkId, ToastHelper.ToastType.ERROR);
                finish();
            }
        } else if (intent.hasExtra(EXTRA_WORK)) {
            work = intent.getParcelableExtra(EXTRA_WORK);

            if (work != null) {
                // Binding the parcelled Work first shows it at once; loadWork then finds work
                // non-null and refreshes without the full-screen loading view.
                workId = work.getId();

                // 先显示已有的作品信息
                bindWork(work);

                // 再刷新作品数据
                loadWork(work.getId());
            } else {
                ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                finish();
            }

        } else {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            finish();
        }
        // The legacy decision comes after the calls above, so a parcelled legacy Work is first
        // bound while isLegacyWork is still false.
        if (workId > MAX_LEGACY_WORK_ID)
            isLegacyWork = true;
        //如果不是本平台作品
        if (isLegacyWork) {
            coordinatorLayout.setVisibility(View.GONE);
            rootView.setBackground(ThemeDrawables.createSolidRoundedDrawable(0, ThemeUtils.resolveAttrFromContext(mActivity, R.attr.item_clor).data));
            // inflate() replaces the stub with the legacy layout, whose views then take over the
            // view fields before bindClicks wires them.
            bindOtherUserViews(work_info_for_other_user.inflate());
        }
        bindClicks();
    }


    @Override
    protected void initView() {

        // initData uses coordinatorLayout, rootView and the stub found here, so these lookups must
        // happen before it. bindViews at the end binds the main work layout.
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);

        rootView = findViewById(R.id.rootview);
        contentView = findViewById(R.id.content);

        work_info_for_other_user = (ViewStub) findViewById(R.id.work_info_for_other_user);

        // 作品-
        praiseLayout = findViewById(R.id.layout_praise);
        commentLayout = findViewById(R.id.layout_comment);
        giftLayout = findViewById(R.id.layout_gift);

        backBtn = (ImageView) findViewById(R.id.imageView_back);
        shareBtn = (ImageView) findViewById(R.id.imageView_share);

        btnFocusAuthor = (Button) findViewById(R.id.focus_auther_btn);
        userHead = (MaskImageView) findViewById(R.id.user_head);
        userIdent = (MaskImageView) findViewById(R.id.user_ident);
        userNickTv = (TextView) findViewById(R.id.user_nick_tv);
        commentCountTv = (TextView) findViewById(R.id.button_comment);

        praiseCountTv = (TextView) findViewById(R.id.button_praise);

        giftCountTv = (TextView) findViewById(R.id.button_gift);

        bottomLine = (LinearLayout) findViewById(R.id.bottom_line);
        sendCommentTv = (TextView) findViewById(R.id.send_comment_textview);

        commentViewBtn = findViewById(R.id.comment_view);
        // The comment input gets an 18 dp rounded background in the theme's bg_color.
        commentViewBtn.setBackground(ThemeDrawables.createSolidRoundedDrawable(com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(18.0f), ThemeUtils.resolveAttrFromContext(mActivity, R.attr.bg_color).data));
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        noDataView = (NoDataAndErrorDataView) findViewById(R.id.view_no_data);
        videoContainerLandscape = (FrameLayout) findViewById(R.id.flVideoContainerLandScape);

        layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
        bindViews();
    }

    /**
     * Request codes compared with IParam.code() in onSuccess2; 103005 is also checked in onError2.
     */
    private static final int TOPOPERATION = 103005;
    private static final int TOPALBUMRENOVE = 105001;


    @Override
    public void onSuccess2(IParam param, ResultBase result) {
        // A pin result sets the stored comment's top sequence, 1 for pinned and 0 for not, and
        // updates the comment page according to topOperation. Both the comment and the page must
        // exist.
        if (TOPOPERATION == param.code()) {
            WorkDetail_Com_Fragment commentFragment = (WorkDetail_Com_Fragment) fragments.get(0);
            if (topOperation == TOP_UP) {
                comment.setTopSeq(1);
                commentFragment.updateTopState(comment, true);
                ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
            } else if (topOperation == TOP_DOWN) {
                comment.setTopSeq(0);
                commentFragment.updateTopState(comment, false);
                ToastHelper.showRes(R.string.Successfully_cancel, ToastHelper.ToastType.SUCCESS);
            }
        } else if (TOPALBUMRENOVE == param.code()) {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Code 1 is the share menu's save request; once it is granted, the temporary image is
        // saved whoever owns the work.
        if (requestCode == 1) {
            MediaImageLoader.saveTempImageToAlbum();
        }

        authHelper.onPermissionsResult(requestCode, perms, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 2002 with RESULT_OK marks the recommendation as state 1, with the returned style
        // (default 0) and type (default 3), then forces a rebind; state 1 falls into the 0–2
        // branch of bindRecommend. Every result also goes to the update checker.
        if (resultCode == RESULT_OK && requestCode == 2002) {
            if (work != null && work.getRecommend() != null && data != null) {
                work.getRecommend().setRecommendState(1);
                work.getRecommend().setRecommendStyle(data.getIntExtra(StringDecoder.decode(""), 0));
                work.getRecommend().setRecommendType(data.getIntExtra(StringDecoder.decode(""), 3));
                bindRecommend(work.getRecommend(), true);
            }
        }

        authHelper.onActivityResult(requestCode, resultCode, data, this);
    }


    @Override
    public void onBackPressed() {
        // In landscape, back returns to portrait instead of leaving; otherwise goBackToMain
        // chooses between finishing and opening MainActivity.
        if (landscape) {
            updateOrientation();
        } else {
            goBackToMain();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The main layout's action ids share the not-open-yet toast. The
        // legacy layout's "2" ids carry the working replay, like and retry actions, and the share
        // button works only for legacy works.
        switch (v.getId()) {
            case R.id.comment_view:
            case R.id.focus_auther_btn:
            case R.id.imageView_replay:
            case R.id.iv_replay_other_user:
            case R.id.layout_gift:
            case R.id.layout_praise:
            case R.id.like_bg_other_user:
            case R.id.recommendLoadErrorTv:
            case R.id.recommendWork:
            case R.id.recommendWork2:
                //未开放功能，屏蔽
                showNotOpenYet();
                break;

            case R.id.imageView_back:
                goBackToMain();
                break;

            case R.id.imageView_share:
                if (isLegacyWork)
                    onShareClick();
                else
                    showNotOpenYet();
                break;
            case R.id.iv_replay_other_user2://观看线条绘制回放

                TCAgent.onEvent(this, StringDecoder.decode(""));
                // Replay needs a picture with a file path. Paint versions up to 27 open
                // ReplayActivity directly. A version newer than the dictionary's supported data
                // version shows the dictionary's tips, when present. Any other case offers an
                // update check. For example, version 30 with supported 28 and tips shows the tips,
                // while 28 with supported 30 reaches the update dialog.
                if (work.getPic() != null && !TextUtils.isEmpty(work.getPic().getFilePath())) {
                    PaintVer paintVer = Dictionary.DictionaryStore.getPaintVer();


                    if (27 >= work.getPic().getPaintVer()) {
                        ReplayActivity.start(this, work.getPic(), work.getUser(), false, work.getIsMultiPaint(), work.getUser().getVipId() > 0,
                                String.valueOf(work.getId()), work.getNoScreenshot());
                    } else if (null != paintVer && paintVer.getPaint_data_ver() > 0
                            && !TextUtils.isEmpty(paintVer.getTips())
                            && work.getPic().getPaintVer() > paintVer.getPaint_data_ver()) {

                        CommonDialog.Builder builder = new CommonDialog.Builder(this);

                        builder.setMessage(Dictionary.DictionaryStore.getPaintVer().getTips());
                        builder.setConfirmButton(R.string.got_it, null);
                        builder.build().show();

                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                        builder.setCancelable(true);
                        builder.setTitle(StringDecoder.decode(""));
                        builder.setMessage(StringDecoder.decode(""));

                        builder.setPositiveButton(StringDecoder.decode(""), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                dialog.dismiss();

                                authHelper.setShowResultToast(true);
                                authHelper.setRespectIgnore(false);
                                authHelper.checkUpdate(WorkDetailActivity.this);

                            }
                        });

                        builder.setNegativeButton(StringDecoder.decode(""), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();

                    }
                } else {
                    ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                }

                break;

            case R.id.layout_comment:
                // Tapping the comment area collapses the app bar so that the comment pager comes
                // into view.
                appBarLayout.setExpanded(false);
                break;

            case R.id.like_bg_other_user2://点赞
                // When the user is not logged in, redirectToLogin handles it and no like is sent.
                if (LoginGuard.redirectToLogin(this)) {
                    return;
                }
                likeWork();
                TCAgent.onEvent(this, StringDecoder.decode(""), StringDecoder.decode(""));

                break;


            case R.id.recommendLoadErrorTv2:
                // Legacy retry after a failed refresh; loadWork proceeds because the failure
                // cleared the loading flag.
                if (work != null)
                    loadWork(work.getId());
                break;

            default:
                break;
        }
    }

    /**
     * 当屏幕方向改变时，切换播放器容器
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Acts only when a player and both containers exist. In landscape the player moves into
        // the landscape container on a black background and transferScreen(true) is called. In
        // portrait it moves back, the background is cleared and transferScreen(false) is called.
        // The landscape flag is then passed to the player under two decoded keys.
        if (this.videoPlayer != null
                && this.videoContainer != null
                && this.videoContainerLandscape != null) {
            this.landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.videoContainerLandscape.setBackgroundColor(0xFF000000);
                this.videoPlayer.switchContainer(this.videoContainerLandscape, false);
                this.videoPlayer.updateScreenOrientation(this, 4, true);
                transferScreen(true);
            } else {
                this.videoContainerLandscape.setBackgroundColor(0);
                this.videoPlayer.switchContainer(this.videoContainer, false);
                this.videoPlayer.updateScreenOrientation(this, 3, true);
                transferScreen(false);
            }

            this.videoPlayer.putGroupValue(StringDecoder.decode(""), this.landscape);
            this.videoPlayer.putGroupValue(StringDecoder.decode(""), this.landscape);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases resources in order: the presenter, the EventBus registration made in
        // setActiContentView, RichText resources, the share menu and comment popup, Glide's memory
        // cache, the player, and finally the secure overlay window.
        presenter.destroy();
        EventBus.getDefault().unregister(this);

        //回收富文本资源
        RichText.recycle();

        try {
            //销毁分享菜单
            if (this.shareMenu != null) {

                this.shareMenu.dismiss();
            }
            if (mCommentPopupwindow != null) {
                mCommentPopupwindow.dismiss();
                mCommentPopupwindow = null;
            }

        } catch (Exception e) {
            //暂不处理
        }
        try {
            Glide.get(this).clearMemory();
        } catch (Exception e) {
            //暂不处理
        }

        //销毁播放器
        if (this.videoPlayer != null) {
            this.videoPlayer.stop();
            this.videoPlayer.destroy();
        }

        removeTempWindow();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditWork(IdeaItem event) {
        // Applies an edit event only when it is active and its order equals this work's id.
        // Content, tags, faction ids and, if present, the idea are replaced, then the whole info
        // area is bound again.
        if (event.active
                && work != null
                && event.order == work.getId()) {

            work.setContent(event.name);
            work.setTags(event.label);
            work.setFactionIds(event.tag);

            if (event.idea != null) {
                work.setIdea(event.idea);
            }

            refreshWorkInfo(true);
        }
    }


    /**
     * 关注作者
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFocusUser(CountFlag event) {
        // An event whose count equals the author's id updates the follow button, with enabled
        // mapping to state 1 and anything else to 0. Assumes the work and its user are loaded.
        int userId = work.getUser().getId();

        if (event.count == userId) {
            updateFollowButton(event.enabled ? 1 : 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideCoverEvent(StubTwelve event) {
        if (picImage != null) {
            picImage.setVisibility(View.GONE);
        }
    }

    /**
     * Start, in milliseconds, of the current visible period; onResume resets it and onPause
     * measures from it.
     */
    private long watchStartTime = 0;
    /**
     * Set once a type 2 work has been fetched; until then onPause records no watch time.
     */
    private boolean isTrackingWatch = false;

    @Override
    protected void onPause() {
        super.onPause();
        // Adds the whole seconds of this visible period to the log item, e.g. 95,400 ms gives 95
        // s, and updates its occur time. The video is then paused if playing or stopped otherwise,
        // except in player state 6, where it is left alone.
        if (isTrackingWatch) {
            LogModel.LogItem logItem = LogCacheManager.getInstance().findItem(AppState.loginUser.getId(), work.getId());
            if (logItem != null) {
                //累计观看时长
                int seconds = (int) ((System.currentTimeMillis() - watchStartTime) / 1000L);
                logItem.setWatchTime(logItem.getWatchTime() + seconds);
                logItem.setOccurTime(DateTimeUtils.formatDateTime(System.currentTimeMillis()));
            }
        }
        if (videoContainerParent.getVisibility() == View.VISIBLE) {//如果视频窗口显示，则处理，否则不需要处理

            if (videoPlayer != null) {
                if (videoPlayer.getState() == 6) {
                    return;
                }
                if (videoPlayer.isInPlaybackState()) {
                    videoPlayer.pause();//暂停
                } else {
                    videoPlayer.stop();//停止
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Removes the overlay only once loadWork has found that the work needs no protection.
        if (needRefresh) {
            removeTempWindow();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts a new watch period. The video resumes only when it is paused in a playback state,
        // and player state 6 is left untouched.
        watchStartTime = System.currentTimeMillis();

        if (videoContainerParent.getVisibility() == View.VISIBLE) {//如果视频窗口显示，则处理，否则不需要处理

            if (videoPlayer != null) {
                if (videoPlayer.getState() == 6) {
                    return;
                }

                boolean isPaused = videoPlayer.isPaused();
                if (videoPlayer.isInPlaybackState() && isPaused) {
                    videoPlayer.resume();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onWinWidthChanged() {
        super.onWinWidthChanged();

        // loadPicture recomputes the picture size from AppState.canvasWidth and reloads the image.
        loadPicture();
    }

    @Override
    protected void setActiContentView() {

        // Registers with EventBus here, paired with the unregister call in onDestroy; the
        // @Subscribe methods depend on this registration.
        setContentView(R.layout.activity_work_detail);

        TCAgent.onEvent(this, StringDecoder.decode(""));
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showCommentActionView(CommentTextTag event) {
        // Comment action events only show the not-open-yet toast.
        showNotOpenYet();
    }

    @Override
    protected void bindListener() {
    }

    @Override
    protected boolean getFullScreen() {
        return false;
    }
}

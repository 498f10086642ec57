/*
 * Shows one drawing idea, fetched by its id, in one of two modes. Normal viewing offers
 * subscribing, editing and tabbed info and works pages, while audit mode offers pass and refuse
 * buttons. initData reads the intent and posts the detail request through a NetPresenter; the
 * response arrives in onSuccess2, which stores it in the static detail and calls renderIdea to
 * fill the header, the countdown and either the tabs or the audit content. Launching or
 * downloading opens a known local draft through checkAndOpenDraft, or else downloads and imports
 * the idea's draft archive on a background thread and then opens the first imported draft. The
 * static fields detail, drawInfo and activityContext are shared with the static helpers, and
 * IdeaHolder events from EventBus re-render the page after an edit.
 */
package net.evretro.pandapaint.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.scwang.smart.refresh.layout.util.SmartUtil;
import com.tendcloud.tenddata.TCAgent;
import com.vondear.rxtools.RxFileTool;

import java.io.File;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.event.IdeaHolder;
import net.evretro.pandapaint.event.IdeaSelection;
import net.evretro.pandapaint.fans.LoginGuard;
import net.evretro.pandapaint.idea.DrawIdeaSubmitter;
import net.evretro.pandapaint.database.ActivityStack;
import net.evretro.pandapaint.database.DraftArchive;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.api.IdeaApi;
import net.evretro.pandapaint.api.UrlApi;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.fragments.DrawIdeaDetailInfoFragment;
import net.evretro.pandapaint.fragments.DrawIdeaDetailWorkFragment;
import net.evretro.pandapaint.fragments.LocalDraftFragment;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.idea.DrawIdea;
import net.evretro.pandapaint.model.result.idea.DrawIdeaDetailResult;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.idea.IdeaDetailParam;
import net.evretro.pandapaint.net.param.idea.IdeaSubscribeParam;
import net.evretro.pandapaint.net.param.idea.IdeaUnSubscribeParam;
import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.paint.model.ExportDraftInfoModel;
import net.evretro.pandapaint.paint.model.PaintVariables;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.theme.UiMode;
import net.evretro.pandapaint.theme.fragment.BaseFragment;
import net.evretro.pandapaint.utils.BackgroundExecutor;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.NumberFormatUtils;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.SpanStackBuilder;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.network.ProgressResponseBody;
import net.evretro.pandapaint.view.AutoDestroyFragmentPagerAdapter;
import net.evretro.pandapaint.view.BadgeSpan;
import net.evretro.pandapaint.view.CanvasRateView;
import net.evretro.pandapaint.view.MaskRImageView;
import net.evretro.pandapaint.view.ThemeSimplePagerTitleView;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DrawIdeaDetailActivity extends BaseActivity implements View.OnClickListener, NetCallback<ResultBase> {

    /**
     * Intent extra key for the idea id; launch writes it and initData reads it back, with -1 as
     * the fallback.
     */
    public static String ideaIdExtra = StringDecoder.decode("");

    /**
     * Request code handed to CreateDrawIdeaActivity.startEditForResult and matched again in
     * onActivityResult.
     */
    private int editRequestCode = 3001;

    @BindView(R.id.iv_edit)
    AppCompatImageView iv_edit;
    @BindView(R.id.iv_download)
    AppCompatImageView iv_download;
    @BindView(R.id.pic_iv)
    MaskRImageView pic_iv;
    @BindView(R.id.textView_title)
    TextView textView_title;
    @BindView(R.id.fragment)
    FrameLayout fragment;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.tv_works)
    TextView tv_works;
    @BindView(R.id.tv_members)
    TextView tv_members;
    @BindView(R.id.tv_owner)
    TextView tv_owner;
    @BindView(R.id.tv_keyword)
    TextView tv_keyword;
    @BindView(R.id.tv_dian)
    TextView tv_dian;
    @BindView(R.id.owner)
    TextView owner;
    @BindView(R.id.keyword)
    TextView keyword;
    @BindView(R.id.top_view)
    RelativeLayout top_view;
    @BindView(R.id.audit_bottom_view)
    RelativeLayout audit_bottom_view;
    @BindView(R.id.tv_pass)
    TextView tv_pass;
    @BindView(R.id.tv_refuse)
    TextView tv_refuse;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.iv_launch)
    RelativeLayout iv_launch;
    @BindView(R.id.work_member_view)
    LinearLayout work_member_view;
    @BindView(R.id.magic_indicator)
    MagicIndicator magicIndicator;
    @BindView(R.id.subscribe_btn)
    Button subscribe_btn;
    @BindView(R.id.create_time)
    TextView create_time;
    @BindView(R.id.info_fragment)
    LinearLayout info_fragment;
    @BindView(R.id.works_layout)
    LinearLayout works_layout;

    private AppBarLayout appBarLayout;
    /**
     * One title per pager tab; setupTabs and getPageTitle index it by position 0 to 2, so its
     * length must stay equal to the three tab ids.
     */
    private String[] tabTitles = new String[]{StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")};
    private Toolbar toolbar;
    private int ideaId;
    private NetContract.Presenter presenter;
    private DrawIdeaDetailWorkFragment workFragment;
    private DrawIdeaDetailWorkFragment secondWorkFragment;
    private DrawIdeaDetailPagerAdapter pagerAdapter;
    private boolean isAuditMode;
    /**
     * Static so the static draft helpers (openDraftInEditor) can read the current idea; it
     * outlives the activity instance until a new detail response replaces it in onSuccess2.
     */
    private static DrawIdeaDetailResult.DrawIdeaDetail detail;
    private CommonNavigator navigator;
    /**
     * Last known audit status of the idea, copied from the idea in updateAuditButtons and read by
     * the pass and refuse click handlers to choose the status to submit.
     */
    private int auditStatus = 1;
    private DrawIdeaDetailInfoFragment infoFragment;
    /**
     * Set in initView and used by the static checkAndOpenDraft and openDraftInEditor as the
     * context for dialogs and for starting the painter, since those helpers have no instance to
     * use.
     */
    private static Context activityContext;


    /**
     * Starts the page for an idea; the boolean chooses audit mode, which initData reads back from
     * the intent under its own extra key.
     */
    public static void launch(Context context, int ideaId, boolean isAuditMode) {
        Intent intent = new Intent(context, DrawIdeaDetailActivity.class);
        intent.putExtra(DrawIdeaDetailActivity.ideaIdExtra, ideaId);
        intent.putExtra(StringDecoder.decode(""), isAuditMode);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The presenter reports request results back to this activity through onSuccess2 and
        // onError2, which tell requests apart by the param's code().
        presenter = new NetPresenter(this);
        // Storage is prepared only while AppState.currentSelection is still null.
        if (AppState.currentSelection == null) {
            FileHelper.prepareStorage(mActivity);
        }

        // Keeps any detail left from an earlier page, so code that reads detail before the
        // response arrives does not meet null; the fresh response replaces it later.
        if (detail == null) {
            detail = new DrawIdeaDetailResult.DrawIdeaDetail();
        }

        // -1 marks a missing id; when the intent lacks the extra, the page shows an error toast
        // and never sends the detail request.
        ideaId = -1;
        if (getIntent() != null) {
            ideaId = getIntent().getIntExtra(ideaIdExtra, -1);
        }

        if (ideaId == -1) {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            return;
        }

        // Audit mode hides launching, works, members and subscribing, and shows the creation time,
        // the info container and the audit button bar instead.
        isAuditMode = getIntent().getBooleanExtra(StringDecoder.decode(""), false);
        if (isAuditMode) {
            iv_launch.setVisibility(View.GONE);
            works_layout.setVisibility(View.GONE);
            info_fragment.setVisibility(View.VISIBLE);
            create_time.setVisibility(View.VISIBLE);
            work_member_view.setVisibility(View.GONE);
            audit_bottom_view.setVisibility(View.VISIBLE);
            subscribe_btn.setVisibility(View.GONE);
        } else if (AppState.loginUser.getIdentityLevel() >= 101) {
            iv_edit.setVisibility(View.VISIBLE);
        }

        // The loading dialog stays up until the detail request ends; onSuccess2 and onError2
        // dismiss it when the param code is the detail code.
        showBaseLoadingDialog(false, false, ResourceHelper.getString(R.string.loading));
        requestDetail();
    }

    @Override
    protected void initView() {
        // This must be set before any static draft helper shows a dialog, because those helpers
        // build their dialogs from activityContext.
        activityContext = this;
        // Registration lets updateIdea receive IdeaHolder events; onDestroy unregisters to match.
        EventBus.getDefault().register(this);
        toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.appBarLayout);
        CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
        // A top margin equal to the status bar height keeps the toolbar below the status bar
        // inside the collapsing layout.
        params.setMargins(0, getStatusBarHeight(), 0, 0);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActivity();
            }
        });
        toolbar.setTitle("");
        // The back arrow is tinted with one color in dark UI mode and with another otherwise.
        if (PrefsHelper.getUiMode() == UiMode.DARK.ordinal()) {
            toolbar.setNavigationIcon(ThemeUtils.createTintedDrawable(this, R.mipmap.ic_left_arrow, Color.parseColor(StringDecoder.decode(""))));
        } else {
            toolbar.setNavigationIcon(ThemeUtils.createTintedDrawable(this, R.mipmap.ic_left_arrow, Color.parseColor(StringDecoder.decode(""))));
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    protected void bindListener() {
        iv_launch.setOnClickListener(this);
        iv_download.setOnClickListener(this);
        tv_refuse.setOnClickListener(this);
        tv_pass.setOnClickListener(this);
        subscribe_btn.setOnClickListener(this);
        iv_edit.setOnClickListener(this);
        // As the app bar collapses, the header fades out and the toolbar title fades in.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 when expanded to minus the total scroll range when
                // collapsed. With a range of 400 and an offset of -100, the header alpha is 1 -
                // 100/400 = 0.75.
                float alpha = 1.0f - (Math.abs(verticalOffset) * 1.0f) / appBarLayout.getTotalScrollRange();
                top_view.setAlpha(alpha);

                float alpha2 = 1.0f - alpha;
                // The title stays fully transparent until its alpha would reach 0.2. At an offset
                // of -40 out of 400, alpha2 is 0.1, so the title is hidden; at -100 it shows at
                // 0.25.
                if (alpha2 < 0.2) {
                    textView_title.setAlpha(0.0f);
                } else {
                    textView_title.setAlpha(alpha2);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_edit:
                // Opens the editor for the current detail; the result comes back to
                // onActivityResult under editRequestCode.
                CreateDrawIdeaActivity.startEditForResult(mActivity, detail, editRequestCode);
                break;

            case R.id.iv_download:
                onDownloadClicked();
                break;

            case R.id.iv_launch:
                // A draft already known locally is opened directly instead of starting a new
                // painting or downloading again. It comes either from PaintLocalDao in renderIdea
                // or from the import in downloadDraft.
                if (drawInfo != null) {
                    checkAndOpenDraft(drawInfo);
                    return;
                }

                onLaunchClicked();
                break;

            case R.id.subscribe_btn:
                // Subscribing needs a logged-in user; anyone else is sent to login.
                if (!AppState.loginUser.hasLogin()) {
                    LoginGuard.redirectToLogin(this);
                } else {
                    // Unsubscribing asks for confirmation first, while subscribing is sent at
                    // once; their results reach onSuccess2, which updates the button.
                    if (detail.isSubscribe()) {
                        CommonDialog.Builder builder = new CommonDialog.Builder(mActivity);
                        builder.setMessage(StringDecoder.decode(""));
                        builder.setCancelButton(R.string.cancel, null);
                        builder.setConfirmButton(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                unsubscribeIdea();
                            }
                        });
                        builder.build().show();
                    } else {
                        subscribeIdea();
                    }
                }
                break;

            case R.id.tv_refuse:
                final String refuseTip = ResourceHelper.getString(R.string.draw_idea_audit_resuse);
                // The refuse button toggles. When the idea already has status 3, the dialog offers
                // to change it to pass and confirming submits status 2; with any other status,
                // confirming submits 3.
                String reTip = auditStatus == 3 ? ResourceHelper.getString(R.string.draw_idea_audit_change_to_pass) : refuseTip;
                CommonDialog.Builder reBuilder = new CommonDialog.Builder(mActivity);
                reBuilder.setMessage(reTip);
                reBuilder.setCancelButton(R.string.cancel, null);
                reBuilder.setConfirmButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (auditStatus == 3) {
                            auditIdea(2);
                        } else {
                            auditIdea(3);
                        }
                    }
                });
                reBuilder.build().show();
                break;

            case R.id.tv_pass:
                final String passTip = ResourceHelper.getString(R.string.draw_idea_audit_pass);
                // This mirrors the refuse case: with status 2 already set, the change-to-refuse
                // tip is shown and confirming submits 3; otherwise confirming submits 2.
                String paTip = auditStatus == 2 ? ResourceHelper.getString(R.string.draw_idea_audit_change_to_refuse) : passTip;
                CommonDialog.Builder paBuilder = new CommonDialog.Builder(mActivity);
                paBuilder.setMessage(paTip);
                paBuilder.setCancelButton(R.string.cancel, null);
                paBuilder.setConfirmButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (auditStatus == 2) {
                            auditIdea(3);
                        } else {
                            auditIdea(2);
                        }
                    }
                });
                paBuilder.build().show();
                break;
        }
    }

    /**
     * Uses the same short-cut as the launch button: an existing local draft is opened; otherwise
     * the draft archive is downloaded and the download is reported to the server.
     */
    private void onDownloadClicked() {
        if (drawInfo != null) {
            checkAndOpenDraft(drawInfo);
            return;
        }

        DrawIdea idea = detail.getIdea();
        downloadDraft((BaseActivity) mActivity, idea);
        reportDraftDownload(idea);
    }

    /**
     * Without a draft URL, a logged-in user starts a blank painting in load mode 1, tied to this
     * idea's id and name; anyone else is sent to login. With a draft URL, the user confirms a
     * download first.
     */
    private void onLaunchClicked() {
        if (TextUtils.isEmpty(detail.getIdea().getDraftUrl())) {
            if (AppState.loginUser.hasLogin()) {
                TCAgent.onEvent(this, StringDecoder.decode(""));
                PaintVariables paintVars = new PaintVariables();
                paintVars.setLoadMode(1)
                        .setFixDraft(false)
                        .setActiveId(detail.getIdea().getId())
                        .setActiveName(detail.getIdea().getName());
                PaintActivity.startPaintActivity(mActivity, null, paintVars);
            } else {
                LoginGuard.redirectToLogin(this);
                return;
            }
        } else {
            CommonDialog.Builder builder = new CommonDialog.Builder(mActivity);
            builder.setTitle(R.string.hint);
            builder.setMessage(R.string.draw_idea_download_tip);
            builder.setCancelButton(R.string.cancel, null);
            builder.setConfirmButton(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DrawIdea idea = detail.getIdea();
                    downloadDraft((BaseActivity) mActivity, idea);
                    reportDraftDownload(idea);
                }
            });
            builder.build().show();
        }
    }

    /**
     * Fire-and-forget increment of the idea's download count for the logged-in user. Both success
     * and failure are ignored, so the download itself never waits on this call.
     */
    public static void reportDraftDownload(DrawIdea idea) {
        RetrofitManager.getInstance().createPrimaryService(IdeaApi.class).incrementDownload(AppState.loginUser.getId(), idea.getId()).enqueue(new Callback<ResultBase>() {
            @Override
            public void onFailure(Call<ResultBase> call, Throwable t) {
                // ignore
            }

            @Override
            public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                // ignore
            }
        });
    }

    /**
     * Makes leaving from a shallow back stack land on the main screen instead of simply closing
     * this page.
     */
    private void exitActivity() {
        int index = ActivityStack.getInstance().activityStack.size();
        // With one or no activities, or with two whose bottom one isn't MainActivity, MainActivity
        // is started with CLEAR_TOP before this page finishes; deeper stacks just finish.
        if (index <= 1 || (index == 2 && !(ActivityStack.getInstance().activityStack.firstElement() instanceof MainActivity))) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // drawInfo is static, so it is cleared here to stop the next idea page from opening this
        // idea's draft.
        drawInfo = null;
        presenter.destroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posts the detail request; onSuccess2 tells its result apart from subscribe results by param
     * code 106007.
     */
    private void requestDetail() {
        IdeaDetailParam param = new IdeaDetailParam(ideaId);
        presenter.postRequest(param);
    }

    /**
     * Builds the three-tab indicator and a pager holding one info page and two works pages;
     * renderIdea calls it outside audit mode.
     */
    private void setupTabs() {
        final ArrayList<Integer> tabIds = new ArrayList<>();
        tabIds.add(0);
        tabIds.add(1);
        tabIds.add(2);
        navigator = new CommonNavigator(this);
        // Adjust mode spreads the three titles across the indicator's width instead of letting
        // them scroll.
        navigator.setAdjustMode(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabIds.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ThemeSimplePagerTitleView pagerTitleView = new ThemeSimplePagerTitleView(context);
                pagerTitleView.setText(tabTitles[index]);
                pagerTitleView.setTextSize(15);
                pagerTitleView.setNormalColor(ThemeUtils.resolveAttrFromContext(context, R.attr.normal_text_color).data);
                pagerTitleView.setSelectedColor(ThemeUtils.resolveAttrFromContext(context, R.attr.item_text_color).data);

                // Tapping a title moves the pager, and the page-change listener below keeps the
                // indicator in step.
                pagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return pagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                indicator.setRoundRadius(DensityUtils2.dp(1.0f));
                indicator.setLineHeight(DensityUtils2.dp(2.7f));
                indicator.setColors(ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data);

                return indicator;
            }
        });
        magicIndicator.setNavigator(navigator);

        // The adapter is given the idea held at the moment the tabs are built, and the info page's
        // content comes from it.
        pagerAdapter = new DrawIdeaDetailPagerAdapter(getSupportFragmentManager(), tabIds, detail.getIdea());
        // An offscreen limit of 2 keeps the two pages next to the current one, so with three tabs
        // every page stays alive while switching.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                magicIndicator.onPageSelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                magicIndicator.onPageScrollStateChanged(i);
            }
        });
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Shared between the cancel listener on the UI thread and the background download, so each
     * side can see a cancellation.
     */
    static public class DownloadHandle {
        public boolean cancelled = false;
        public Call<ResponseBody> call = null;
    }

    /**
     * Downloads the idea's draft archive into the download directory on BackgroundExecutor,
     * imports it into the draft directory with DraftArchive, then opens the first imported draft.
     * The loading dialog can be cancelled and shows download progress, then the import step.
     * Opening the draft relies on the activityContext and detail set by this activity.
     */
    public static void downloadDraft(final BaseActivity activity, final DrawIdea idea) {
        final DownloadHandle downloadHandle = new DownloadHandle();
        activity.showBaseLoadingDialog(false, true, ResourceHelper.getString(R.string.loading)).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // The worker checks this flag after the request and again after saving, so
                // cancelling skips the import and deletes a file saved in the meantime.
                downloadHandle.cancelled = true;
                if (downloadHandle.call != null) {
                    Call<ResponseBody> call = downloadHandle.call;
                    call.cancel();
                    downloadHandle.call = null;
                }
                ToastHelper.show(ResourceHelper.getString(R.string.cancelled), ToastHelper.ToastType.WARNING);
            }
        });

        // Progress arrives on the network thread and is posted to the UI thread; 512 bytes read
        // out of 2048 shows as 25 after the loading text. A cancelled download stops changing the
        // dialog message.
        ProgressResponseBody.ProgressListener progressListener = (bytesRead, contentLength, done) ->
                activity.runOnUiThread(() -> {
                    if (!downloadHandle.cancelled)
                        activity.changeBaseLoadingDialogMessage(ResourceHelper.getString(R.string.loading)
                                + (int) (bytesRead * 1.0f / contentLength * 100) + StringDecoder.decode(""));
                });

        BackgroundExecutor.instance.execute(() -> {
            File tempFile = null;
            String errorMsg = "";
            try {
                // 下载至本地
                UrlApi urlApi = RetrofitManager.createService(UrlApi.class, RetrofitManager.createRetrofit(progressListener));
                // The service comes from a Retrofit instance built with progressListener, so
                // reading the body reports its progress.
                Call<ResponseBody> call = urlApi.fetchUrl(idea.getDraftUrl());

                // execute() blocks this worker thread; anything it or the later steps throw goes
                // to the catch block below.
                Response<ResponseBody> response = call.execute();
                if (downloadHandle.cancelled) {
                    return;
                }
                // The file name is the part after the last slash: a URL ending in /drafts/a.zip
                // gives a.zip, and a URL with no slash gives the whole string, because lastIndexOf
                // returns -1.
                int index = idea.getDraftUrl().lastIndexOf('/') + 1;
                String fileName = idea.getDraftUrl().substring(index);

                String dir = FileHelper.getDownloadDir();
                RxFileTool.createOrExistsDir(dir);
                String filePath = dir + StringDecoder.decode("") + fileName;
                File file = new File(filePath);
                tempFile = file;

                // Any earlier file with the same name is deleted and a new empty one is created
                // before the body is written into it.
                RxFileTool.deleteFileOrDir(filePath);
                file.createNewFile();
                FileHelper.saveBody(response.body(), filePath);

                if (downloadHandle.cancelled) {
                    RxFileTool.deleteFile(file);
                    return;
                }

                // 执行导入
                activity.runOnUiThread(() -> activity.changeBaseLoadingDialogMessage(ResourceHelper.getString(R.string.importing)));
                // The import callback reports a result code and the imported drafts; onComplete
                // then removes the downloaded archive and closes the dialog on the UI thread.
                DraftArchive.startImport(filePath, FileHelper.getDraftDir(), new DraftArchive.DraftCallback() {
                    @Override
                    public void onResult(List<DrawInfo> drawInfos, List<String> ignoreFiles, int code, String tips) {
                        // Code 0 with a non-null first draft counts as success. Code 0 with no
                        // usable draft still shows an error toast, and any other code appends the
                        // importer's tips to the failure text.
                        if (code == 0) {
                            if (drawInfos != null && drawInfos.size() > 0 && drawInfos.get(0) != null) {
                                ToastHelper.show(ResourceHelper.getString(R.string.import_sucess), ToastHelper.ToastType.SUCCESS);
                                // Stored in the static drawInfo so later launch or download taps
                                // open this draft instead of downloading it again; only the first
                                // imported draft is used.
                                drawInfo = drawInfos.get(0);
                                activity.runOnUiThread(() -> checkAndOpenDraft(drawInfos.get(0)));
                            } else {
                                ToastHelper.show(ResourceHelper.getString(R.string.import_sucess) + StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                            }
                        } else {
                            ToastHelper.show(ResourceHelper.getString(R.string.import_failed) + tips, ToastHelper.ToastType.ERROR);
                        }
                    }

                    @Override
                    public void onComplete() {
                        RxFileTool.deleteFile(file);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.dismissBaseLoadingDialog();
                            }
                        });
                    }
                }, false, "");
            } catch (Exception e) {
                // A host lookup failure adds the check-network hint to the failure toast; other
                // exceptions show the plain failure text.
                if (e instanceof UnknownHostException) {
                    errorMsg = ResourceHelper.getString(R.string.check_net);
                }
                ToastHelper.show(ResourceHelper.getString(R.string.load_fail) + errorMsg, ToastHelper.ToastType.ERROR);
                // tempFile is still null when the failure came before the file path was built.
                RxFileTool.deleteFile(tempFile);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissBaseLoadingDialog();
                    }
                });
            }
        });
    }

    /**
     * Opens a draft in the painter in load mode 2, using the activity id and name stored in the
     * draft's export info and attaching the current idea. The painter is started only when the
     * room id is 0. In every case, the draft's size, folder name and modify time are stored in
     * LocalDraftFragment's static fields.
     */
    private static void openDraftInEditor(DrawInfo drawInfo)  {
        ToastHelper.show(StringDecoder.decode(""));
        if(drawInfo.getExportDraftInfo().getRoomId() == 0) {
            PaintVariables paintVars = new PaintVariables();
            paintVars.setLoadMode(2)
                    .setActiveId(drawInfo.getExportDraftInfo().getActiveId())
                    .setActiveName(drawInfo.getExportDraftInfo().getActiveName())
                    .setFixDraft(false);
            PaintActivity.startPaintActivityWithIdea(activityContext, drawInfo, paintVars, detail.getIdea());
        }
        LocalDraftFragment.previousDraftSize = RxFileTool.getFileOrDirSize(drawInfo.getFolderPath());
        LocalDraftFragment.pendingDraftId = drawInfo.getExportDraftInfo().getFolderName();
        LocalDraftFragment.lastDraftModifyTime = drawInfo.getExportDraftInfo().getModifyTime();
    }

    /**
     * Fills the whole page from detail.getIdea(); it runs after the detail response and again from
     * updateIdea after an edit event.
     */
    private void renderIdea() {
        DrawIdea idea = detail.getIdea();

        try {
            GlideUtil.getGlideFromFragmentActivity(this).load(idea.getCoverUrl()).into(pic_iv);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }

        iv_launch.setVisibility(View.VISIBLE);
        // The download icon appears only in audit mode and only when the idea has a draft URL.
        if (!TextUtils.isEmpty(idea.getDraftUrl()) && isAuditMode) {
            iv_download.setVisibility(View.VISIBLE);
        }

        textView_title.setText(idea.getName());
        tv_works.setText(NumberFormatUtils.formatCount(idea.getWorkCount()) + StringDecoder.decode(""));
        tv_members.setText(NumberFormatUtils.formatCount(idea.getMemberCount()) + StringDecoder.decode(""));

        //如果是活动，显示一个标识
        if (idea.getIsActive() == 1) {
            // Active ideas get a fixed-size badge span before the name. The span is pushed, its
            // text appended, then the span is popped, so the name itself is unstyled.
            SpanStackBuilder sb = new SpanStackBuilder();
            BadgeSpan bg = new BadgeSpan(this, DensityUtils2.dp(30), DensityUtils2.dp(17));
            bg.setVerticalPadding(DensityUtils2.dp(7));
            bg.setTextColor(Color.WHITE);
            bg.setTextSize(DensityUtils2.sp(11));
            bg.setHorizontalPadding(DensityUtils2.dp(4));
            bg.setBackgroundColor(Color.parseColor(StringDecoder.decode("")));
            sb.pushSpan(bg);
            sb.append(StringDecoder.decode(""));
            sb.popSpan();
            sb.append(idea.getName());
            tv_name.setText(sb.build());
        } else {
            tv_name.setText(idea.getName());
        }

        // The creation time is parsed with one pattern and reformatted with another; on a parse
        // error the raw string is shown unchanged.
        if (!TextUtils.isEmpty(idea.getCreateTime())) {
            String str = idea.getCreateTime();
            SimpleDateFormat sd = new SimpleDateFormat(StringDecoder.decode(""));
            SimpleDateFormat sd2 = new SimpleDateFormat(StringDecoder.decode(""));
            try {
                str = sd.format(sd2.parse(idea.getCreateTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            create_time.setText(StringDecoder.decode("") + str);
        }
        // A draft id lets the page find a draft this user already saved locally, which launch and
        // download taps then open directly.
        if (!TextUtils.isEmpty(idea.getDraftId()))
            drawInfo = PaintLocalDao.getInstance().loadDrawInfo(idea.getDraftId(), false, AppState.loginUser.getId());
        // The countdown shows only for active ideas that have an end time; an end time that fails
        // to parse hides the countdown and its separator.
        if (idea.getIsActive() == 1 && !TextUtils.isEmpty(idea.getActiveEndTime())) {
            tv_time.setVisibility(View.VISIBLE);
            tv_dian.setVisibility(View.VISIBLE);
            final long currentTime = System.currentTimeMillis();
            SimpleDateFormat sd = new SimpleDateFormat(StringDecoder.decode(""));
            boolean isError = false;
            try {
                long validateTime = sd.parse(idea.getActiveEndTime()).getTime();
                long time2 = validateTime - currentTime;
                // An event that has already ended shows the ended text and hides the launch
                // button.
                if (time2 <= 0) {
                    tv_time.setText(StringDecoder.decode(""));
                    iv_launch.setVisibility(View.GONE);
                } else {
                    // 比较参与活动日期与今天的天数，精确到小时
                    Calendar c = Calendar.getInstance();
                    // Counting from today's midnight bases the day count on calendar days rather
                    // than on the current hour.
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    long time = validateTime - c.getTimeInMillis();
                    // This is the number of whole days from midnight to the end time, rounded up
                    // only when more than one hour is left over. An end 2 days 5 hours after
                    // midnight shows 3, while 2 days 30 minutes shows 2.
                    int days = (int) (time / (1000 * 60 * 60 * 24));
                    if (days > 0) {
                        if (time % (1000 * 60 * 60 * 24) > 1000 * 60 * 60) {
                            days = days + 1;
                        }
                        tv_time.setText(days + StringDecoder.decode(""));
                    } else {
                        // When the end is less than a day after midnight, the remaining hours are
                        // counted from now and rounded up: 90 minutes left shows 2, and anything
                        // under one hour shows 1.
                        time = validateTime - System.currentTimeMillis();
                        int hours = (int) (time / (1000 * 60 * 60));
                        if (hours > 0) {
                            hours = (time % (1000 * 60 * 60) > 0) ? hours + 1 : hours;
                        } else {
                            hours = 1;
                        }
                        tv_time.setText(hours + StringDecoder.decode(""));
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
                isError = true;
            }

            if (isError) {
                tv_time.setVisibility(View.GONE);
                tv_dian.setVisibility(View.GONE);
            }
        }
        // The owner row is hidden, label included, when the idea has no user; the summary row is
        // hidden the same way when the summary is empty.
        if (idea.getUser() != null) {
            tv_owner.setText(idea.getUser().getRealName());
        } else {
            tv_owner.setVisibility(View.GONE);
            owner.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(idea.getSummary())) {
            tv_keyword.setText(idea.getSummary());
        } else {
            tv_keyword.setVisibility(View.GONE);
            keyword.setVisibility(View.GONE);
        }

        // Audit mode puts the idea's full content in a fragment added to the R.id.fragment
        // container; otherwise the tabbed pager is built.
        if (isAuditMode) {
            updateAuditButtons();
            DrawIdeaDetailInfoFragment auditInfoFragment = DrawIdeaDetailInfoFragment.newInstance(idea.getFullContent());
            getSupportFragmentManager().beginTransaction().
                    add(R.id.fragment, auditInfoFragment, StringDecoder.decode("")).commit();
        } else {
            setupTabs();
        }
        // Done last because the button's visibility depends on isAuditMode and on the owner id of
        // the idea just loaded.
        updateSubscribeButton();
    }

    /**
     * Receives IdeaHolder events on the main thread, copies the editable fields of the posted idea
     * into the current detail's idea, and re-renders the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateIdea(IdeaHolder idea) {
        if (idea != null) {
            if (idea.idea != null) {
                // Fields are copied onto the existing idea object rather than replacing it, so the
                // id, status, counts and user it already holds stay as they were.
                DrawIdea target = detail.getIdea();
                DrawIdea src = idea.idea;
                target.setName(src.getName());
                target.setSummary(src.getSummary());
                target.setCoverUrl(src.getCoverUrl());
                target.setIsActive(src.getIsActive());
                target.setActiveStartTime(src.getActiveStartTime());
                target.setActiveEndTime(src.getActiveEndTime());
                target.setContent(src.getContent());
                target.setFullContent(src.getFullContent());
                target.setDraftId(src.getDraftId());
                target.setDraftUrl(src.getDraftUrl());
                renderIdea();
            }
        }
    }

    /**
     * Subscribe and unsubscribe results come back through onSuccess2 and onError2, which tell them
     * apart by param code.
     */
    private void subscribeIdea() {
        IdeaSubscribeParam param = new IdeaSubscribeParam(ideaId);
        presenter.postRequest(param);
    }

    private void unsubscribeIdea() {
        IdeaUnSubscribeParam param = new IdeaUnSubscribeParam(ideaId);
        presenter.postRequest(param);
    }

    /**
     * Static so the static download and open helpers can set and read it; it holds the local draft
     * for the idea on screen, or null.
     */
    private static DrawInfo drawInfo;

    /**
     * Runs a chain of checks before opening a draft; a failing check shows a dialog that can't be
     * cancelled and stops. The folder must exist, the paint version must not exceed 27, the canvas
     * must fit the stored maximum size, and the final memory must fit the device budget.
     */
    private static void checkAndOpenDraft(DrawInfo xdrawInfo) {
        if (xdrawInfo == null) return;
        // Recovery from an earlier failed save runs first, so the existence check below looks at
        // the repaired folder.
        xdrawInfo.checkIfSaveFailedAndRecovery(DrawApplication.getInstance());
        boolean isAvaliableDraft = new File(xdrawInfo.getFolderPathNotMakeExist()).exists();
        if (!isAvaliableDraft) {
            CommonDialog.Builder builder = new CommonDialog.Builder(activityContext);
            builder.setCancelable(false);
            builder.setCancelButton(R.string.ok, null);
            builder.setMessage(ResourceHelper.getString(R.string.paint_data_not_exist));
            builder.build().show();
            return;
        }

        // check file compatibility
        ExportDraftInfoModel.ExportDraftInfo.Builder edi = xdrawInfo.getExportDraftInfo();
        if (edi.getPaintVer() > 27) {
            CommonDialog.Builder builder = new CommonDialog.Builder(activityContext);
            builder.setCancelable(false);
            builder.setCancelButton(R.string.ok, null);
            builder.setMessage(R.string.wrong_version);
            builder.build().show();
            return;
        }

        int width = edi.getCanvasWidth();
        int height = edi.getCanvasHeight();
        edi.getMaxMem();
        long finalMem = edi.getFinalMem();
        edi.getMaxCanvasSize();

        // With no stored maximum, the default Integer.MAX_VALUE lets any width and height pass.
        int xmaxCanvasSize = PrefsHelper.getInt2(StringDecoder.decode(""), Integer.MAX_VALUE);
        long limitMem = CanvasRateView.getMemoryBudget(activityContext);

        // Size is checked before memory, so a canvas that is both too large and too heavy reports
        // only its size. For example, a 5000 by 3000 canvas against a maximum of 4096 fails on its
        // width.
        if (width > xmaxCanvasSize || height > xmaxCanvasSize) {
            String msg = String.format(ResourceHelper.getString(R.string.tex_too_large_cant_load), width, height, xmaxCanvasSize);
            CommonDialog.Builder builder = new CommonDialog.Builder(activityContext);
            builder.setCancelable(false);
            builder.setCancelButton(R.string.ok, null);
            builder.setMessage(msg);
            builder.build().show();
        } else if (finalMem > limitMem) {
            CommonDialog.Builder builder = new CommonDialog.Builder(activityContext);
            builder.setCancelable(false);
            builder.setCancelButton(R.string.ok, null);
            builder.setMessage(R.string.cant_import_memory_not_enough);
            builder.build().show();
        } else {
            openDraftInEditor(xdrawInfo);
        }
    }

    /**
     * Sends the new audit status through DrawIdeaSubmitter; on success the status is set locally
     * and the buttons are restyled without reloading the detail.
     */
    private void auditIdea(int status) {
        DrawIdeaSubmitter.submitIdea(mActivity, detail.getIdea(), status, new DrawIdeaSubmitter.IdeaSubmitCallback() {
            @Override
            public void onIdeaSubmitted(DrawIdea resultIdea) {
                detail.getIdea().setStatus(status);
                updateAuditButtons();
            }
        });
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_draw_idea_detail);
    }

    /**
     * Routing the back key through exitActivity makes it behave like the toolbar arrow.
     */
    @Override
    public void onBackPressed() {
        exitActivity();
    }

    /**
     * Dispatches by param code. 106004 marks the idea subscribed and 106005 unsubscribed; both
     * restyle the button and post an IdeaSelection event. 106007 carries the detail response.
     */
    @Override
    public void onSuccess2(IParam param, ResultBase data) {
        if (106004 == param.code()) {
            ToastHelper.show(R.string.Successfully_subscribe, ToastHelper.ToastType.SUCCESS);
            detail.setSubscribe(true);
            updateSubscribeButton();
            EventBus.getDefault().post(new IdeaSelection(detail.getIdea(), true));
        } else if (106005 == param.code()) {
            ToastHelper.show(R.string.Successfully_cancel, ToastHelper.ToastType.SUCCESS);
            detail.setSubscribe(false);
            updateSubscribeButton();
            EventBus.getDefault().post(new IdeaSelection(detail.getIdea(), false));
        } else if (106007 == param.code()) {
            // A detail result with data and an idea replaces the static detail and renders it;
            // missing data or a missing idea shows an error toast and keeps the old detail.
            if (data instanceof DrawIdeaDetailResult) {
                DrawIdeaDetailResult ret = (DrawIdeaDetailResult) data;
                if (ret != null && ret.getData() != null) {
                    DrawIdeaDetailResult.DrawIdeaDetail dt = ret.getData();
                    if (dt.getIdea() == null) {
                        ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                    } else {
                        detail = dt;
                        renderIdea();
                    }
                } else {
                    ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                }
            }
            // For the detail code, the loading dialog opened in initData is dismissed whether or
            // not rendering happened.
            dismissBaseLoadingDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == editRequestCode) {
            DrawIdea newIdea = (DrawIdea) data.getParcelableExtra(StringDecoder.decode(""));
        }
    }

    /**
     * Subscribe and unsubscribe errors show the server's message; a detail error dismisses the
     * loading dialog and shows an error toast. Other codes are not handled.
     */
    @Override
    public void onError2(IParam param, ApiException exception) {
        if (106004 == param.code() || 106005 == param.code()) {
            ToastHelper.show(ResourceHelper.getString(R.string.operation_fail) + StringDecoder.decode("") + exception.getMessage(), ToastHelper.ToastType.ERROR);
        } else if (106007 == param.code()) {
            dismissBaseLoadingDialog();
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
        }
    }

    /**
     * Styles the button as subscribed, with disabled colors, or not subscribed, with an accent
     * background. It then hides the button in audit mode and for the idea's own author.
     */
    private void updateSubscribeButton() {
        if (detail.isSubscribe()) {
            subscribe_btn.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(5.0F), getResources().getColor(R.color.disable_btn_bg)));
            subscribe_btn.setTextColor(getResources().getColor(R.color.disable_btn_txt));
            subscribe_btn.setText(ResourceHelper.getString(R.string.Subscribed));
        } else {
            subscribe_btn.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(5.0F), ThemeUtils.resolveAttrFromContext(mActivity, R.attr.colorAccent).data));
            subscribe_btn.setTextColor(getResources().getColor(R.color.white));
            subscribe_btn.setText(StringDecoder.decode("") + ResourceHelper.getString(R.string.subscription));
        }
        subscribe_btn.setVisibility(isAuditMode ? View.GONE :
                (detail.getIdea() != null && detail.getIdea().getUserId() == AppState.loginUser.getId() ? View.GONE : View.VISIBLE));
    }

    /**
     * Pager adapter for the three tabs: position 0 is the info page, and positions 1 and 2 are
     * works pages of types 1 and 2 for this idea. As an inner class, it reads ideaId and tabTitles
     * from the activity and stores each page it creates in the activity's fragment fields.
     */
    public class DrawIdeaDetailPagerAdapter extends AutoDestroyFragmentPagerAdapter {

        // 数据源
        private ArrayList<Integer> tabIds;
        private DrawIdea idea;

        public DrawIdeaDetailPagerAdapter(FragmentManager fm, ArrayList<Integer> tabIds, DrawIdea idea) {
            super(fm);
            this.tabIds = tabIds;
            this.idea = idea;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Works pages are asked to refresh their adapter when the pager destroys them.
            if (object != null && object instanceof DrawIdeaDetailWorkFragment) {
                ((DrawIdeaDetailWorkFragment) object).refreshAdapter();
            }
        }

        @Override
        public int getCount() {
            return tabIds == null ? 0 : tabIds.size();
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return DrawIdeaDetailInfoFragment.newInstance(idea.getFullContent());
            } else if (position == 1) {
                // Positions 1 and 2 differ only in the type number passed to the works page; any
                // other position falls through to type 2.
                return DrawIdeaDetailWorkFragment.newInstance(1, ideaId);
            }

            return DrawIdeaDetailWorkFragment.newInstance(2, ideaId);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        /**
         * References to the pages are kept in the activity fields as the pager creates or restores
         * them, replacing any earlier reference for the same position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == 0) {
                infoFragment = (DrawIdeaDetailInfoFragment) super.instantiateItem(container, position);
                return infoFragment;
            } else if (position == 1) {
                workFragment = (DrawIdeaDetailWorkFragment) super.instantiateItem(container, position);
                return workFragment;
            }

            secondWorkFragment = (DrawIdeaDetailWorkFragment) super.instantiateItem(container, position);
            return secondWorkFragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            BaseFragment frag = (BaseFragment) object;
            super.setPrimaryItem(container, position, object);
        }
    }

    /**
     * Reads the idea's status into auditStatus and styles the two audit buttons, which both start
     * outlined in the accent color. Status 3 fills the refuse button; status 2 fills the pass
     * button and changes its label to passed; any other status leaves both outlined.
     */
    private void updateAuditButtons() {
        auditStatus = detail.getIdea().getStatus();
        int passColor = Color.parseColor(StringDecoder.decode(""));
        int refuseColor = Color.parseColor(StringDecoder.decode(""));
        Drawable passBg = ThemeDrawables.createSolidStrokeDrawable(DensityUtils2.dp(8), 0, DensityUtils2.dp(1), ThemeUtils.resolveAttrFromContext(mActivity, R.attr.colorAccent).data);
        Drawable refuseBg = ThemeDrawables.createSolidStrokeDrawable(DensityUtils2.dp(8), 0, DensityUtils2.dp(1), ThemeUtils.resolveAttrFromContext(mActivity, R.attr.colorAccent).data);
        tv_refuse.setText(ResourceHelper.getString(R.string.draw_idea_refuse));
        tv_pass.setText(ResourceHelper.getString(R.string.draw_idea_pass));
        switch (auditStatus) {
            // The filled button gets white text, and the other button gets its own stroke and
            // fill.
            case 3:
                passColor = Color.parseColor(StringDecoder.decode(""));
                passBg = ThemeDrawables.createSolidStrokeDrawable(DensityUtils2.dp(8), Color.parseColor(StringDecoder.decode("")), DensityUtils2.dp(1), Color.parseColor(StringDecoder.decode("")));
                refuseBg = ThemeDrawables.createSolidStrokeDrawable(DensityUtils2.dp(8), ThemeUtils.resolveAttrFromContext(mActivity, R.attr.colorAccent).data, DensityUtils2.dp(1), ThemeUtils.resolveAttrFromContext(mActivity, R.attr.colorAccent).data);
                refuseColor = Color.WHITE;
                break;

            case 2:
                refuseColor = Color.parseColor(StringDecoder.decode(""));
                refuseBg = ThemeDrawables.createSolidStrokeDrawable(DensityUtils2.dp(8), Color.parseColor(StringDecoder.decode("")), DensityUtils2.dp(1), Color.parseColor(StringDecoder.decode("")));
                passBg = ThemeDrawables.createSolidStrokeDrawable(DensityUtils2.dp(8), ThemeUtils.resolveAttrFromContext(mActivity, R.attr.colorAccent).data, DensityUtils2.dp(1), ThemeUtils.resolveAttrFromContext(mActivity, R.attr.colorAccent).data);
                passColor = Color.WHITE;
                tv_pass.setText(ResourceHelper.getString(R.string.draw_idea_passed));
                break;
        }
        tv_pass.setBackground(passBg);
        tv_refuse.setBackground(refuseBg);
        tv_pass.setTextColor(passColor);
        tv_refuse.setTextColor(refuseColor);
    }
}

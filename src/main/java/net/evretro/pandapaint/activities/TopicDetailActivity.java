/*
 * Shows one topic: a collapsing header with cover, name, description and counts, a list of notice
 * rows, and a pager of work lists, and lets the user join or leave the topic. initData first shows
 * the topic passed in the intent, then loadDetail asks the presenter for the full detail.
 * onSuccess2 receives both detail responses and join/leave responses and tells them apart by
 * result type and message text. topicBean and currentTopic hold the latest topic and are shared by
 * the click handlers, the EventBus subscribers and the notice rows. EventBus events and returns
 * from other screens trigger new detail loads.
 */
package net.evretro.pandapaint.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ruffian.library.widget.RTextView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.BlurTransformation;
import net.evretro.pandapaint.common.RoundedCornersTransformation;
import net.evretro.pandapaint.database.DeepLinkHandler;
import net.evretro.pandapaint.event.KeyValue;
import net.evretro.pandapaint.event.PointHolder;
import net.evretro.pandapaint.event.SizeBox;
import net.evretro.pandapaint.event.StubNine;
import net.evretro.pandapaint.event.TextPair;
import net.evretro.pandapaint.fans.LoginGuard;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.fragments.TopicDetailFragment;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.bean.TopicBean;
import net.evretro.pandapaint.net.bean.TopicItemDetailBean;
import net.evretro.pandapaint.net.bean.TopicNoticeBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.topic.TopicDetailParam;
import net.evretro.pandapaint.net.param.topic.TopicJoinParam;
import net.evretro.pandapaint.net.param.topic.TopicLeaveParam;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.NumberFormatUtils;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.view.AutoDestroyFragmentPagerAdapter;
import net.evretro.pandapaint.view.ThemeSimplePagerTitleView;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as its own network callback, so every presenter request made here reports back to
 * onSuccess2 or onError2, and as the click listener for the header views.
 */
public class TopicDetailActivity extends BaseActivity implements NetCallback<ResultBase>, View.OnClickListener {
    /**
     * Intent extra keys, assigned once in the static block below from decoded text.
     */
    public static final String EXTRA_TOPIC;
    public static final String EXTRA_DEFAULT_TAB;
    /**
     * Starts as the topic parcelled into the intent and is replaced by each detail response; its
     * id keys the detail, join and leave requests.
     */
    private TopicBean.DataBean topicBean;
    /**
     * Created in setActiContentView and destroyed in onDestroy; all results come back through the
     * NetCallback methods.
     */
    private NetContract.Presenter presenter;

    @BindView(R.id.img_detail_bg)
    ImageView img_detail_bg;
    @BindView(R.id.img_head)
    ImageView img_head;
    @BindView(R.id.textView_user_name)
    TextView textView_user_name;
    @BindView(R.id.tv_workCount)
    TextView tv_workCount;
    @BindView(R.id.tv_readCount)
    TextView tv_readCount;
    @BindView(R.id.tv_memberCount)
    TextView tv_memberCount;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_subTitle)
    TextView tv_subTitle;
    @BindView(R.id.tv_subscribe)
    RTextView tvSubscribe;
    private AppBarLayout appBarLayout;
    @BindView(R.id.collapsing_toolbar_layout)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.container_notice)
    ViewGroup container_notice;
    @BindView(R.id.iv_detail)
    ImageView iv_detail;
    @BindView(R.id.layout_top)
    View layout_top;

    /**
     * Remembers whether the collapsed title is shown, so its visibility changes only when the fade
     * crosses the threshold rather than on every offset callback.
     */
    private boolean titleVisible = false;

    /**
     * Set by onActivityResult for request code 100 and cleared by onSuccess2 once that detail
     * response has been handled.
     */
    private boolean needsReload = false; // 为 true 时，下次详情返回只刷新头部信息

    @BindView(R.id.magic_indicator)
    MagicIndicator magicIndicator;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    /**
     * Stays null until the first full detail response runs setupTabs; onWinWidthChanged checks for
     * that.
     */
    private TopicDetailPagerAdapter pagerAdapter;
    private CommonNavigator commonNavigator;
    /**
     * Indexed by tab position, in the same order as the type list built in setupTabs. The three
     * entries cover the largest tab count.
     */
    private String[] tabTitles = new String[]{
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
    };
    /**
     * Cover URL of the images last loaded. It is null until the first showTopicInfo, so the first
     * call always loads.
     */
    private String coverUrl;

    static {
        EXTRA_TOPIC = StringDecoder.decode("");
        EXTRA_DEFAULT_TAB = StringDecoder.decode("");
    }

    @Override
    protected void setActiContentView() {
        // Registering here means the subscribers below can run from creation until onDestroy
        // unregisters. An analytics event is recorded on every creation.
        setContentView(R.layout.activity_topic_detail);
        presenter = new NetPresenter(this);
        EventBus.getDefault().register(this);
        TCAgent.onEvent(this, StringDecoder.decode(""));
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return true;
    }

    /**
     * Needs topicBean to be non-null. The response arrives in onSuccess2 as a TopicItemDetailBean.
     */
    private void loadDetail() {
        TopicDetailParam param = new TopicDetailParam(topicBean.getId());
        presenter.getRequest(param);
    }

    /**
     * Points to the same object as topicBean after initData and after each detail response; its
     * level is changed locally after join and leave responses.
     */
    private TopicBean.DataBean currentTopic;

    /**
     * Puts the topic and the tab index under the extra keys above and launches this activity from
     * the given context.
     */
    public static void start(Context context, TopicBean.DataBean data, int defaultTab) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra(EXTRA_TOPIC, data);
        intent.putExtra(EXTRA_DEFAULT_TAB, defaultTab);
        context.startActivity(intent);
    }

    /**
     * Each entry in types is the type given to one TopicDetailFragment. Types 1 and 5 are always
     * present, and type 3 is added when the topic type is above 1. For example, topic type 1 gives
     * [1, 5] and type 2 gives [1, 5, 3].
     */
    private void setupTabs() {
        final ArrayList<Integer> types = new ArrayList<>();
        types.add(1);
        types.add(5);
        if (topicBean.getType() > 1) {
            types.add(3);
        }
        // Adjust mode spreads the tab titles evenly across the indicator width instead of letting
        // it scroll.
        commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return types.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setRoundRadius(DensityUtils2.dpToPx(1f));
                indicator.setLineHeight(DensityUtils2.dpToPx(2.7f));
                indicator.setColors(ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data);
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                ThemeSimplePagerTitleView titleView = new ThemeSimplePagerTitleView(context);
                titleView.setText(tabTitles[position]);
                titleView.setTextSize(15);
                titleView.setNormalColor(ThemeUtils.resolveAttrFromContext(context, R.attr.normal_text_color).data);
                titleView.setSelectedColor(ThemeUtils.resolveAttrFromContext(context, R.attr.item_text_color).data);
                // Tapping a title moves the pager to that tab's position, which the pager listener
                // then reflects in the indicator.
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(position);
                    }
                });
                return titleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        pagerAdapter = new TopicDetailPagerAdapter(getSupportFragmentManager(), types, topicBean);
        // A limit of 2 keeps every page (at most three) alive while switching tabs, so lists are
        // not rebuilt.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
        ViewPagerHelper.bind(magicIndicator, viewPager);
        // Default tab 3 selects the third page only when it exists, 2 selects the second, and
        // anything else selects the first. For example, default tab 3 on a topic of type 1 has two
        // tabs; 3 is not 2, so the first page is selected.
        if (topicBean.getDefaultTab() == 3 && types.size() > 2) {
            viewPager.setCurrentItem(2);
        } else if (topicBean.getDefaultTab() == 2) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Called with the intent's topic and again with each detail response; a null topic leaves the
     * header as it is.
     */
    private void showTopicInfo(TopicBean.DataBean topic) {
        if (topic == null) {
            return;
        }
        // Both images reload only when the cover URL differs from the last one loaded. Repeated
        // detail responses with the same cover therefore skip both Glide requests.
        if (coverUrl == null || !coverUrl.equals(topic.getCoverUrl())) {
            // Each request gets its own clone of the options, so the rounded-corner transform on
            // the small cover does not carry over into the blurred background.
            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
            try {
                // A failed load only prints the stack trace; coverUrl is still updated below.
                GlideUtil.getGlideFromFragmentActivity(this).load(topic.getCoverUrl()).apply(requestOptions.clone()
                        .transform(new RoundedCornersTransformation(8))).into(img_head);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
            try {
                GlideUtil.getGlideFromFragmentActivity(this).load(topic.getCoverUrl()).apply(requestOptions.clone()
                        .transform(new BlurTransformation(500))).into(img_detail_bg);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
            coverUrl = topic.getCoverUrl();
        }

        // Level 0 shows the join label; every other level shows the subscribed label.
        if (topic.getLevel() == 0) { // 未加入
            tvSubscribe.setText(StringDecoder.decode("") + ResourceHelper.getString(R.string.subscription));
        } else {
            tvSubscribe.setText(ResourceHelper.getString(R.string.Subscribed));
        }

        textView_user_name.setText(topic.getName());
        tv_title.setText(topic.getName());
        tv_subTitle.setText(topic.getDescription());
        // Counts are shortened by NumberFormatUtils and then given a decoded unit suffix.
        tv_readCount.setText(NumberFormatUtils.formatCount(topic.getReadCount()) + StringDecoder.decode(""));
        tv_memberCount.setText(NumberFormatUtils.formatCount(topic.getMemberCount()) + StringDecoder.decode(""));
        tv_workCount.setText(NumberFormatUtils.formatCount(topic.getWorkCount()) + StringDecoder.decode(""));
    }

    /**
     * Only a non-empty error message is shown; the header and the tabs keep their current state.
     */
    @Override
    public void onError2(IParam param, ApiException e) {
        if (!TextUtils.isEmpty(e.getErrorMessage())) {
            ToastHelper.showToast(e.getErrorMessage(), ToastHelper.ToastType.ERROR);
        }
    }

    @Override
    protected void bindListener() {
        tv_title.setOnClickListener(this);
        tv_subTitle.setOnClickListener(this);
        iv_detail.setOnClickListener(this);
        tv_memberCount.setOnClickListener(this);
        tvSubscribe.setOnClickListener(this);
        // 顶部的渐变
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Alpha is 1 when the header is fully expanded and 0 when it is fully collapsed.
                // For example, with a range of 400, an offset of -360 gives 0.1, which keeps the
                // title hidden, while -380 gives 0.05 and shows it.
                float alpha = 1 - Math.abs(verticalOffset) * 1.0f / appBarLayout.getTotalScrollRange();
                layout_top.setAlpha(alpha);
                container_notice.setAlpha(alpha);
                if (alpha < 0.1) {
                    if (!titleVisible) {
                        textView_user_name.setVisibility(View.VISIBLE);
                        titleVisible = true;
                    }
                } else {
                    if (titleVisible) {
                        textView_user_name.setVisibility(View.GONE);
                        titleVisible = false;
                    }
                }
            }
        });

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        intent.getIntExtra(EXTRA_DEFAULT_TAB, 0);
        topicBean = intent.getParcelableExtra(EXTRA_TOPIC);
        // Without a topic there is no id to request, so the activity warns and closes before any
        // request is sent.
        currentTopic = topicBean;
        if (currentTopic == null) {
            ToastHelper.showToast(StringDecoder.decode(""),
                    ToastHelper.ToastType.WARNING);
            finish();
            return;
        }
        // The intent's data fills the header at once, and the full detail replaces it when it
        // arrives.
        showTopicInfo(topicBean);
        loadDetail();
    }

    @Override
    protected void initView() {
        // The status bar is translucent here, so the toolbar is pushed down by its height to stay
        // below it.
        Toolbar toolbar = findViewById(R.id.toolbar);
        CollapsingToolbarLayout.LayoutParams toolbarParams = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
        toolbarParams.setMargins(0, getStatusBarHeight(), 0, 0);
        setSupportActionBar(toolbar);
        appBarLayout = findViewById(R.id.appBarLayout);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.setTitle("");
        toolbar.setNavigationIcon(ThemeUtils.createTintedDrawable(this, R.mipmap.ic_left_arrow,
                ThemeUtils.resolveAttrFromContext(this, R.attr.topic_info_words_color).data));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Detail responses are recognized by type. Every other result is treated as a join or leave
     * response.
     */
    @Override
    public void onSuccess2(IParam param, ResultBase result) {
        if (result instanceof TopicItemDetailBean) {
            TopicItemDetailBean bean = (TopicItemDetailBean) result;
            TopicBean.DataBean dataBean = bean.getData();
            topicBean = dataBean;
            currentTopic = dataBean;
            // With needsReload set, only the header is refreshed. Otherwise the notices are
            // rebuilt and setupTabs creates a new navigator and pager adapter from the latest
            // topic.
            if (needsReload) {
                needsReload = false;
                showTopicInfo(dataBean);
            } else {
                showTopicInfo(dataBean);
                showNotices(currentTopic);
                setupTabs();
            }
        } else {
            // A leave response is matched against decoded text and a join response against the
            // subscription string. Each updates the label and the local level and posts its event.
            // A message matching neither only shows the toast.
            if (result.getMsg().contains(StringDecoder.decode(""))) {
                tvSubscribe.setText(StringDecoder.decode("") + ResourceHelper.getString(R.string.subscription));
                currentTopic.setLevel(0);
                EventBus.getDefault().post(new SizeBox(currentTopic.getId()));
            } else if (result.getMsg().contains(ResourceHelper.getString(R.string.subscription))) { // 加入话题
                tvSubscribe.setText(ResourceHelper.getString(R.string.Subscribed));
                currentTopic.setLevel(1);
                EventBus.getDefault().post(new StubNine());
            }
            ToastHelper.showToast(result.getMsg(),
                    ToastHelper.ToastType.SUCCESS);
        }
    }

    /**
     * Request codes 0 and 100 reload the detail whatever the result code; 100 limits the refresh
     * to the header.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 || 100 == requestCode) {
            if (100 == requestCode) {
                needsReload = true;
            }
            loadDetail();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title:
            case R.id.tv_subTitle:
            case R.id.iv_detail:
                TopicDetail2Activity.start(TopicDetailActivity.this, currentTopic);
                break;
            case R.id.tv_subscribe:
                // When LoginGuard.redirectToLogin returns true, the click is handled no further.
                if (LoginGuard.redirectToLogin(this)) {
                    return;
                }
                if (currentTopic == null) {
                    return;
                }
                // Joining is sent straight away; any other level needs confirmation in the leave
                // dialog first.
                if (currentTopic.getLevel() == 0) { // 加入话题
                    TopicJoinParam param = new TopicJoinParam(topicBean.getId());
                    presenter.postRequest(param);
                } else { // 离开话题
                    showLeaveDialog();
                }
                break;
            case R.id.tv_memberCount:
                if (LoginGuard.redirectToLogin(this)) {
                    return;
                }
                // 进入用户列表
                Intent intent = new Intent(TopicDetailActivity.this, TopicMembersActivity.class);
                // The full topic is passed under a decoded key so the members screen can read it.
                intent.putExtra(StringDecoder.decode(""), topicBean);
                startActivity(intent);
                break;
        }
    }

    /**
     * The message depends on level 1, 2 or 3; any other level leaves it empty. Confirming sends a
     * leave request, and its response is handled in onSuccess2.
     */
    private void showLeaveDialog() {
        String msg = "";
        if (currentTopic.getLevel() == 1) {
            msg = StringDecoder.decode("");
        } else if (currentTopic.getLevel() == 2) {
            msg = StringDecoder.decode("");
        } else if (currentTopic.getLevel() == 3) {
            msg = StringDecoder.decode("");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringDecoder.decode(""));
        builder.setMessage(msg);
        builder.setPositiveButton(StringDecoder.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TopicLeaveParam param = new TopicLeaveParam(topicBean.getId());
                presenter.postRequest(param);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(StringDecoder.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the presenter and unregistering here end the callbacks and events that were
        // started in setActiContentView.
        presenter.destroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With needsReload normally false, this reload rebuilds the notices and the tabs as well as
     * the header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopicUpdateEvent(KeyValue event) {
        loadDetail();
    }

    /**
     * Copies the event's top value into the need-subscribe flag and its left value into the
     * minimum level; events that arrive before a topic is set are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopicNeedSubscribeEvent(PointHolder event) {
        if (currentTopic != null) {
            currentTopic.setNeedSubsribe(event.getTop());
            currentTopic.setMinLimitLevel(event.getLeft());
        }
    }

    /**
     * The header is 220dp with no notices; with notices it gets 10dp more plus 32dp per row. For
     * example, two notices give 220 + 10 + 64 = 294dp, converted to pixels.
     */
    private void showNotices(TopicBean.DataBean currentTopic) {
        final int dp10 = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(10);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
        params.height = DensityUtils2.dpToPx(220);
        List<TopicNoticeBean> notices = currentTopic.getNotices();
        if (notices == null || notices.isEmpty()) {
            container_notice.setVisibility(View.GONE);
            collapsingToolbarLayout.setLayoutParams(params);
            return;
        }
        params.height += dp10;
        container_notice.setVisibility(View.VISIBLE);
        // Clearing the container first stops rows from piling up when detail responses rebuild the
        // notices.
        container_notice.removeAllViews();
        int height = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(32);
        TypedValue typedValue = new TypedValue();
        // The text color is resolved once from the theme and shared by every row.
        getTheme().resolveAttribute(R.attr.item_text_color, typedValue, true);
        for (final TopicNoticeBean notice : notices) {
            TextView textView = new TextView(TopicDetailActivity.this);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
            textView.setLayoutParams(params2);
            params2.gravity = Gravity.CENTER_VERTICAL;
            textView.setText(notice.getTitle());
            textView.setTextSize(15);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(typedValue.data);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-empty click URL that DeepLinkHandler handles ends the click. Otherwise
                    // the notice opens in NoticeDetailActivity with the user's current level.
                    if (!TextUtils.isEmpty(notice.getClickUrl())) {
                        if (DeepLinkHandler.handleUri(TopicDetailActivity.this, Uri.parse(notice.getClickUrl()))) {
                            return;
                        }
                    }
                    NoticeDetailActivity.start(TopicDetailActivity.this, notice, TopicDetailActivity.this.currentTopic.getLevel());
                }
            });
            // setCompoundDrawables draws using the bounds as given, so the horn icon is sized to
            // 20dp before it is attached.
            Drawable drawableLeft = ContextCompat.getDrawable(TopicDetailActivity.this, R.drawable.notice_horn);
            drawableLeft.setBounds(0, 0, DensityUtils2.dpToPx(20), DensityUtils2.dpToPx(20));
            textView.setCompoundDrawables(drawableLeft, null, null, null);
            textView.setCompoundDrawablePadding(DensityUtils2.dpToPx(5));
            container_notice.addView(textView);
            params.height += height;
        }
        collapsingToolbarLayout.setLayoutParams(params);
    }

    /**
     * Builds one TopicDetailFragment per tab type. fragments tracks the pages between
     * instantiateItem and destroyItem, so refreshVisibleFragments reaches only pages that
     * currently exist.
     */
    public class TopicDetailPagerAdapter extends AutoDestroyFragmentPagerAdapter {
        private ArrayList<Integer> tabTypes;
        private List<TopicDetailFragment> fragments = new ArrayList<>();
        private TopicBean.DataBean topic;

        public TopicDetailPagerAdapter(FragmentManager fm, ArrayList<Integer> tabTypes, TopicBean.DataBean data) {
            super(fm);
            this.tabTypes = tabTypes;
            topic = data;
        }

        /**
         * Only fragments attached to the fragment manager are told to reload.
         */
        public void refreshVisibleFragments() {
            for (TopicDetailFragment fragment : fragments) {
                if (fragment.isAdded()) {
                    fragment.onReload();
                }
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            TopicDetailFragment fragment = (TopicDetailFragment) object;
            fragments.remove(fragment);
        }

        @Override
        public int getCount() {
            // A null type list yields no pages.
            return tabTypes == null ? 0 : tabTypes.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The tab's type and the topic the adapter was built with are handed to the new
            // fragment before it is returned.
            TopicDetailFragment fragment = new TopicDetailFragment();
            fragment.setOrderParams(tabTypes.get(position), topic);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from tabTitles at the same position as the tab type.
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);
            fragments.add((TopicDetailFragment) object);
            return object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            TopicDetailFragment fragment = (TopicDetailFragment) object;
            super.setPrimaryItem(container, position, object);
        }
    }

    /**
     * A window width change makes every live tab reload; before the first detail response there is
     * no adapter.
     */
    @Override
    protected void onWinWidthChanged() {
        super.onWinWidthChanged();
        if (pagerAdapter != null) {
            pagerAdapter.refreshVisibleFragments();
        }
    }

    /**
     * Each notice event triggers a detail reload, which rebuilds the notice rows from the new
     * response.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoticeEvent(TextPair event) {
        loadDetail();
    }
}

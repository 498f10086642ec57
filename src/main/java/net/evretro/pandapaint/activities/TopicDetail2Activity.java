/*
 * Shows one topic passed in through the starting Intent: its cover, title, description and counts,
 * a horizontal strip of members, and a paged, pull-to-refresh list of notices. The base-class
 * hooks setActiContentView, initView, initData and bindListener create the presenter, the adapters
 * and the listeners. initData starts autoRefresh, which reaches loadNotices through
 * refreshNotices. Replies arrive in onSuccess2 and onError2, which clear the shared loading flag
 * and move noticePage forward. EventBus events, registered in bindListener and unregistered in
 * onDestroy, reload the notices or patch the cached topic.
 */
package net.evretro.pandapaint.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.RoundedCornersTransformation;
import net.evretro.pandapaint.database.DeepLinkHandler;
import net.evretro.pandapaint.event.KeyValue;
import net.evretro.pandapaint.event.PointHolder;
import net.evretro.pandapaint.event.TextPair;
import net.evretro.pandapaint.fans.LoginGuard;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.TopicDetailMemberAdapter;
import net.evretro.pandapaint.adapters.TopicDetailNoticeAdapter;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.bean.NoticeListBean;
import net.evretro.pandapaint.net.bean.TopicBean;
import net.evretro.pandapaint.net.bean.TopicNoticeBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.topic.TopicNoticeListParam;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.NumberFormatUtils;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.AtTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopicDetail2Activity extends BaseActivity implements NetCallback<ResultBase>, View.OnClickListener {
    private NetContract.Presenter presenter;
    @BindView(R.id.contribute_setting_view)
    RelativeLayout contribute_setting_view;
    @BindView(R.id.img_head)
    ImageView img_head;
    @BindView(R.id.iv_add_notice)
    ImageView iv_add_notice;
    @BindView(R.id.iv_edit_topic)
    ImageView iv_edit_topic;
    @BindView(R.id.iv_members)
    ImageView iv_members;
    @BindView(R.id.rv_members)
    RecyclerView rv_members;
    @BindView(R.id.rv_notice)
    RecyclerView rv_notice;
    @BindView(R.id.smart_refresh_layout)
    SmartRefreshLayout swipe_refresh_layout;
    @BindView(R.id.tv_desc)
    AtTextView tv_desc;
    @BindView(R.id.tv_empty)
    TextView tv_empty;
    @BindView(R.id.tv_memberCount)
    TextView tv_memberCount;
    @BindView(R.id.tv_readCount)
    TextView tv_readCount;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_workCount)
    TextView tv_workCount;
    private HorizontalDividerItemDecoration dividerDecoration;
    @BindView(R.id.container_member_count)
    View container_member_count;
    @BindView(R.id.container_members)
    View container_members;
    /**
     * Set true by loadNotices and cleared only by replies whose request code is 101022, so
     * refreshNotices does nothing while a notice page is still pending.
     */
    private boolean loading;
    private TopicDetailMemberAdapter memberAdapter;
    /**
     * The 1-based page the next loadNotices asks for; refreshNotices resets it to 1 and onSuccess2
     * adds one after each non-empty page.
     */
    private int noticePage;
    private TopicDetailNoticeAdapter noticeAdapter;
    private TopicBean.DataBean topic;

    /**
     * If dataBean is null, initData reads no topic, shows a warning toast and finishes at once.
     */
    public static void start(final Context context, final TopicBean.DataBean dataBean) {
        context.startActivity(new Intent(context, TopicDetail2Activity.class).putExtra(StringDecoder.decode(""), dataBean));
    }

    /**
     * The flag is set before the request so that a refresh arriving before the reply is ignored;
     * load-more calls this directly and so bypasses that check.
     */
    private void loadNotices() {
        this.loading = true;
        this.presenter.getRequest(new TopicNoticeListParam(this.topic.getId(), this.noticePage));
    }

    /**
     * Keeps the source data in Glide's disk cache and rounds the corners with radius 8; if
     * GlideUtil throws, the trace is printed and img_head is left as it was.
     */
    private void loadCover(final String s) {
        BaseRequestOptions options = (RequestOptions) new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
        try {
            GlideUtil.getGlideFromFragmentActivity(this)
                    .load(s)
                    .apply(((RequestOptions) options.clone()).transform(new RoundedCornersTransformation(8)))
                    .into(this.img_head);
        } catch (GlideUtil.GlideException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needs noticeAdapter from initView. The divider colour comes from the theme attribute
     * all_line_gray and is inset 21dp from the start edge.
     */
    private void setupNoticeList() {
        final TypedValue typedValue = new TypedValue();
        this.getTheme().resolveAttribute(R.attr.all_line_gray, typedValue, true);
        this.dividerDecoration = new HorizontalDividerItemDecoration.Builder(this).color(typedValue.data).margin(DensityUtil.dp2px(21.0f), 0).sizeResId(R.dimen.divider).build();
        this.rv_notice.setHasFixedSize(true);
        this.rv_notice.setNestedScrollingEnabled(false);
        this.rv_notice.addItemDecoration(this.dividerDecoration);
        this.rv_notice.setLayoutManager(new LinearLayoutManager(this));
        this.rv_notice.setAdapter(this.noticeAdapter);
    }

    /**
     * Clears the list and reopens load-more, then shows tv_empty until a non-empty page hides it
     * again; the request always asks for page 1.
     */
    private void refreshNotices() {
        if (this.loading) {
            return;
        }
        this.noticePage = 1;
        this.noticeAdapter.clearItems();
        this.noticeAdapter.notifyDataSetChanged();
        this.swipe_refresh_layout.setLoadmoreFinished(false);
        this.tv_empty.setVisibility(View.VISIBLE);
        this.loadNotices();
    }

    /**
     * Adapter and items only; the horizontal layout manager for rv_members is set in initView.
     */
    private void setupMembers() {
        this.memberAdapter = new TopicDetailMemberAdapter(this);
        this.memberAdapter.setItems(this.topic.getMembers());
        this.rv_members.setAdapter(this.memberAdapter);
    }

    /**
     * Each count is formatted by NumberFormatUtils and then given a fixed suffix.
     */
    private void bindTopicInfo() {
        if (this.topic != null) {
            this.loadCover(this.topic.getCoverUrl());
            this.tv_title.setText(this.topic.getName());
            this.tv_desc.setClickParent(false);
            this.tv_desc.setAtText(this.topic.getDescription());
            this.tv_readCount.setText(NumberFormatUtils.formatCount(this.topic.getReadCount()) + StringDecoder.decode(""));
            this.tv_memberCount.setText(NumberFormatUtils.formatCount(this.topic.getMemberCount()) + StringDecoder.decode(""));
            this.tv_workCount.setText(NumberFormatUtils.formatCount(this.topic.getWorkCount()) + StringDecoder.decode(""));
        }
    }

    @Override
    public void onError2(final IParam param, final ApiException ex) {
        // Only a failed notice-list request (code 101022, which onSuccess2 reads as a
        // NoticeListBean) releases the loading flag and stops both spinners; other failures only
        // show a toast.
        if (101022 == param.code()) {
            this.loading = false;
            this.swipe_refresh_layout.finishRefresh();
            this.swipe_refresh_layout.finishLoadmore();
        }
        // Error code -1002 shows a fixed message instead of the server text; an empty server
        // message shows nothing.
        if (-1002 == ex.getErrorCode()) {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            return;
        }
        if (!TextUtils.isEmpty(ex.getErrorMessage())) {
            ToastHelper.show(ex.getErrorMessage(), ToastHelper.ToastType.ERROR);
        }
    }

    @Override
    protected void bindListener() {
        EventBus.getDefault().register(this);
        this.iv_edit_topic.setOnClickListener(this);
        this.iv_add_notice.setOnClickListener(this);
        this.container_member_count.setOnClickListener(this);
        // The activity handles clicks on the header views and on the notice rows (notice_root);
        // noticeAdapter must already exist, so initView has to run first.
        this.noticeAdapter.setClickListener(this);
        this.swipe_refresh_layout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(final RefreshLayout refreshLayout) {
                TopicDetail2Activity.this.loadNotices();
            }
        });
        this.swipe_refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                TopicDetail2Activity.this.refreshNotices();
            }
        });
        this.contribute_setting_view.setOnClickListener(this);
    }

    @Override
    protected void initData(final Bundle bundle) {
        // A missing topic ends the screen before any view is filled or any request is made.
        this.topic = (TopicBean.DataBean) this.getIntent().getParcelableExtra(StringDecoder.decode(""));
        if (this.topic == null) {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.WARNING);
            this.finish();
            return;
        }
        // Level above 1 may add notices, level above 2 may edit the topic
        if (this.topic.getLevel() > 1) {
            this.iv_add_notice.setVisibility(View.VISIBLE);
        }
        if (this.topic.getLevel() > 2) {
            this.iv_edit_topic.setVisibility(View.VISIBLE);
        }
        this.bindTopicInfo();
        this.setupMembers();
        this.setupNoticeList();
        // Fires the refresh listener, so the first notice page loads through refreshNotices with
        // noticePage set to 1.
        this.swipe_refresh_layout.autoRefresh();
    }

    @Override
    protected void initView() {
        // Orientation 0 is LinearLayoutManager.HORIZONTAL.
        this.rv_members.setLayoutManager(new LinearLayoutManager(this, 0, false));
        this.noticeAdapter = new TopicDetailNoticeAdapter(this);
    }

    @Override
    public void onSuccess2(final IParam param, final ResultBase resultBase) {
        // Replies with code 101022 are assumed to be NoticeListBean; both spinners stop whether or
        // not the page holds data.
        if (101022 == param.code()) {
            this.loading = false;
            this.swipe_refresh_layout.finishLoadmore();
            this.swipe_refresh_layout.finishRefresh();
            final List<TopicNoticeBean> data;
            // An empty or null page ends load-more and leaves noticePage unchanged, so tv_empty
            // stays visible when the first page is empty.
            if ((data = ((NoticeListBean) resultBase).getData()) == null || data.size() == 0) {
                this.swipe_refresh_layout.setLoadmoreFinished(true);
                return;
            }
            this.tv_empty.setVisibility(View.GONE);
            // Example: page 1 with 10 items replaces the list and noticePage becomes 2; a
            // load-more then appends page 2 and makes it 3; an empty page 3 stops load-more.
            if (this.noticePage == 1) {
                this.noticeAdapter.setItems(data);
            } else {
                this.noticeAdapter.addAllItems(data);
            }
            this.noticeAdapter.notifyDataSetChanged();
            ++this.noticePage;
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.container_member_count: {
                // When redirectToLogin returns true, the click stops here and the members screen
                // is not opened.
                if (LoginGuard.redirectToLogin(this)) {
                    return;
                }
                final Intent intent = new Intent(this, TopicMembersActivity.class);
                intent.putExtra(StringDecoder.decode(""), this.topic);
                this.startActivity(intent);
                break;
            }
            case R.id.contribute_setting_view: {
                ContributeSettingActivity.start(
                        this.mActivity,
                        this.topic.getId(),
                        this.topic.getCreator(),
                        this.topic.getMinLimitLevel(),
                        this.topic.getNeedSubsribe()
                );
                break;
            }
            case R.id.iv_add_notice: {
                // Id 0 with the topic's id as faction id is what NoticeAddActivity receives for a
                // notice that does not exist yet.
                final TopicNoticeBean notice = new TopicNoticeBean();
                notice.setFactionId(this.topic.getId());
                notice.setId(0);
                NoticeAddActivity.start(this, notice);
                break;
            }
            case R.id.iv_edit_topic: {
                if (this.topic == null) {
                    return;
                }
                // Only level exactly 3 opens the editor, even though iv_edit_topic is shown for
                // any level above 2; request code 0.
                if (this.topic.getLevel() == 3) {
                    final Intent intent2 = new Intent(this, TopicCreateActivity.class);
                    intent2.putExtra(StringDecoder.decode(""), this.topic.getId());
                    intent2.putExtra(StringDecoder.decode(""), this.topic.getCoverUrl());
                    intent2.putExtra(StringDecoder.decode(""), this.topic.getName());
                    intent2.putExtra(StringDecoder.decode(""), this.topic.getDescription());
                    this.startActivityForResult(intent2, 0);
                    break;
                }
                break;
            }
            case R.id.notice_root: {
                final TopicNoticeBean topicNoticeBean;
                // The tag on each notice row carries its TopicNoticeBean; a row without one is
                // ignored.
                if ((topicNoticeBean = (TopicNoticeBean) view.getTag()) == null) {
                    break;
                }
                // A non-empty click URL that DeepLinkHandler accepts replaces the detail screen;
                // otherwise the detail opens with the topic's level.
                if (!TextUtils.isEmpty(topicNoticeBean.getClickUrl()) && DeepLinkHandler.handleUri(this, Uri.parse(topicNoticeBean.getClickUrl()))) {
                    return;
                }
                NoticeDetailActivity.start(this, topicNoticeBean, this.topic.getLevel());
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter and balances the EventBus registration made in bindListener.
        this.presenter.destroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoticeEvent(final TextPair textPair) {
        this.refreshNotices();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopicNeedSubscribeEvent(final PointHolder pointHolder) {
        if (this.topic != null) {
            this.topic.setNeedSubsribe(pointHolder.getTop());
            this.topic.setMinLimitLevel(pointHolder.getLeft());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopicUpdateEvent(final KeyValue keyValue) {
        this.loadCover(keyValue.key);
        this.topic.setCoverUrl(keyValue.key);
        this.topic.setDescription(keyValue.value);
        this.tv_desc.setAtText(keyValue.value);
    }

    @Override
    protected void setActiContentView() {
        this.setContentView(R.layout.activity_topic_detail2);
        // The presenter reports back to this activity and must exist before the first loadNotices.
        this.presenter = new NetPresenter(this);
    }

    public TopicDetail2Activity() {
        this.noticePage = 1;
        this.loading = false;
    }
}

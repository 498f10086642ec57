/*
 * Shows a paged, searchable list of topics and, depending on the mode in the launching intent,
 * either lets the user browse them (mode 0) or pick one and return it to the caller (mode 1).
 * Requests go through a NetPresenter built with this activity as its callback, and the answers
 * arrive in onSuccess2 or onError2. Those callbacks update the shared paging state (page number,
 * server cursor, keyword, loading flag) and the adapter. Pull-to-refresh, load-more, the search
 * box and returns from topic creation all reset or advance that state and then call requestTopics.
 * EventBus delivers topic selections and RankHolder events to the subscriber methods.
 */
package net.evretro.pandapaint.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import net.evretro.pandapaint.event.TopicCreatedEvent;
import net.evretro.pandapaint.event.RankHolder;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fans.LoginGuard;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.ListAdapter;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.bean.TopicBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.topic.TopicListParam;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopicListActivity extends BaseActivity implements NetCallback<TopicBean>, TextView.OnEditorActionListener {

    /**
     * Intent key for the int mode read in initData; 0 browses the list, 1 chooses a topic.
     */
    public static final String EXTRA_MODE = StringDecoder.decode("");
    public static int REQUEST_CREATE_TOPIC = 100, REQUEST_SELECT_TOPIC = 101;

    @BindView(R.id.search_edittext)
    EditText search_edittext;
    @BindView(R.id.swipe_refresh_layout)
    SmartRefreshLayout swipe_refresh_layout;
    @BindView(R.id.view_no_data)
    NoDataAndErrorDataView view_no_data;
    @BindView(R.id.rv_topics)
    EmptyRecyclerView rv_topics;
    private NetContract.Presenter presenter;
    private ListAdapter adapter;
    private TopBar topBar;
    private HorizontalDividerItemDecoration dividerDecoration;
    /**
     * Page number sent with each request; 1 means a fresh list whose result replaces the adapter
     * contents, and any higher value appends.
     */
    private int pageIndex = 1;
    /**
     * Cursor taken from each response and sent back with the next request; it is reset together
     * with pageIndex whenever the list restarts.
     */
    private String pageCursor = StringDecoder.decode("");
    private String keyword = "";
    /**
     * Set while a refresh or load-more request is in flight so a second gesture does not start an
     * overlapping one; both network callbacks clear it.
     */
    private boolean loading = false;
    private int mode;

    /**
     * Sends the current page number, keyword and cursor; the result comes back asynchronously
     * through onSuccess2 or onError2.
     */
    private void requestTopics() {
        TopicListParam param = new TopicListParam(pageIndex, keyword, pageCursor);
        presenter.getRequest(param);
    }

    public static void start(Context context, int mode) {
        Intent mIntent = new Intent(context, TopicListActivity.class);
        mIntent.putExtra(EXTRA_MODE, mode);
        context.startActivity(mIntent);
    }

    /**
     * Removes any previous decoration first so repeated calls do not stack dividers, then builds
     * one whose color is resolved from the theme attribute all_line_gray, so the line follows the
     * current theme.
     */
    private void setupDivider() {
        if (rv_topics != null) {
            if (dividerDecoration != null) {
                rv_topics.removeItemDecoration(dividerDecoration);
            }
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.all_line_gray, typedValue, true);
            dividerDecoration = new HorizontalDividerItemDecoration.Builder(this)
                    .color(typedValue.data)
                    .sizeResId(R.dimen.divider)
                    .build();
            rv_topics.addItemDecoration(dividerDecoration);
        }
    }

    private void loadMore() {
        if (loading) {
            return;
        }
        loading = true;
        requestTopics();
    }

    /**
     * A connection failure switches the list into its error state, and a non-empty server message
     * is shown as a toast. Both the refresh and load-more spinners are stopped because either
     * gesture may have started the request.
     */
    @Override
    public void onError2(IParam param, ApiException e) {
        if (e.isConnectionFailed()) {
            rv_topics.setError();
        }
        if (!TextUtils.isEmpty(e.getErrorMessage())) {
            ToastHelper.show(e.getErrorMessage(), ToastHelper.ToastType.ERROR);
        }
        swipe_refresh_layout.finishRefresh();
        swipe_refresh_layout.finishLoadmore();
        loading = false;
    }

    @Override
    protected void bindListener() {
        search_edittext.setOnEditorActionListener(this);
        swipe_refresh_layout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                loadMore();
            }
        });
        // Refresh restarts from page 1 with a reset cursor and re-enables load-more, which
        // onSuccess2 disables after an empty page.
        swipe_refresh_layout.setOnRefreshListener(refreshLayout -> {
            if (loading) {
                return;
            }
            pageIndex = 1;
            pageCursor = StringDecoder.decode("");
            loading = true;
            swipe_refresh_layout.setLoadmoreFinished(false);
            requestTopics();
        });
        // Retry from the empty or error view goes through the refresh path instead of requesting
        // directly.
        view_no_data.setRetryHandler(() -> swipe_refresh_layout.autoRefresh());

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // topBar and rv_topics are assigned in initView, which has to run before this method.
        mode = getIntent().getIntExtra(EXTRA_MODE, 0);
        topBar.setNavigationClickListener(null);
        if (mode == 0) {
            topBar.setTitle(R.string.topic_list);
        } else {
            topBar.setTitle(R.string.topic_choose_topic);
        }
        topBar.setRightText(getString(R.string.topic_create_topic), v -> {
            // When the guard returns true the handler stops before any level check.
            if (LoginGuard.redirectToLogin(this)) {
                return;
            }
            // creating a topic requires at least level 1
            if (AppState.loginUser.getLevel() < 1) {
                CommonDialog.Builder builder = new CommonDialog.Builder(mActivity);
                builder.setTitle(R.string.please_upload_to_resident);
                builder.setMessage(R.string.need_level1_to_create_topic);
                builder.setCancelButton(R.string.quit, null);
                builder.setConfirmButton(R.string.go_to_answer, new TopicListClickListener(TopicListActivity.this));
                builder.build().show();
            } else {
                // The request code follows the mode so onActivityResult knows whether to reload
                // the list or return the new topic as a selection; a mode other than 0 or 1 starts
                // nothing.
                Intent intent = new Intent(TopicListActivity.this, TopicCreateActivity.class);
                if (mode == 0) {
                    startActivityForResult(intent, REQUEST_CREATE_TOPIC);
                } else if (mode == 1) {
                    startActivityForResult(intent, REQUEST_SELECT_TOPIC);
                }
            }
        });
        // The adapter also receives the mode, and the first page is requested as soon as the list
        // is wired up.
        adapter = new ListAdapter(this, mode);
        rv_topics.setLayoutManager(new LinearLayoutManager(this));
        rv_topics.setAdapter(adapter);
        rv_topics.setEmptyView(view_no_data);
        requestTopics();
    }

    @Override
    protected void initView() {
        topBar = findViewById(R.id.topbar_topic_list);
        setupDivider();
    }


    /**
     * Example: with pageIndex 1 the items replace the list and pageIndex becomes 2, so the next
     * load-more appends page 2. An empty or null page marks load-more as finished and returns with
     * pageIndex unchanged.
     */
    @Override
    public void onSuccess2(IParam param, TopicBean bean) {
        loading = false;
        swipe_refresh_layout.finishLoadmore();
        swipe_refresh_layout.finishRefresh();
        // The cursor is saved before the empty check, so it advances even when the page has no
        // items.
        pageCursor = bean.getPageIndex();
        if (bean.getData() == null || bean.getData().size() == 0) {
            swipe_refresh_layout.setLoadmoreFinished(true);
            adapter.notifyDataSetChanged();
            return;
        }
        if (pageIndex == 1) {
            adapter.setItems(bean.getData());
        } else {
            adapter.addAllItems(bean.getData());
        }
        adapter.notifyDataSetChanged();
        pageIndex++;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child activity changes nothing here.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CREATE_TOPIC) {
            pageIndex = 1;
            pageCursor = StringDecoder.decode("");
            requestTopics();
            // The list reloads from page 1, and subscribers to TopicCreatedEvent are told that a
            // topic was created.
            EventBus.getDefault().post(new TopicCreatedEvent());
        } else if (requestCode == REQUEST_SELECT_TOPIC) {
            // The chosen topic comes back as a parcelable extra and goes through the same checks
            // as a selection delivered by EventBus.
            onSelectTag(data.getParcelableExtra(StringDecoder.decode("")));
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is destroyed and the EventBus registration made in setActiContentView is
        // removed; without the unregister the bus would keep delivering events to a finished
        // activity.
        super.onDestroy();
        presenter.destroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_topic_list);
        // The presenter is created here, so requestTopics may only be called after this method has
        // run.
        presenter = new NetPresenter(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A search starts a new list: paging is reset, the current items are cleared at once, the
        // keyword is read from the field and load-more is re-enabled. Returning false leaves the
        // event to the editor's default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            pageIndex = 1;
            pageCursor = StringDecoder.decode("");
            adapter.clearItems();
            keyword = v.getText().toString();
            swipe_refresh_layout.setLoadmoreFinished(false);
            requestTopics();
            hideSoftInput();

        }
        return false;
    }
    /**
     * Called both by EventBus and directly from onActivityResult. The tag is returned only if the
     * user's level reaches its minimum limit and, when its needSubsribe value is 1, its own level
     * is at least 1; otherwise a warning toast is shown and the screen stays open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectTag(TopicBean.DataBean tag) {
        // only handled when the list was opened for choosing a topic
        if (mode == 1) {
            BaseUser loginUser = AppState.loginUser;
            if (tag.getMinLimitLevel() > loginUser.getLevel()) {
                ToastHelper.show(ResourceHelper.getString(R.string.level_toast_minlevel), ToastHelper.ToastType.WARNING);
                return;
            }
            if (tag.getNeedSubsribe() == 1 && tag.getLevel() < 1) {
                ToastHelper.show(ResourceHelper.getString(R.string.level_toast_needsubscribe), ToastHelper.ToastType.WARNING);
                return;
            }
            // The tag is sent back to the caller as the activity result and the screen closes.
            Intent intent = new Intent();
            intent.putExtra(StringDecoder.decode(""), tag);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLoginStateChanged(RankHolder changed) {
        // Only a rank value of 1 triggers a refresh; other values are ignored.
        if (changed.rank == 1) {
            swipe_refresh_layout.autoRefresh();
        }
    }

}

/*
 * Shows one user's topics and subscribed albums in a pull-to-refresh list, with page-by-page
 * loading of more topics. Each load sends a topic-page request and an album request through the
 * presenter, and both answers come back to onSuccess2 or onError2, which branch on the request's
 * code. The page counter and the loading flag are shared by the refresh, load-more and response
 * paths. Mode 0 also lets the user pin or unpin a topic from a long-press menu, and EventBus
 * events trigger reloads or remove rows.
 */
package net.evretro.pandapaint.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.event.RankHolder;
import net.evretro.pandapaint.event.SizeBox;
import net.evretro.pandapaint.event.StubNine;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.TopicListActivity;
import net.evretro.pandapaint.adapters.ListSimpleAdapter;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.bean.AlbumSubscribedBean;
import net.evretro.pandapaint.net.bean.TopicBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.topic.MyTopicListParam;
import net.evretro.pandapaint.net.param.topic.TopicTopParam;
import net.evretro.pandapaint.net.param.work.album.AlbumSubscribedParam;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.theme.fragment.BaseFragment;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.ContextMenuRecyclerView;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives every network answer itself as the presenter's callback, so a single handler must tell
 * the different requests apart by param.code().
 */
public class SubscriptionFragment extends BaseFragment implements NetCallback<ResultBase> {
    /**
     * Argument keys written by newInstance and read back in onCreate; both sides use the same
     * decoded strings.
     */
    public static final String ARG_USER_ID = StringDecoder.decode("");


    public static final String ARG_MODE = StringDecoder.decode("");

    private SmartRefreshLayout refreshLayout;
    private EmptyRecyclerView recyclerView;
    private NoDataAndErrorDataView emptyView;

    private ListSimpleAdapter adapter;

    private NetContract.Presenter presenter;

    /**
     * Stays -1 until onCreate copies the argument, and is replaced by the logged-in user's id on a
     * RankHolder event with rank 1.
     */
    private int userId = -1;

    /**
     * Mode 0 turns on the context menu, the no-data click, the no-data tips and the resume reload;
     * mode 1 only clears the refresh layout's margins.
     */
    private int mode = 0;
    /**
     * Next topic page to request: refresh resets it to 1, the page-1 answer replaces the list and
     * sets it to 2, and a load-more then asks for page 2 and appends.
     */
    private int page = 1;
    /**
     * Guards against overlapping loads; whichever response arrives first clears it.
     */
    private boolean loading = false;
    /**
     * Lets the first onResume do nothing, because initData has already started a refresh.
     */
    private boolean firstResume = true;

    /**
     * Set by a StubNine event and consumed on the next onResume.
     */
    private boolean needRefresh = false;

    public SubscriptionFragment() {
    }

    /**
     * The fragment should be built here, because onCreate reads both arguments without a null
     * check on the bundle.
     */
    public static SubscriptionFragment newInstance(int userId, int mode) {
        SubscriptionFragment gallery = new SubscriptionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_USER_ID, userId);
        args.putInt(ARG_MODE, mode);
        gallery.setArguments(args);
        return gallery;
    }


    @Override
    protected void onThemeChanged(Resources.Theme theme, int id) {

    }


    private void loadData() {
        MyTopicListParam param = new MyTopicListParam(userId, page, 0);
        presenter.getRequest(param);

        // Albums are always asked for page 1, so every load, load-more included, replaces the
        // album list.
        AlbumSubscribedParam param2 = new AlbumSubscribedParam(userId, 1);
        presenter.getRequest(param2);
    }

    private void refreshData() {
        if (loading) {
            return;
        }
        loading = true;
        // Re-enables load-more, which an empty or failed page may have switched off.
        refreshLayout.setLoadmoreFinished(false);
        recyclerView.setLoading();
        page = 1;
        loadData();
    }

    /**
     * Clears the loading flag for any failed request, but only a failed topic request switches the
     * list to its error view and stops the refresh and load-more spinners.
     */
    @Override
    public void onError2(IParam param, ApiException exception) {
        loading = false;

        if (!TextUtils.isEmpty(exception.getErrorMessage())) {
            ToastHelper.show(exception.getErrorMessage(), ToastHelper.ToastType.ERROR);
        }
        if (101012 == param.code()) {
            recyclerView.setError();
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadmore();
        }
    }

    @Override
    protected void setListeners() {
        // Load-more leaves page as it is, so it fetches the page after the last one received.
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                if (loading) {
                    return;
                }
                loading = true;
                loadData();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshData();
            }
        });
        emptyView.setRetryHandler(() -> refreshData());
        // In mode 0, tapping the no-data view opens TopicListActivity with 0.
        if (mode == 0) {
            emptyView.setNoDataListener(v -> TopicListActivity.start(getContext(), 0));
        }
    }

    @Override
    protected void initViews(View contentView) {
        refreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.swipe_refresh_layout);
        emptyView = (NoDataAndErrorDataView) contentView.findViewById(R.id.view_no_data);
        recyclerView = (EmptyRecyclerView) contentView.findViewById(R.id.rv_topic);

        // Only mode 0 rows get a long-press menu.
        if (mode == 0) {

            registerForContextMenu(recyclerView);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ListSimpleAdapter(getContext(), mode);

        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        recyclerView.setEmptyView(emptyView);
        // Turning off change animations keeps rows from cross-fading when the adapter calls
        // notifyDataSetChanged.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        if (mode == 1) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
        }
        View mRootView = contentView.findViewById(R.id.rootview);

        // Registers the adapter, the empty view and the root tint, so a theme change restyles them
        // together.
        ThemeApplier.ThemeBuilder builder = new ThemeApplier.ThemeBuilder(getActivity());
        builder.listeners(adapter);
        builder.listeners(emptyView);
        builder.addViewTint(mRootView, R.attr.item_clor);
        themeListener = builder.build();

    }

    @Override
    protected void initData() {
        // The presenter must exist before autoRefresh, since the refresh path goes through
        // refreshData and loadData, which use it.
        presenter = new NetPresenter(this);
        if (mode == 0) {
            emptyView.setNoDataTips(getString(R.string.no_data_sub));
        }
        refreshLayout.autoRefresh();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_subscription, container, false);
    }


    /**
     * The null check lets events call this before initViews or after the view is gone without a
     * crash.
     */
    public void reload() {
        if (null != refreshLayout) {
            refreshLayout.setLoadmoreFinished(false);
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onSuccess2(IParam param, ResultBase result) {
        // Any response stops both spinners, even though the matching request may still be in
        // flight.
        loading = false;
        refreshLayout.finishLoadmore();
        refreshLayout.finishRefresh();

        // For this code, a success toast is shown and the whole list is reloaded from page 1.
        if (101018 == param.code()) {

            ToastHelper.show(getString(R.string.operation_success), ToastHelper.ToastType.SUCCESS);
            refreshData();
        } else if (101012 == param.code()) {
            TopicBean bean = (TopicBean) result;
            // A missing body shows the error view and stops further load-more.
            if (bean == null || bean.getData() == null) {
                recyclerView.setError();
                refreshLayout.setLoadmoreFinished(true);
                return;
            }
            // An empty page switches off load-more but is still applied, so page 1 empty clears
            // the list.
            if (bean.getData().isEmpty()) {
                refreshLayout.setLoadmoreFinished(true);
            }

            if (page == 1) {
                adapter.setItems(bean.getData());
            } else {
                adapter.addAllItems(bean.getData());
            }
            page++;
            adapter.notifyDataSetChanged();

        } else if (107008 == param.code()) {
            // The album answer is applied with no null check, unlike the topic answer.
            AlbumSubscribedBean res = (AlbumSubscribedBean) result;
            adapter.setAlbums(res.getData());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        ContextMenuRecyclerView.RecyclerContextMenuInfo info = (ContextMenuRecyclerView.RecyclerContextMenuInfo) item.getMenuInfo();
        // The position bound skips stale menu info left after the list shrank.
        if (info != null && info.position < adapter.getItemCount()) {

            // Positions below 3 are not topic rows
            if (info.position < 3) {
                return super.onContextItemSelected(item);
            }
            // The adapter places three non-topic rows first, so adapter position 5 maps to topic
            // index 2.
            TopicBean.DataBean dataBean = adapter.getItems().get(info.position - 3);
            if (item.getItemId() == 1) {
                // Passes the topic's current pinned state, so the same menu item either pins or
                // unpins it.
                TopicTopParam param = new TopicTopParam(dataBean.isIsToped(), dataBean.getId());
                presenter.postRequest(param);
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        this.userId = bundle.getInt(ARG_USER_ID);
        this.mode = bundle.getInt(ARG_MODE);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        ContextMenuRecyclerView.RecyclerContextMenuInfo info = (ContextMenuRecyclerView.RecyclerContextMenuInfo) menuInfo;
        if (info != null && info.position < adapter.getItemCount()) {

            if (info.position < 3) {
                return;
            }
            TopicBean.DataBean favoriteDataBean = adapter.getItems().get(info.position - 3);
            // The menu label follows the pinned state; its item id 1 is the one
            // onContextItemSelected acts on.
            String title = favoriteDataBean.isIsToped() ? getString(R.string.topic_untop) : getString(R.string.topic_top);
            menu.add(0, 1, 0, title);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the presenter together with the view that its callbacks update.
        presenter.destroy();
    }


    @Override
    public void onResume() {
        super.onResume();

        // After the first resume, a pending StubNine reload runs only in mode 0; without one, the
        // rows are just rebound to pick up changes made elsewhere.
        if (!firstResume) {
            if (needRefresh) {
                needRefresh = false;
                if (mode == 0) {
                    reload();
                }
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        firstResume = false;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLoginStateChanged(RankHolder event) {
        // Rank 1 switches the list to the logged-in user and reloads it.
        if (event.rank == 1) {
            userId = AppState.loginUser.getId();
            reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshSubscription(StubNine event) {
        needRefresh = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unSubscription(SizeBox event) {
        // Removes only the first topic whose id equals event.size, editing the adapter's list in
        // place before the full redraw.
        List<TopicBean.DataBean> items = adapter.getItems();
        if (items == null) return;
        int pos = -1;
        for (int i = 0; i < items.size(); i++) {
            TopicBean.DataBean bean = items.get(i);
            if (event.size == bean.getId()) {
                pos = i;
                break;
            }
        }

        if (pos >= 0 && pos < items.size()) {
            adapter.getItems().remove(pos);
            adapter.notifyDataSetChanged();
        }
    }
}

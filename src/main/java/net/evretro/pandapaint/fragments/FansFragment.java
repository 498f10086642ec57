/*
 * Shows a paged list of users fetched from UserApi and drawn by FanItemAdapter; SHOWING_TYPE picks
 * the endpoint. onCreate reads the arguments from newInstance, and initViews configures the
 * adapter from them. initData then starts the first load through the refresh layout's
 * auto-refresh, which calls back into loadUsers. loadUsers is the single path for both refresh and
 * load-more. The loading flag blocks overlapping requests, refresh resets the page to 1, and each
 * response with a body moves to the next page. CountFlag events received on the main thread are
 * passed on to the adapter.
 */
package net.evretro.pandapaint.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.FanItemAdapter;
import net.evretro.pandapaint.api.UserApi;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.event.CountFlag;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.user.UserListResult;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.theme.fragment.BaseFragment;
import net.evretro.pandapaint.view.decoration.FansDecoration;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用户列表：粉丝、关注、黑名单、屏蔽、特别关注，以及 @好友/赠送会员时的选择列表
 */
public class FansFragment extends BaseFragment {

    /**
     * Travels in the arguments as its ordinal. createCall treats FANS, BLACK_LIST, BLOCK_LIST and
     * SPECIAL_LIST specially, and every other value uses the attention request.
     */
    public enum SHOWING_TYPE {
        FANS,
        FOLLOW,
        FRIEND,
        AT_FRIEND,
        SELECT,
        SELECT_ONLY,
        SELECT_WITHOUT_LEVEL,
        LIKE,
        GIFT,
        BLACK_LIST,
        BLOCK_LIST,
        SPECIAL_LIST
    }

    private static final String ARG_USER_ID = "user_id";
    private static final String ARG_SHOWING_TYPE = "showing_type";
    private static final String ARG_SOURCE_TAB = "source_tab";
    private static final String ARG_SELECT = "select";
    private static final String ARG_SELECT_ONLY = "select_only";
    /**
     * Sent only with the fans and attention requests; the black-list and mask-list calls take no
     * size.
     */
    private static final int PAGE_SIZE = 20;

    private SmartRefreshLayout refreshLayout;
    private EmptyRecyclerView recyclerView;
    private NoDataAndErrorDataView noDataView;
    private FanItemAdapter adapter;

    /**
     * Stays -1 when the fragment has no arguments.
     */
    private int userId = -1;
    private SHOWING_TYPE showingType = SHOWING_TYPE.FANS;
    private int sourceTab = 0;
    private boolean select = false;
    private boolean selectOnly = false;

    /**
     * One-based number of the next page to request. A refresh resets it, and each response with a
     * body increments it.
     */
    private int page = 1;
    /**
     * True while a request is in flight; loadUsers returns early while it is set.
     */
    private boolean loading = false;

    public static FansFragment newInstance(int userId, SHOWING_TYPE showingType, int sourceTab) {
        FansFragment fragment = new FansFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_USER_ID, userId);
        args.putInt(ARG_SHOWING_TYPE, showingType.ordinal());
        args.putInt(ARG_SOURCE_TAB, sourceTab);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 选择用户的列表：点击一项即发出 PaintRecord（sourceTab 标明发起的页面）
     */
    public static FansFragment newInstance(int userId, SHOWING_TYPE showingType, int sourceTab, boolean selectOnly) {
        // Builds on the first factory, so the arguments bundle already exists when the select
        // flags are added.
        FansFragment fragment = newInstance(userId, showingType, sourceTab);
        fragment.getArguments().putBoolean(ARG_SELECT, true);
        fragment.getArguments().putBoolean(ARG_SELECT_ONLY, selectOnly);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getInt(ARG_USER_ID, -1);
            // A missing key gives ordinal 0, which is FANS.
            showingType = SHOWING_TYPE.values()[args.getInt(ARG_SHOWING_TYPE, 0)];
            sourceTab = args.getInt(ARG_SOURCE_TAB, 0);
            select = args.getBoolean(ARG_SELECT, false);
            selectOnly = args.getBoolean(ARG_SELECT_ONLY, false);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_fans, container, false);
    }

    @Override
    protected void initViews(View contentView) {
        refreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (EmptyRecyclerView) contentView.findViewById(R.id.recyclerView);
        noDataView = (NoDataAndErrorDataView) contentView.findViewById(R.id.view_no_data);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new FansDecoration());

        adapter = new FanItemAdapter();
        adapter.setContext(getActivity());
        adapter.setSourceTab(sourceTab);
        // In select mode the adapter's row type is overridden: SELECT_WITHOUT_LEVEL when
        // selectOnly is set, otherwise SELECT. The request still follows showingType.
        if (select) {
            adapter.setShowingType(selectOnly ? SHOWING_TYPE.SELECT_WITHOUT_LEVEL : SHOWING_TYPE.SELECT);
            adapter.setUseNickOnly(true);
        } else {
            adapter.setShowingType(showingType);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(noDataView);

        ThemeApplier.ThemeBuilder builder = new ThemeApplier.ThemeBuilder(getActivity());
        builder.listeners(noDataView);
        themeListener = builder.build();
    }

    @Override
    protected void setListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                loadUsers(true);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout layout) {
                loadUsers(false);
            }
        });
        noDataView.setRetryHandler(new NoDataAndErrorDataView.RetryHandler() {
            @Override
            public void retry() {
                // Shows the loading state on the empty view, then reloads from page 1.
                recyclerView.setLoading();
                loadUsers(true);
            }
        });
    }

    @Override
    protected void initData() {
        // Auto-refresh fires the refresh listener set in setListeners, which calls
        // loadUsers(true).
        refreshLayout.autoRefresh();
    }

    @Override
    protected void onThemeChanged(Resources.Theme theme, int themeId) {
    }

    private Call<UserListResult> createCall() {
        UserApi api = RetrofitManager.getInstance().createPrimaryService(UserApi.class);
        // The logged-in user is the visitor for every request, so AppState.loginUser must be set
        // before loading.
        int visitorId = AppState.loginUser.getId();
        switch (showingType) {
            case FANS:
                return api.getFans(userId, visitorId, page, PAGE_SIZE);
            case BLACK_LIST:
                return api.getAllBlackUsers(visitorId, page);
            case BLOCK_LIST:
                // Block and special lists share one endpoint, told apart by the last argument (1
                // here, 2 below).
                return api.maskList(visitorId, page, 1);
            case SPECIAL_LIST:
                return api.maskList(visitorId, page, 2);
            default:
                // FOLLOW, FRIEND, AT_FRIEND, the select types, LIKE and GIFT all load the
                // attention list of userId.
                return api.getAttention(userId, visitorId, page, PAGE_SIZE);
        }
    }

    private void loadUsers(final boolean reset) {
        // While a request is in flight, a new trigger only stops its own indicator and is dropped,
        // not queued. A pull-to-refresh during a load-more does nothing.
        if (loading) {
            if (reset) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadmore();
            }
            return;
        }
        loading = true;
        if (reset) {
            // The page resets before createCall, because createCall reads page.
            page = 1;
            // Re-enables load-more in case an earlier empty page had switched it off.
            refreshLayout.setLoadmoreFinished(false);
        }
        createCall().enqueue(new Callback<UserListResult>() {
            @Override
            public void onResponse(Call<UserListResult> call, Response<UserListResult> response) {
                if (!isAdded()) {
                    return;
                }
                loading = false;
                // Both indicators are stopped, because either may be running for this request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                UserListResult result = response.body();
                // A null body gives the error view only on a refresh; during load-more the rows
                // already shown stay.
                if (result == null) {
                    if (reset) {
                        recyclerView.setError();
                    }
                    return;
                }
                if (result.getUsers() == null) {
                    // A missing user list is treated as empty, so the checks below never meet
                    // null.
                    result.setUsers(new ArrayList<BaseUser>());
                }
                if (reset) {
                    adapter.setUserResult(result);
                } else if (!result.getUsers().isEmpty()) {
                    adapter.addUsers(result.getUsers());
                }
                // An empty page ends load-more. If page 3 returns no users, no fourth request is
                // made until a refresh.
                if (result.getUsers().isEmpty()) {
                    refreshLayout.setLoadmoreFinished(true);
                }
                // Increments even after an empty page; the next refresh resets it.
                page++;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<UserListResult> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                loading = false;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                // A failure shows the error view only on a refresh, as with a null body.
                if (reset) {
                    recyclerView.setError();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChanged(CountFlag event) {
        // The adapter is null before initViews, so events that arrive earlier are ignored.
        if (adapter != null) {
            adapter.onFollowChanged(event);
        }
    }
}

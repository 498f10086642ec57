/*
 * Shows a paged list of works whose source and row style depend on the HOME_SHOW_TYPE given to
 * newInstance. listShowType maps that page type to the adapter's display mode. createWorksCall, or
 * the collect request, picks the endpoint. Every load goes through loadPage, where the loading
 * flag and pendingCall keep at most one request in flight; refresh cancels that request before
 * starting again. Work pages carry both a page number and a server-supplied pageIndex cursor,
 * while collects use the page number only. Select mode with its delete bar and the work-options
 * dialog act on the adapter's items, and event-bus handlers patch or reload the list when works
 * change elsewhere.
 */
package net.evretro.pandapaint.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.activities.RestoreWorkActivity;
import net.evretro.pandapaint.adapters.DynamicAdapter;
import net.evretro.pandapaint.album.model.PaintAlbum;
import net.evretro.pandapaint.api.CollectApi;
import net.evretro.pandapaint.api.UserApi;
import net.evretro.pandapaint.api.WorkApiService;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.event.AlbumList;
import net.evretro.pandapaint.event.CountFlag;
import net.evretro.pandapaint.event.ExtraStub;
import net.evretro.pandapaint.event.IdeaItem;
import net.evretro.pandapaint.event.IndexBox;
import net.evretro.pandapaint.event.IntList;
import net.evretro.pandapaint.event.PositionSelection;
import net.evretro.pandapaint.event.RangeHolder;
import net.evretro.pandapaint.event.RankHolder;
import net.evretro.pandapaint.fans.WorkActions;
import net.evretro.pandapaint.model.result.CollectListResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.work.Work;
import net.evretro.pandapaint.model.result.work.WorksResult;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.theme.fragment.BaseFragment;
import net.evretro.pandapaint.utils.DialogUtils;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.VipUtils;
import net.evretro.pandapaint.view.WorkOptsDialog;
import net.evretro.pandapaint.view.decoration.TwoLineItemSpaceDecoration;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 作品列表：关注动态、个人说说/作品、我的作品、回收站、收藏，按类型加载
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * FOLLOW、POSTS、WORKS、USER_WORKS、RESTORE、COLLECT 是页面类型；DEFAULT、LIST、FILTER、EDIT
     * 是列表的显示方式（DynamicAdapter 按它们绘制）
     */
    public enum HOME_SHOW_TYPE {
        DEFAULT,
        LIST,
        FILTER,
        EDIT,
        RESTORE,
        COLLECT,
        FOLLOW,
        POSTS,
        WORKS,
        USER_WORKS
    }

    private static final String ARG_SHOW_TYPE = "show_type";
    private static final String ARG_USER_ID = "user_id";
    private static final String ARG_VISITOR_ID = "visitor_id";
    /**
     * Sent with the POSTS, WORKS, USER_WORKS, RESTORE, unfiltered feed and collect requests; the
     * special-works call takes no size.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * onActivityResult acts only on results with this request code.
     */
    private static final int REQUEST_CHOOSE_ALBUM = 10005;

    private SmartRefreshLayout refreshLayout;
    private EmptyRecyclerView recyclerView;
    private NoDataAndErrorDataView noDataView;
    private View deleteBar;
    private TextView deleteButton;
    private DynamicAdapter adapter;

    /**
     * Stays FOLLOW when the fragment has no arguments.
     */
    private HOME_SHOW_TYPE showType = HOME_SHOW_TYPE.FOLLOW;
    private int userId = -1;
    private int visitorId = -1;
    // 关注动态的筛选：-1 全部、0 说说、1 特别关注、2 作品
    private int filterType = -1;
    // 我的作品的筛选：1 全部、2 作品、3 说说
    private int workFilter = 1;
    /**
     * Only onUserLoginStateChanged reads this flag.
     */
    private boolean embedded = false;

    private int page = 1;
    /**
     * Cursor from the previous response, sent only with the unfiltered feed request; a refresh
     * resets it to empty.
     */
    private String pageIndex = "";
    private boolean loading = false;
    /**
     * The request currently in flight. finishLoading clears it, and refresh and onDestroyView
     * cancel it.
     */
    private Call<?> pendingCall;
    /**
     * The work whose options dialog was opened last; onActivityResult saves album choices for this
     * work.
     */
    private Work optsWork;

    public static HomeFragment newInstance(HOME_SHOW_TYPE showType, int userId, int visitorId) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SHOW_TYPE, showType.ordinal());
        args.putInt(ARG_USER_ID, userId);
        args.putInt(ARG_VISITOR_ID, visitorId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Takes effect on the next load, because createWorksCall reads the field then. Call refresh to
     * apply it to a list already shown.
     */
    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    /**
     * 回到第一页重新加载
     */
    public void refresh() {
        // Does nothing before initViews has created the views.
        if (refreshLayout == null) {
            return;
        }
        // Cancels the in-flight call so the loading guard does not swallow the new refresh. The
        // cancelled call's callbacks see isCanceled and return.
        if (loading && pendingCall != null) {
            pendingCall.cancel();
            loading = false;
        }
        // Clears the end-of-list state before the auto-refresh calls loadPage(true).
        refreshLayout.setLoadmoreFinished(false);
        refreshLayout.autoRefresh();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Maps the stored ordinal back, defaulting to FOLLOW when the key is missing.
            showType = HOME_SHOW_TYPE.values()[args.getInt(ARG_SHOW_TYPE, HOME_SHOW_TYPE.FOLLOW.ordinal())];
            userId = args.getInt(ARG_USER_ID, -1);
            visitorId = args.getInt(ARG_VISITOR_ID, -1);
        }
    }

    /**
     * 页面类型对应的列表显示方式
     */
    private HOME_SHOW_TYPE listShowType() {
        switch (showType) {
            case USER_WORKS:
                return HOME_SHOW_TYPE.FILTER;
            case RESTORE:
                return HOME_SHOW_TYPE.RESTORE;
            case COLLECT:
                return HOME_SHOW_TYPE.COLLECT;
            case POSTS:
            case WORKS:
                // Viewers of their own posts or works get EDIT, others get LIST. A userId of 5
                // with logged-in user 5 gives EDIT.
                return userId == AppState.loginUser.getId() ? HOME_SHOW_TYPE.EDIT : HOME_SHOW_TYPE.LIST;
            default:
                return HOME_SHOW_TYPE.DEFAULT;
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    protected void initViews(View contentView) {
        refreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (EmptyRecyclerView) contentView.findViewById(R.id.recyclerView);
        noDataView = (NoDataAndErrorDataView) contentView.findViewById(R.id.view_no_data);
        deleteBar = contentView.findViewById(R.id.home_delete_bar);
        deleteButton = (TextView) contentView.findViewById(R.id.tv_delete_works);

        // Collects use a two-column staggered grid; every other page type is a single column.
        if (showType == HOME_SHOW_TYPE.COLLECT) {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            recyclerView.addItemDecoration(new TwoLineItemSpaceDecoration());
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }

        adapter = new DynamicAdapter(recyclerView);
        adapter.setFragment(this);
        adapter.setShowType(listShowType());
        // Stable ids let RecyclerView keep row identity across the notifyDataSetChanged calls
        // after each load.
        adapter.setHasStableIds(true);
        adapter.setItemClickListener(this);
        adapter.setItemLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press opens options only for rows tagged with a Work and outside select
                // mode. Otherwise it returns false and the press is not consumed.
                if (v.getTag() instanceof Work && !adapter.isSelectMode()) {
                    showWorkOptions((Work) v.getTag());
                    return true;
                }
                return false;
            }
        });
        adapter.setEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action in the recycle-bin search box reloads with the
                // typed keyword.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchDeletedWorks();
                    return true;
                }
                return false;
            }
        });
        // The adapter reports each change in selection, and the delete button follows the count.
        adapter.setSelectedCountListener(new DynamicAdapter.SelectedCountListener() {
            @Override
            public void onSelectedCountChanged(int selectedCount) {
                updateDeleteButton(selectedCount);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(noDataView);

        ThemeApplier.ThemeBuilder builder = new ThemeApplier.ThemeBuilder(getActivity());
        builder.listeners(adapter);
        builder.listeners(noDataView);
        // The adapter and the empty view both follow theme changes.
        themeListener = builder.build();
    }

    @Override
    protected void setListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                loadPage(true);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout layout) {
                loadPage(false);
            }
        });
        noDataView.setRetryHandler(new NoDataAndErrorDataView.RetryHandler() {
            @Override
            public void retry() {
                recyclerView.setLoading();
                loadPage(true);
            }
        });
        deleteButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Auto-refresh fires the refresh listener, which calls loadPage(true).
        refreshLayout.autoRefresh();
    }

    @Override
    protected void onThemeChanged(Resources.Theme theme, int themeId) {
    }

    /**
     * Shared cleanup for every answered or failed request that was not cancelled. It reopens
     * loadPage and stops both indicators.
     */
    private void finishLoading() {
        loading = false;
        pendingCall = null;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
    }

    private void loadPage(final boolean reset) {
        // While a request is in flight, a new trigger only stops its own indicator and is dropped.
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
            // The page and cursor reset before the request is built, because the request builders
            // read them.
            page = 1;
            pageIndex = "";
            refreshLayout.setLoadmoreFinished(false);
        }
        if (showType == HOME_SHOW_TYPE.COLLECT) {
            loadCollects(reset);
        } else {
            loadWorks(reset);
        }
    }

    private Call<WorksResult> createWorksCall() {
        WorkApiService api = RetrofitManager.getInstance().createPrimaryService(WorkApiService.class);
        switch (showType) {
            case POSTS:
                // POSTS and WORKS differ only in the last type argument.
                return api.getUserWorksByType(userId, visitorId, page, PAGE_SIZE, 0);
            case WORKS:
                return api.getUserWorksByType(userId, visitorId, page, PAGE_SIZE, 2);
            case USER_WORKS: {
                // workFilter 2 sends type 2, 3 sends type 0, and anything else sends -1. Filter 3
                // therefore requests the same type as POSTS.
                int targetType = workFilter == 2 ? 2 : (workFilter == 3 ? 0 : -1);
                return api.getUserWorksByType(userId, visitorId, page, PAGE_SIZE, targetType);
            }
            case RESTORE: {
                // An empty keyword is sent as null, so no filter is applied.
                String keyword = adapter.getSearchKeyword();
                return api.getUserWorks(userId, visitorId, page, PAGE_SIZE, 2, null, null,
                        TextUtils.isEmpty(keyword) ? null : keyword);
            }
            default:
                // Filter 1 uses a separate endpoint that takes only the user and page. Every other
                // value, including -1, goes to getWorks with the cursor.
                if (filterType == 1) {
                    return api.getSpecialWorks(userId, page);
                }
                return api.getWorks(userId, page, filterType, PAGE_SIZE, pageIndex);
        }
    }

    private void loadWorks(final boolean reset) {
        Call<WorksResult> call = createWorksCall();
        // Stored before enqueue so refresh or onDestroyView can cancel it.
        pendingCall = call;
        call.enqueue(new Callback<WorksResult>() {
            @Override
            public void onResponse(Call<WorksResult> call, Response<WorksResult> response) {
                // A cancelled call is ignored; whoever cancelled it has already reset the loading
                // state.
                if (call.isCanceled() || !isAdded()) {
                    return;
                }
                // Runs before the body checks, so the null-body path also clears the loading flag.
                finishLoading();
                WorksResult result = response.body();
                if (result == null) {
                    if (reset) {
                        recyclerView.setError();
                    }
                    return;
                }
                List<Work> works = result.getWorks();
                // A refresh replaces the list, with a null list normalised to empty, and drops any
                // selection.
                if (reset) {
                    if (works == null) {
                        result.setWorks(new ArrayList<Work>());
                    }
                    adapter.setWorksResult(result);
                    adapter.clearSelection();
                } else if (works != null && !works.isEmpty()) {
                    adapter.addWorks(works);
                }
                // A null or empty page ends load-more until the next refresh.
                if (works == null || works.isEmpty()) {
                    refreshLayout.setLoadmoreFinished(true);
                }
                // Keeps the cursor for the next request; a missing cursor becomes an empty string.
                pageIndex = result.getPageIndex() == null ? "" : result.getPageIndex();
                page++;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<WorksResult> call, Throwable t) {
                if (call.isCanceled() || !isAdded()) {
                    return;
                }
                finishLoading();
                if (reset) {
                    recyclerView.setError();
                }
            }
        });
    }

    /**
     * Follows the same flow as loadWorks, without a cursor.
     */
    private void loadCollects(final boolean reset) {
        Call<CollectListResult> call = RetrofitManager.getInstance().createPrimaryService(CollectApi.class)
                .getUserCollects(userId, page, PAGE_SIZE);
        pendingCall = call;
        call.enqueue(new Callback<CollectListResult>() {
            @Override
            public void onResponse(Call<CollectListResult> call, Response<CollectListResult> response) {
                if (call.isCanceled() || !isAdded()) {
                    return;
                }
                finishLoading();
                CollectListResult result = response.body();
                if (result == null) {
                    if (reset) {
                        recyclerView.setError();
                    }
                    return;
                }
                List<CollectListResult.CollectWork> collects = result.getCollect();
                if (reset) {
                    if (collects == null) {
                        result.setCollect(new ArrayList<CollectListResult.CollectWork>());
                    }
                    adapter.setCollectResult(result);
                } else if (collects != null && !collects.isEmpty()) {
                    adapter.addCollects(collects);
                }
                // An empty or missing collect page ends load-more.
                if (collects == null || collects.isEmpty()) {
                    refreshLayout.setLoadmoreFinished(true);
                }
                page++;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<CollectListResult> call, Throwable t) {
                if (call.isCanceled() || !isAdded()) {
                    return;
                }
                finishLoading();
                if (reset) {
                    recyclerView.setError();
                }
            }
        });
    }

    /**
     * Hides the keyboard, then reloads; refresh cancels any load in flight, so the new keyword is
     * used.
     */
    private void searchDeletedWorks() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.hideSoftInput();
        }
        refresh();
    }

    /**
     * Every switch resets the delete button to a count of zero.
     */
    private void setSelectMode(boolean selectMode) {
        adapter.setSelectMode(selectMode);
        deleteBar.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        updateDeleteButton(0);
    }

    private void updateDeleteButton(int selectedCount) {
        deleteButton.setText(getString(R.string.delete_selected_works, selectedCount));
        deleteButton.setEnabled(selectedCount > 0);
    }

    private void confirmDeleteSelected() {
        // The ids come from the adapter's current selection; nothing happens when none are
        // selected.
        final List<Integer> ids = adapter.getSelectedIds();
        if (ids == null || ids.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.hint)
                .setMessage(getString(R.string.delete_selected_works_hint, ids.size()))
                .setPositiveButton(R.string.sure, (dialog, which) -> deleteWorks(ids))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void deleteWorks(final List<Integer> ids) {
        // The activity is captured now, so the loading dialog can be dismissed even if the
        // fragment detaches before the callback.
        final BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.showBaseLoadingDialog();
        }
        WorkActions.deleteWorks(ids, new WorkActions.WorkActionCallback() {
            @Override
            public void onSuccess() {
                if (activity != null) {
                    activity.dismissBaseLoadingDialog();
                }
                ToastHelper.show(R.string.delete_success, ToastHelper.ToastType.SUCCESS);
                // The works count is lowered by the number deleted and clamped at zero. A count of
                // 2 after deleting 3 becomes 0.
                AppState.loginUser.setWorksCount(Math.max(0, AppState.loginUser.getWorksCount() - ids.size()));
                // The removed ids go out as IntList, and the updated login user is posted as well.
                EventBus.getDefault().post(new IntList(ids));
                EventBus.getDefault().post(AppState.loginUser);
                // Select mode is left only while the fragment is still attached.
                if (isAdded()) {
                    setSelectMode(false);
                }
            }

            @Override
            public void onFailure(String error) {
                if (activity != null) {
                    activity.dismissBaseLoadingDialog();
                }
                ToastHelper.show(String.format(ResourceHelper.getString(R.string.delete_failed), error), ToastHelper.ToastType.ERROR);
            }
        });
    }

    /**
     * 关闭好友推荐给我的作品
     */
    private void removeRecommend(final Work work) {
        RetrofitManager.getInstance().createPrimaryService(UserApi.class)
                .delWorkLink(AppState.loginUser.getId(), work.getId())
                .enqueue(new Callback<ResultBase>() {
                    @Override
                    public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                        ResultBase body = response.body();
                        // Only status 1 removes the row. Otherwise the server message is shown, or
                        // a generic failure when there is no body.
                        if (body != null && body.getStatus() == 1) {
                            if (adapter != null) {
                                adapter.onWorkDeleted(work.getId());
                            }
                        } else {
                            ToastHelper.show(body == null ? ResourceHelper.getString(R.string.operation_fail) : body.getMsg(),
                                    ToastHelper.ToastType.ERROR);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultBase> call, Throwable t) {
                        ToastHelper.show(R.string.operation_fail, ToastHelper.ToastType.ERROR);
                    }
                });
    }

    /**
     * 自己作品的操作：置顶、取消置顶、删除、画册、编辑
     */
    private void showWorkOptions(final Work work) {
        // Remembered so an album choice returned later applies to this work.
        optsWork = work;
        final WorkOptsDialog dialog = WorkOptsDialog.newInstance(work);
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.tv_edit) {
                    dialog.exportWork();
                } else if (id == R.id.tv_del) {
                    dialog.showDeleteConfirm();
                } else if (id == R.id.tv_album_setting) {
                    dialog.chooseAlbum(HomeFragment.this);
                } else if (id == R.id.tv_set_top) {
                    dialog.setWorkTop(true);
                } else if (id == R.id.tv_un_set_top) {
                    dialog.setWorkTop(false);
                }
            }
        });
        // Shown through the child fragment manager, so the dialog belongs to this fragment.
        dialog.showDialog(getChildFragmentManager());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on an accepted album result that has data while a work is remembered.
        if (requestCode == REQUEST_CHOOSE_ALBUM && resultCode == Activity.RESULT_OK && data != null && optsWork != null) {
            ArrayList<PaintAlbum> albums = data.getParcelableArrayListExtra(StringDecoder.decode(""));
            if (albums == null) {
                albums = new ArrayList<>();
            }
            // A missing album list is sent as an empty list.
            WorkActions.saveAlbums(albums, optsWork.getId(), new WorkActions.WorkActionCallback() {
                @Override
                public void onSuccess() {
                    ToastHelper.show(R.string.operation_success, ToastHelper.ToastType.SUCCESS);
                }

                @Override
                public void onFailure(String error) {
                    ToastHelper.show(error, ToastHelper.ToastType.ERROR);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_delete_works) {
            confirmDeleteSelected();
        } else if (id == R.id.tv_filter) {
            DialogUtils.showWorkFilterDialog(getActivity(), workFilter, v, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The work option maps to 2, the post option to 3, and anything else to 1. The
                    // label changes on every pick, but the list reloads only when the value
                    // changes.
                    int filter = view.getId() == R.id.tv_filter_work ? 2
                            : (view.getId() == R.id.tv_filter_shuoshuo ? 3 : 1);
                    if (view instanceof TextView) {
                        adapter.setFilterText(((TextView) view).getText().toString());
                    }
                    if (filter != workFilter) {
                        workFilter = filter;
                        refresh();
                    }
                }
            });
        } else if (id == R.id.tv_restore_work) {
            // A vipId of 1 or more opens the restore screen; below that the VIP dialog is shown.
            if (AppState.loginUser.getVipId() >= 1) {
                RestoreWorkActivity.launch(getActivity());
            } else {
                VipUtils.showVipDialog(getActivity());
            }
        } else if (id == R.id.iv_del) {
            setSelectMode(true);
        } else if (id == R.id.tv_cancel) {
            setSelectMode(false);
        } else if (id == R.id.iv_restore_search) {
            searchDeletedWorks();
        } else if (id == R.id.iv_close) {
            // The close button carries its Work in the view tag.
            if (v.getTag() instanceof Work) {
                removeRecommend((Work) v.getTag());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops callbacks from reaching destroyed views. Resetting loading lets a
        // recreated view load again.
        if (pendingCall != null) {
            pendingCall.cancel();
            pendingCall = null;
        }
        loading = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChanged(CountFlag event) {
        if (adapter != null) {
            adapter.onFollowChanged(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectChanged(PositionSelection event) {
        // Collect events change only the COLLECT page.
        if (adapter != null && showType == HOME_SHOW_TYPE.COLLECT) {
            adapter.onCollectChanged(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkUpdated(IdeaItem event) {
        if (adapter != null) {
            adapter.onWorkUpdated(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorksRemoved(IntList event) {
        // The recycle bin ignores removal events.
        if (adapter != null && showType != HOME_SHOW_TYPE.RESTORE) {
            adapter.onWorksRemoved(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkAlbumsChanged(AlbumList event) {
        if (adapter != null) {
            adapter.onWorkAlbumsChanged(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkLikeChanged(RangeHolder event) {
        if (adapter != null) {
            adapter.onWorkLikeChanged(event.start, event.length, event.end);
        }
    }

    /**
     * 回收站中的作品已恢复
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkRestored(IndexBox event) {
        if (adapter == null) {
            return;
        }
        // The recycle bin drops the row, with the event's index used as the work id. The user's
        // own work pages reload instead.
        if (showType == HOME_SHOW_TYPE.RESTORE) {
            adapter.onWorkDeleted(event.index);
        } else if (showType == HOME_SHOW_TYPE.USER_WORKS || showType == HOME_SHOW_TYPE.WORKS
                || showType == HOME_SHOW_TYPE.POSTS) {
            refresh();
        }
    }

    /**
     * 作品置顶状态变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkTopChanged(ExtraStub event) {
        // Every page type except the follow feed and the recycle bin reloads.
        if (showType != HOME_SHOW_TYPE.FOLLOW && showType != HOME_SHOW_TYPE.RESTORE) {
            refresh();
        }
    }

    /**
     * 嵌在首页中的关注动态跟随登录用户
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLoginStateChanged(RankHolder event) {
        // Only when embedded and the event's rank is 1 does the fragment take the logged-in id as
        // both user and visitor and reload.
        if (embedded && event.rank == 1) {
            userId = AppState.loginUser.getId();
            visitorId = userId;
            refresh();
        }
    }
}

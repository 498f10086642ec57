/*
 * Lists works of one type in a two-column staggered grid fed by paged network requests, for either
 * of two source types. Pull-to-refresh, the retry button, the load-more gesture and a scroll
 * listener all lead to requestWorks, guarded by the shared loading flag; refresh resets page and
 * filter first. onSuccess2 replaces or appends adapter data, takes the filter for the next request
 * from the result and advances page, while onError2 shows the error state. Arguments are read in
 * initViews and the presenter is created in initData, so both must run before the first request.
 */
package net.evretro.pandapaint.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;

import net.evretro.pandapaint.event.CountHolder;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.RecommendAdapter;
import net.evretro.pandapaint.model.result.work.WorksResult;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.work.RecommendByTypeParam;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.theme.fragment.BaseFragment;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.decoration.TwoLineItemSpaceDecoration;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

public class RecommendTypeFragment extends BaseFragment implements NetCallback<WorksResult> {

    /**
     * Bundle keys for the values that newInstance stores.
     */
    private static final String KEY_TYPE = StringDecoder.decode("");
    private static final String KEY_SUB_TYPE = StringDecoder.decode("");
    private static final String KEY_EXTRA_ID = StringDecoder.decode("");
    private static final String KEY_EXTRA_TEXT = StringDecoder.decode("");

    private EmptyRecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private RecommendAdapter adapter;
    private NetPresenter presenter;

    private NoDataAndErrorDataView noDataView;
    /**
     * next page to request
     */
    private int page = 1;
    /**
     * Value taken from the last result's getPageIndex and sent back with the next request; refresh
     * resets it.
     */
    private String filter = StringDecoder.decode("");
    /**
     * Set while a request is in flight. loadMore and refresh both return early while it is set,
     * and onSuccess2 and onError2 both clear it.
     */
    private boolean loading = false;

    /**
     * Type of works requested, read from the sub type argument.
     */
    private int typeId = 0;
    /**
     * Read from the type argument. A value of 2 removes the refresh layout's margins and makes
     * each result post its count on the EventBus.
     */
    private int sourceType = 1;

    public static RecommendTypeFragment newInstance(int sourceType, int subType, int extraId, String extraText) {
        RecommendTypeFragment fragment = new RecommendTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, sourceType);
        bundle.putInt(KEY_SUB_TYPE, subType);
        bundle.putInt(KEY_EXTRA_ID, extraId);
        bundle.putString(KEY_EXTRA_TEXT, extraText);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Short form with an extra id of -1 and no extra text.
     */
    public static RecommendTypeFragment newInstance(int sourceType, int type) {
        return RecommendTypeFragment.newInstance(sourceType, type, -1, null);
    }


    /**
     * request works by type
     */
    private void requestWorks() {
        // Asks for 20 works per page, passing the current page and filter; the response goes to
        // onSuccess2 or onError2.
        RecommendByTypeParam param = new RecommendByTypeParam(typeId,
                page, 20, filter);
        presenter.getRequest(param);
    }


    private void loadMore() {
        if (loading) {
            return;
        }
        loading = true;
        requestWorks();
    }

    /**
     * 刷新数据
     *
     */
    private void refresh() {
        if (loading) {
            return;
        }
        loading = true;

        // Going back to page 1 and the reset filter makes onSuccess2 replace the data instead of
        // appending it.
        this.page = 1;
        this.filter = StringDecoder.decode("");
        refreshLayout.setLoadmoreFinished(false);
        recyclerView.reset();
        requestWorks();
    }

    @Override
    public void onError2(IParam param, ApiException exception) {

        // The toast appears only when the server supplied a message. The refresh UI and the
        // loading flag are reset on every failure, so a retry can go through.
        if (!TextUtils.isEmpty(exception.getErrorMessage())) {
            ToastHelper.showTextToast(exception.getErrorMessage(), ToastHelper.ToastType.ERROR);
        }

        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
        recyclerView.setError();
        loading = false;
    }

    @Override
    protected void setListeners() {
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout layout) {
                loadMore();
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                refresh();
            }
        });
        // Retry calls refresh directly instead of going through the refresh animation.
        noDataView.setRetryHandler(() -> refresh());
    }

    @Override
    protected void initViews(View view) {
        Bundle args = getArguments();
        // The arguments are read here, not in initData, because the adapter built below needs
        // typeId.
        sourceType = args.getInt(KEY_TYPE);
        typeId = args.getInt(KEY_SUB_TYPE);

        noDataView = (NoDataAndErrorDataView) view.findViewById(R.id.view_no_data);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recylerview);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(new TwoLineItemSpaceDecoration());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView2, int dx, int dy) {
                super.onScrolled(recyclerView2, dx, dy);
                // Once a later page has come back empty, scrolling stops asking for more.
                if (refreshLayout.isLoadmoreFinished()) {
                    return;
                }
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView2.getLayoutManager();
                if (layoutManager != null) {
                    // find the last visible item
                    int[] lastVisibilities = new int[layoutManager.getSpanCount()];
                    layoutManager.findLastVisibleItemPositions(lastVisibilities);
                    layoutManager.findLastVisibleItemPositions(lastVisibilities);
                    // Loads early when the first column's last visible item is within four of the
                    // end: with 20 items, position 16 or later calls loadMore. The loading flag
                    // stops repeat calls while that request runs.
                    if (lastVisibilities[0] >= adapter.getItemCount() - 4) {
                        loadMore();
                    }
                }
            }
        });


        adapter = new RecommendAdapter(0, typeId, 0);

        adapter.attachHost(getActivity(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(noDataView);

        themeListener = new ThemeApplier.ThemeBuilder(getActivity())
                .build();
    }

    @Override
    protected void initData() {
        presenter = new NetPresenter(this);

        // Source type 2 drops the refresh layout's margins; this relies on the layout params being
        // RelativeLayout params.
        if (sourceType == 2) {
            RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
            Params.setMargins(0, 0, 0, 0);
            refreshLayout.setLayoutParams(Params);
        }
        // Fires the refresh listener, so the first load goes through refresh.
        refreshLayout.autoRefresh();
    }

    @Override
    protected View createContentView(LayoutInflater LayourInflater, @Nullable ViewGroup container) {
        return LayourInflater.inflate(R.layout.fragment_recommend_type, container, false);
    }

    @Override
    protected void onThemeChanged(Resources.Theme theme, int uiMode) {
        // Skipped when the adapter has not been created yet.
        if (adapter != null) {
            adapter.onUiModeChange(theme, uiMode);
        }
    }

    public void notifyThemeChanged() {
        if (adapter != null) {
            adapter.recycle();
        }
    }

    @Override
    public void onSuccess2(IParam param, WorksResult result) {
        // Saved before the branch so that the next request, even a load-more after an empty page,
        // sends the newest value.
        filter = result.getPageIndex();
        if (page == 1) {
            adapter.setData(result);
            adapter.notifyDataSetChanged();
        } else if (result.getWorks() == null || result.getWorks().size() == 0) {
            refreshLayout.setLoadmoreFinished(true);
        } else {
            adapter.appendWorks(result.getWorks());
            // The range starts at the old item count: if itemCount is 40 after appending 20 works,
            // the inserted range starts at 20 with a count of 20.
            adapter.notifyItemRangeInserted(adapter.getItemCount() - result.getWorks().size(), result.getWorks().size());
        }

        // Advances on every success, empty pages included.
        page++;

        if (sourceType == 2) {
            // Posts the result's total count as a CountHolder event for any subscribers.
            EventBus.getDefault().post(new CountHolder(result.getCount()));
        }
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
        loading = false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter and the presenter, which are created in initViews and initData
        // respectively.
        adapter.recycle();
        presenter.destroy();
    }
}

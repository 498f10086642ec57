/*
 * Searches works by keyword, twenty per page, and shows them in a two-column staggered grid with
 * pull-to-refresh, load-more and an empty/error placeholder. Refresh and retry go to reloadWorks
 * and load-more goes to loadMoreWorks; both reach requestWorks, which keeps the Retrofit call in
 * worksCall. The loading flag turns away new triggers while a request is pending. The host calls
 * setKeyword and then autoRefreshIfNeeded, which refreshes only once the view exists and a refresh
 * is pending.
 */
package net.evretro.pandapaint.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.api.SearchApi;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.RecommendAdapter;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.work.WorksResult;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.view.decoration.TwoLineItemSpaceDecoration;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchWorkFragment extends Fragment {

    SmartRefreshLayout refreshLayout;
    EmptyRecyclerView recyclerView;

    /**
     * Holds the latest request. Its callbacks check isCanceled before touching the list or the
     * flags.
     */
    Call<WorksResult> worksCall;

    RecommendAdapter recommendAdapter;
    private boolean loading = false;
    private String keyword;

    private int currentPage = 1;
    private NoDataAndErrorDataView noDataView;

    boolean viewCreated = false;
    boolean needsRefresh = true;

    private void bindListeners() {
        refreshLayout.setOnLoadmoreListener(refreshLayout -> {
            loadMoreWorks();
        });
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            reloadWorks();
        });
        noDataView.setRetryHandler(() -> {
            reloadWorks();
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_work, null);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        noDataView = view.findViewById(R.id.view_no_data);

        recyclerView = view.findViewById(R.id.recylerview);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new TwoLineItemSpaceDecoration());

        // The background comes from the theme's bg_color attribute, so the grid follows the
        // current theme.
        recyclerView.setBackgroundColor(ThemeUtils.resolveAttrFromContext(getContext(), R.attr.bg_color).data);

        recommendAdapter = new RecommendAdapter(1);
        recommendAdapter.attachHost(getContext(), this);
        recyclerView.setAdapter(recommendAdapter);
        recyclerView.setEmptyView(noDataView);

        bindListeners();
        // From here on, autoRefreshIfNeeded may act. The first load waits for the host to call it.
        viewCreated = true;
        return view;
    }

    private void loadMoreWorks() {
        // Load-more is turned away while any request is pending. Unlike reloadWorks, it keeps
        // currentPage, so it fetches the next page.
        if (loading == true)
            return;
        loading = true;
        requestWorks();
    }
    private void requestWorks(){
        BaseUser user = AppState.loginUser;
        SearchApi service = RetrofitManager.getInstance().createPrimaryService(SearchApi.class);
        // The page size is 20, and AppState.loginUser must be set. The keyword is sent as it
        // stands.
        worksCall = service.searchWork(user.getId(), currentPage, 20, keyword);
        worksCall.enqueue(new Callback<WorksResult>() {
            @Override
            public void onFailure(Call<WorksResult> call, Throwable t) {
                // A cancelled call leaves the spinner and loading flag as they are. The error view
                // is still shown.
                if (!call.isCanceled()) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                    loading = false;
                }
                recyclerView.setError();
            }

            @Override
            public void onResponse(Call<WorksResult> call, Response<WorksResult> response) {
                if (call.isCanceled()) {
                    return;
                }
                WorksResult worksResult = response.body();
                if (worksResult != null) {
                    // Page 1 replaces the adapter's data, and later pages append. An empty later
                    // page disables load-more. The page counter advances after every non-cancelled
                    // response, even one with a null body.
                    if (currentPage == 1) {
                        recommendAdapter.setData(worksResult);
                        recommendAdapter.notifyDataSetChanged();
                    } else {
                        if (worksResult.getWorks() == null || worksResult.getWorks().size() == 0) {
                            refreshLayout.setLoadmoreFinished(true);
                        } else {
                            recommendAdapter.appendWorks(worksResult.getWorks());
                            recommendAdapter.notifyDataSetChanged();
                        }
                    }

                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                loading = false;
                // Example: reloadWorks sets page 1, the answer is shown, and currentPage becomes 2
                // for the next load-more.
                currentPage++;
            }
        });
    }
    public void clearAdapter(){
        if(recommendAdapter!=null){
            recommendAdapter.setData(null);
            recommendAdapter.notifyDataSetChanged();
        }
    }

    public void setKeyword(String keyword){
        this.keyword = keyword;
        needsRefresh = true;
    }

    public void reloadWorks() {
        if (loading == true)
            return;
        loading = true;
        // Resets to the first page and re-enables load-more so that a new search starts clean.
        currentPage = 1;
        refreshLayout.setLoadmoreFinished(false);
        recyclerView.reset();
        requestWorks();
    }

    public void autoRefreshIfNeeded(){
        if(!needsRefresh||!viewCreated){
            return;
        }
        // loading is cleared first, because reloadWorks is reached through autoRefresh's refresh
        // listener and returns early while loading is true.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
        loading = false;

        needsRefresh = false;
        refreshLayout.autoRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DrawApplication.getUpdateManager().watch(this);
    }
}

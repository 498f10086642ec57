/*
 * Shows the signed-in user's rating history as a two-column staggered grid that pages in results
 * from the rating service. Pull-to-refresh resets the page counter to 1 and calls loadData, while
 * load-more calls loadData directly with whatever page the last non-null response advanced it to.
 * loadData shares the page and loading fields with its asynchronous callback: loading holds off
 * overlapping requests, and page decides whether a response replaces the list, appends to it, or
 * ends further loading. initData relies on the views looked up in initView and ends by starting an
 * automatic refresh that performs the first load.
 */
package net.evretro.pandapaint.workRating;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import net.evretro.pandapaint.api.RatingApi;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.adapters.RatingResultAdapter;
import net.evretro.pandapaint.model.RatingWorkResult;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RatingHistoryActivity extends BaseActivity {
    private SmartRefreshLayout refreshLayout;
    private EmptyRecyclerView recyclerView;
    private RatingResultAdapter adapter;
    private RelativeLayout containerLayout;
    /**
     * Next page number to request; set to 1 by refresh and incremented only after a non-null
     * response body, so a failed call leaves it unchanged and the next attempt asks for the same
     * page.
     */
    private int page = 1;
    private NoDataAndErrorDataView noDataView;
    /**
     * Set just before a request is enqueued and cleared in both callbacks, so at most one request
     * is outstanding at a time.
     */
    private boolean loading = false;

    /**
     * 空间间隔Decoration
     */
    public class MyItemSpaceDecoration extends RecyclerView.ItemDecoration {
        /**
         * Pixels added on the left and top of each item only; right and bottom stay zero, so in
         * the two-column grid every cell is pushed away from its left neighbour or the grid edge
         * and from the item above it.
         */
        int space = 0;

        public MyItemSpaceDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = space;
            outRect.right = 0;
            outRect.top = space;
            outRect.bottom = 0;
        }
    }

    /**
     * 刷新
     */
    private void refresh() {
        // Resetting first makes the callback treat the response as a first page, so the adapter
        // contents are replaced instead of appended to.
        page = 1;
        loadData();
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, RatingHistoryActivity.class);
        context.startActivity(starter);
    }

    /**
     * 加载评分历史
     */
    private void loadData() {
        // A refresh or load-more gesture arriving while a request is in flight makes no request
        // here.
        if (loading) {
            return;
        }
        loading = true;
        RatingApi api = RetrofitManager.getInstance().createPrimaryService(RatingApi.class);
        // Asks for the current page for the logged-in user; AppState.loginUser must be non-null or
        // this line throws. The second argument is always 1.
        api.getList(AppState.loginUser.getId(), 1, page)
                .enqueue(new Callback<RatingWorkResult>() {
                    @Override
                    public void onFailure(Call<RatingWorkResult> call, Throwable t) {
                        // Both indicators are finished whichever gesture started the request, so
                        // the active one stops spinning.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                        recyclerView.setError();
                        loading = false;
                    }

                    @Override
                    public void onResponse(Call<RatingWorkResult> call,
                                           Response<RatingWorkResult> response) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                        loading = false;
                        // Retrofit returns a null body for a non-2xx HTTP response, which falls
                        // through to the toast showing the status message.
                        RatingWorkResult result = response.body();
                        if (result != null) {
                            // Page 1 replaces the grid, or shows the no-data view if the list is
                            // null or empty; later pages append, and an empty later page turns off
                            // further load-more.
                            if (page == 1) {
                                if (result.getData() == null || result.getData().size() == 0) {
                                    recyclerView.setEmptyView(noDataView);
                                    recyclerView.setEmpty();
                                } else {
                                    adapter.setWorks(result.getData());
                                }
                            } else {
                                if (result.getData() == null || result.getData().size() == 0) {
                                    refreshLayout.setLoadmoreFinished(true);
                                } else {
                                    adapter.addWorks(result.getData());
                                }
                            }
                            // Advances even for an empty page; for example after page 1 loads,
                            // page becomes 2 and the next load-more requests page 2.
                            page++;
                        } else {
                            ToastHelper.show(response.message(),
                                    ToastHelper.ToastType.ERROR);
                        }
                    }
                });
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_rating_history);
    }

    @Override
    protected void initView() {
        containerLayout = (RelativeLayout) findViewById(R.id.container);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (EmptyRecyclerView) findViewById(R.id.recyclerView);
        noDataView = (NoDataAndErrorDataView) findViewById(R.id.view_no_data);
    }

    @Override
    protected void bindListener() {
        noDataView.setRetryHandler(new NoDataAndErrorDataView.RetryHandler() {
            @Override
            public void retry() {

            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                refresh();
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout layout) {
                loadData();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The adapter has to exist and be attached here because the load callbacks call setWorks
        // and addWorks on it.
        adapter = new RatingResultAdapter(mActivity);
        adapter.setClickable(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(
                new MyItemSpaceDecoration(DensityUtils2.dpToPx(9)));
        // Shows the refresh header and fires the refresh listener, which calls refresh() to load
        // page 1.
        refreshLayout.autoRefresh();
    }
}

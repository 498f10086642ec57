/*
 * Shows a draft's cloud sync history in a staggered grid. start passes a draft id and a tag as
 * extras; initData reads them and calls autoRefresh. The refresh listener calls loadLogs, which
 * asks CloudApi.getDraftLog for the logged-in user's logs and fills CloudDraftAdapter. A loading
 * flag prevents overlapping requests. The empty view shows a loading, no-data or error state, and
 * its retry handler reloads. The span count follows the screen size level and is updated when the
 * window width changes.
 */
package net.evretro.pandapaint.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.api.CloudApi;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.CloudDraftAdapter;
import net.evretro.pandapaint.model.result.CloudSyncLogsResult;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.view.decoration.TwoLineItemSpaceDecoration;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NO_DATA_TYPE;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DraftSyncHistoryActivity extends BaseActivity {

    private EmptyRecyclerView recyclerView;
    private CloudDraftAdapter adapter;
    private int spanCount = 2;
    private NoDataAndErrorDataView noDataView;
    private int draftId;
    private String tag = "";
    private SmartRefreshLayout refreshLayout;
    /**
     * True while a getDraftLog request is in flight; cleared in both callbacks.
     */
    private boolean loading = false;


    public static void start(Context c, int draftId, final String tag) {
        Intent i = new Intent(c, DraftSyncHistoryActivity.class);
        i.putExtra(StringDecoder.decode(""), draftId);
        i.putExtra(StringDecoder.decode(""), tag);
        c.startActivity(i);
    }

    /**
     * 加载数据
     * @param fromRetry 是否是重试
     */
    private void loadLogs(boolean fromRetry) {
        // -1 is the default from initData when no id extra was passed, so the refresh is closed
        // without a request.
        if (draftId == -1) {
            refreshLayout.finishRefresh();
            return;
        }
        // A request is already running, so a second trigger returns without starting another.
        if (loading) {
            return;
        }

        loading = true;

        // Retry shows the loading state. A pull-to-refresh keeps the no-data state, because the
        // refresh header already shows progress.
        if (fromRetry) {
            noDataView.showType(NO_DATA_TYPE.LOADING);
        } else {
            noDataView.showType(NO_DATA_TYPE.NO_DATA);
        }

        // Needs AppState.loginUser to be non-null. The callback clears loading and finishes the
        // refresh before anything else, so both paths stop the refresh indicator.
        RetrofitManager.getInstance().createPrimaryService(CloudApi.class).getDraftLog(AppState.loginUser.getId(), draftId).enqueue(new Callback<CloudSyncLogsResult>() {
            @Override
            public void onFailure(Call<CloudSyncLogsResult> call, Throwable t) {
                loading = false;
                refreshLayout.finishRefresh();
                // Clears the list so the empty view becomes visible and can show the error with
                // its retry option.
                adapter.setData(null);
                noDataView.showType(NO_DATA_TYPE.ERROR);
            }

            @Override
            public void onResponse(Call<CloudSyncLogsResult> call, Response<CloudSyncLogsResult> response) {
                loading = false;
                refreshLayout.finishRefresh();
                // On success the no-data state is set before the data, so an empty result shows
                // the no-data view instead of a stale error.
                if (AndroidUtils.parseApiResult(response).success) {
                    noDataView.showType(NO_DATA_TYPE.NO_DATA);
                    CloudSyncLogsResult resp = response.body();
                    adapter.setData(resp.getData());
                } else {
                    adapter.setData(null);
                    noDataView.showType(NO_DATA_TYPE.ERROR);
                }
            }
        });
    }

    @Override
    protected void bindListener() {
        noDataView.setRetryHandler(new NoDataAndErrorDataView.RetryHandler() {
            @Override
            public void retry() {
                loadLogs(true);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadLogs(false);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // -1 marks a missing draft id, which loadLogs treats as nothing to load.
        draftId = getIntent().getIntExtra(StringDecoder.decode(""), -1);
        tag = getIntent().getStringExtra(StringDecoder.decode(""));
        // A missing tag becomes an empty string, so getTag never returns null.
        if (tag == null) {
            tag = "";
        }
        refreshLayout.autoRefresh();
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        noDataView = (NoDataAndErrorDataView)findViewById(R.id.view_no_data);
        recyclerView.setEmptyView(noDataView);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setEnableLoadmore(false);

        // Replaces the default of 2 with a count based on the screen size level, used for both the
        // layout manager and the adapter.
        spanCount = AndroidUtils.getScreenSizeLevel(this);

        adapter = new CloudDraftAdapter(this, null, CloudDraftAdapter.CLOUD_DRAFT_TYPE.SYNC_HISTORY, spanCount);
        adapter.setHasStableIds(true);
        adapter.setCallback(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(new TwoLineItemSpaceDecoration());
        recyclerView.setAdapter(adapter);
        // Starts hidden until loadLogs sets a state.
        noDataView.setVisibility(View.GONE);
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_draft_sync_history);
    }

    public String getTag() {
        return tag;
    }

    /**
     * Recomputes the span count and passes it to both the layout manager and the adapter, then
     * rebinds every item so the layout matches the new width.
     */
    @Override
    public void onWinWidthChanged() {
        super.onWinWidthChanged();
        spanCount = AndroidUtils.getScreenSizeLevel(this);
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(spanCount);
            if (adapter != null) {
                adapter.setSpanCount(spanCount);
                adapter.notifyDataSetChanged();
            }
        }
    }
}

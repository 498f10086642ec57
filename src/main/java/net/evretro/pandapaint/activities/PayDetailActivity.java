/*
 * Shows the logged-in user's payment records in a paged list inside a pull-to-refresh layout. A
 * refresh resets pageIndex to 1 and a load-more gesture increments it, and both then call
 * loadPayItems. That method sends an asynchronous Retrofit request, and its callback either
 * replaces the adapter's data (page 1) or appends to it (later pages). Both listeners share the
 * loading flag, and every callback path clears it, so no second request starts while one is in
 * flight.
 */
package net.evretro.pandapaint.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.adapters.PayItemAdapter;
import net.evretro.pandapaint.api.WalletApi;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.model.result.PayItemsResult;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.TopBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayDetailActivity extends BaseActivity {
    private TopBar topBar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private PayItemAdapter adapter;
    /**
     * 1-based page number sent with each request; page 1 means replace the list, any higher page
     * means append.
     */
    private int pageIndex = 1;
    /**
     * Set before a request is enqueued and cleared in both onFailure and onResponse; while true,
     * refresh and load-more gestures are ignored.
     */
    private boolean loading = false;

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_pay_detail);
    }

    @Override
    protected void initView() {
        topBar = findViewById(R.id.topBar);
        topBar.setTitle(StringDecoder.decode(""));
        topBar.setNavigationClickListener(null);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PayItemAdapter();
        adapter.setContext(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void bindListener() {
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // A gesture made while a request is running is dropped before pageIndex changes,
                // so no page number is skipped.
                if(loading) return;
                loading = true;
                // Advanced before the request is built: after the first page, load-more asks for
                // page 2, then 3, and so on.
                pageIndex++;
                loadPayItems();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if(loading) return;
                // Resetting to 1 makes onResponse replace the adapter contents instead of
                // appending to them.
                pageIndex = 1;
                loading = true;
                loadPayItems();
            }
        });
    }

    @Override
    protected void initData(Bundle bundle) {
        // Triggers the layout's refresh, which calls the onRefresh listener and so loads page 1.
        refreshLayout.autoRefresh();
    }

    // Requests one page (20 records) of the current user's payment history.
    private void loadPayItems(){
        // AppState.loginUser must be set when this runs; pageIndex is read as the call is built,
        // so the value just set by a listener is the one sent.
        RetrofitManager.getInstance().createPrimaryService(WalletApi.class)
                    .getPayItems(AppState.loginUser.getId(), this.pageIndex, 20)
                    .enqueue(new Callback<PayItemsResult>() {
                        @Override
                        public void onFailure(Call<PayItemsResult> call, Throwable throwable) {
                            // Both finish calls run whichever gesture started the request, closing
                            // any open header or footer; clearing loading then re-enables
                            // gestures.
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                            loading = false;
                        }

                        @Override
                        public void onResponse(Call<PayItemsResult> call, Response<PayItemsResult> response) {
                            // A null body, as Retrofit returns for a non-success status, leaves
                            // the list unchanged, but the layout is still finished below.
                            PayItemsResult result = response.body();
                            if(result != null) {
                                // Because loading blocks new gestures, pageIndex still matches the
                                // page that was requested.
                                if(pageIndex == 1) {
                                    adapter.setResult(result);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    if(result.getItems() != null && result.getItems().size() > 0) {
                                        adapter.addItems(result.getItems());
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // An empty or missing item list on a later page is taken
                                        // as the end of data, so the footer stops offering more
                                        // loads; pageIndex stays at the advanced value.
                                        refreshLayout.setLoadmoreFinished(true);
                                    }
                                }
                            }
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                            loading = false;
                        }
                    });
    }
}

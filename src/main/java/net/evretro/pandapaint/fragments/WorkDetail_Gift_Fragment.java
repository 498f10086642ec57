/*
 * Shows the gifts given to one work as a paged list with pull-to-refresh and load-more.
 * onCreateView finds the views, wires the refresh, load-more and retry handlers, then builds the
 * adapter and may start the first fetch. Every fetch goes through requestGifts, which enqueues a
 * Retrofit call for the current page of 20. The page counter and the loading and requested flags
 * are shared by all handlers and the async callbacks. With the autoLoad argument set, the first
 * fetch waits until the fragment is visible, either at view creation or later through
 * setUserVisibleHint.
 */
package net.evretro.pandapaint.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.api.GiftApi;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.FanItemAdapter;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.model.result.GiftResult;
import net.evretro.pandapaint.view.ListViewHost;
import net.evretro.pandapaint.view.decoration.FansDecoration;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorkDetail_Gift_Fragment extends Fragment implements ListViewHost.ListViewProvider {
    private SmartRefreshLayout refreshLayout;
    private EmptyRecyclerView recyclerView;
    private FanItemAdapter adapter;
    private NoDataAndErrorDataView emptyView;
    /**
     * Next page to request, starting at 1; raised by one after each response that was used, and
     * set back to 1 by reload.
     */
    private int page = 1;
    /**
     * True while a call is in flight; each entry point returns early on it, so at most one request
     * runs at a time, and both callbacks clear it.
     */
    private boolean loading = false;
    private static final String ARG_ID = StringDecoder.decode("");
    private static final String ARG_FLAG = StringDecoder.decode("");
    /**
     * Id of the work whose gifts are listed, read from the arguments; -1 until then.
     */
    private int targetId = -1;
    /**
     * Set by initViews so setUserVisibleHint does not request before the views exist.
     */
    private boolean viewCreated = false;
    private boolean autoLoad = false;
    /**
     * Set by the first request and never cleared, so setUserVisibleHint starts at most one fetch.
     */
    private boolean requested = false;

    public WorkDetail_Gift_Fragment() {
        // Required empty public constructor
    }

    /**
     * Gives a ListViewHost the list as the scrolling view; null before onCreateView.
     */
    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            targetId = getArguments().getInt(ARG_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_work_detail__gift_, container, false);
        initViews(view);

        bindListeners();
        initData();

        return view;
    }

    private void bindListeners() {
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshEvent) {
                // Load-more asks for the current page, which after the first success is 2 or
                // higher; repeated triggers during a call are dropped.
                if (loading) return;
                requestGifts(false);
            }
        });
        // Retry from the empty/error view passes true so the list shows its loading state instead
        // of being reset.
        emptyView.setRetryHandler(() -> reload(true));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshEvent) {
                // A refresh during a running call is ended at once rather than queued.
                if (loading) {
                    refreshLayout.finishRefresh();
                } else {
                    reload(false);
                }
            }
        });
    }

    /**
     * Restarts paging at page 1 and re-enables load-more, which an earlier empty page may have
     * switched off; ignored while a call is running.
     */
    private void reload(boolean force) {
        if (loading) return;
        page = 1;
        refreshLayout.setLoadmoreFinished(false);
        requestGifts(force);
    }

    private void initData() {
        Bundle bundle = getArguments();
        // Reads the arguments without a null check, so the fragment must be created with
        // arguments, as newInstance does.
        targetId = bundle.getInt(ARG_ID);
        autoLoad = bundle.getBoolean(ARG_FLAG);

        adapter = new FanItemAdapter();
        adapter.setShowingType(FansFragment.SHOWING_TYPE.GIFT);
        adapter.setContext(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);
        // Without autoLoad the first page is fetched right away; with it, only if already visible,
        // otherwise setUserVisibleHint fetches later.
        if (!autoLoad) {
            requestGifts(false);
        } else if (getUserVisibleHint()) {
            requestGifts(false);
        }
    }

    private void requestGifts(boolean isReload) {
        if (loading) {
            return;
        }
        loading = true;

        requested =true;

        // isReload picks the list state shown while waiting: setLoading for a retry, reset
        // otherwise.
        if (isReload) {
            recyclerView.setLoading();
        } else {
            recyclerView.reset();
        }

        // Asks for up to 20 gifts of targetId on the current page.
        Call<GiftResult> call = RetrofitManager.getInstance()
                .createPrimaryService(GiftApi.class).getWorkGifts(targetId,page,20);
        call.enqueue(new Callback<GiftResult>() {
            @Override
            public void onResponse(Call<GiftResult> call, Response<GiftResult> response) {
                GiftResult userListResult = response.body();
                // A null body, as Retrofit gives for a non-success HTTP response, leaves the list
                // unchanged and shows no error.
                if (userListResult != null) {
                    // Page 1 replaces the adapter's whole result, so a refresh drops earlier
                    // pages; later pages append. Example: page 1 sets the data and moves page to
                    // 2; load-more then asks for page 2, and if that list is null or empty,
                    // load-more is switched off and page stays 2.
                    if (page == 1) {
                        adapter.setGiftResult(userListResult);
                        adapter.notifyDataSetChanged();
                        page++;
                    } else {
                        if (userListResult.getGifts() != null && userListResult.getGifts().size() > 0) {
                            adapter.addGifts(userListResult.getGifts());
                            adapter.notifyDataSetChanged();
                            page++;
                        } else {
                            // no more data
                            refreshLayout.setLoadmoreFinished(true);
                        }
                    }
                }
                // Cleared and both indicators finished in every response case so the next pull or
                // scroll can start a request.
                loading = false;
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFailure(Call<GiftResult> call, Throwable t) {
                loading = false;
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefresh();
                // On failure the list shows its error view, whose retry handler calls
                // reload(true).
                recyclerView.setError();
            }
        });
    }

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        emptyView = (NoDataAndErrorDataView) view.findViewById(R.id.view_no_data);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new FansDecoration());
        viewCreated = true;
    }

    /**
     * Stores the work id and the autoLoad flag in the arguments, which onCreate and initData read
     * back.
     */
    public static WorkDetail_Gift_Fragment newInstance(int id, boolean autoLoad) {
        WorkDetail_Gift_Fragment fragment = new WorkDetail_Gift_Fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ID, id);
        args.putBoolean(ARG_FLAG, autoLoad);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DrawApplication.getUpdateManager().watch(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Called when visibility changes; starts the first fetch once the view exists, the
        // fragment is visible and nothing has been requested yet.
        if (viewCreated && isVisibleToUser && !requested) {
            requestGifts(false);
        }
    }
}

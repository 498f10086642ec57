/*
 * Searches users by keyword, twenty per page, through a Retrofit call and shows them in a
 * pull-to-refresh list with an empty/error placeholder. The newInstance arguments set the
 * adapter's showing type and source tab, and decide whether the first refresh starts as soon as
 * the view is created. Refresh, retry and load-more all end in requestUsers, which stores the live
 * call so autoRefreshIfNeeded can cancel it before starting over. The callbacks then drop the
 * cancelled results. Requests need AppState.loginUser to be set and a non-empty keyword.
 */
package net.evretro.pandapaint.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.api.SearchApi;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.FanItemAdapter;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.user.UserListResult;
import net.evretro.pandapaint.view.decoration.FansDecoration;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchUserFragment extends Fragment {

    SmartRefreshLayout refreshLayout;
    EmptyRecyclerView recyclerView;

    FanItemAdapter fanAdapter;

    private NoDataAndErrorDataView noDataView;
    private int currentPage = 1;
    private boolean loading = false;
    private Call<UserListResult> userCall;
    private String keyword;

    boolean viewCreated = false;
    boolean needsRefresh = true;


    private void bindListeners(){
        refreshLayout.setOnLoadmoreListener(
                refreshlayout -> {
                    // Load-more is ignored while any request is pending, so the same page is not
                    // fetched twice.
                    if (loading) return;
                    loading = true;
                    requestUsers();
                }
        );
        refreshLayout.setOnRefreshListener(
                refreshlayout -> reloadUsers()
        );
        noDataView.setRetryHandler(
                () -> reloadUsers()
        );
    }

    private void requestUsers() {
        // With a null or empty keyword, no request is made.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        BaseUser user = AppState.loginUser;
        SearchApi service = RetrofitManager.getInstance().createPrimaryService(SearchApi.class);
        // The page size is fixed at 20. currentPage starts at 1 and grows by one after every
        // non-cancelled response, including empty ones.
        userCall = service.searchUser(user.getId(), currentPage, 20, keyword);
        userCall.enqueue(new Callback<UserListResult>() {
            @Override
            public void onFailure(Call<UserListResult> call, Throwable t) {
                // A cancelled call leaves the spinner and loading flag alone, because
                // autoRefreshIfNeeded has already reset them before cancelling.
                if (!call.isCanceled()) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                    loading = false;
                }
                recyclerView.setError();
            }

            @Override
            public void onResponse(Call<UserListResult> call, Response<UserListResult> response) {

                // Results of a call cancelled by autoRefreshIfNeeded are dropped, so they cannot
                // overwrite the newer search.
                if (call.isCanceled()) {
                    return;
                }
                UserListResult userListResult = response.body();
                if (userListResult != null) {
                    // Page 1 replaces the whole result, and later pages append users. An empty
                    // later page disables further load-more. A null body changes no data but still
                    // ends the spinner and advances the page.
                    if (currentPage == 1) {
                        fanAdapter.setUserResult(userListResult);
                        fanAdapter.notifyDataSetChanged();
                    } else {
                        if (userListResult.getUsers() != null && userListResult.getUsers().size() != 0) {
                            fanAdapter.addUsers(userListResult.getUsers());
                            fanAdapter.notifyDataSetChanged();
                        } else {
                            refreshLayout.setLoadmoreFinished(true);
                        }
                    }
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                loading = false;
                // Example: after the first response currentPage is 2, so the next load-more asks
                // for page 2 with the same keyword.
                currentPage++;
            }
        });
    }


    /**
     * The three keys come from StringDecoder and must match the ones read back in onCreateView.
     * showingType is used as an ordinal into FansFragment.SHOWING_TYPE.
     */
    public static SearchUserFragment newInstance(int showingType, int ownerId, boolean fetchAll) {
        Bundle args = new Bundle();
        args.putInt(StringDecoder.decode(""), ownerId);
        args.putInt(StringDecoder.decode(""), showingType);
        args.putBoolean(StringDecoder.decode(""), fetchAll);

        SearchUserFragment fragment = new SearchUserFragment();
        fragment.setArguments(args);
        return fragment;
    }
    public void clearAdapter(){
        if(fanAdapter!=null){
            fanAdapter.setUserResult(null);
            fanAdapter.notifyDataSetChanged();
        }
    }

    public void setKeyword(String keyword){
        this.keyword = keyword;
        needsRefresh = true;
    }

    /**
     * Starts again from page 1 and re-enables load-more. The call is ignored while a request is
     * pending.
     */
    public void reloadUsers() {
        if (loading == true)
            return;
        loading = true;
        currentPage = 1;
        refreshLayout.setLoadmoreFinished(false);
        recyclerView.reset();
        requestUsers();
    }

    public void autoRefreshIfNeeded(){
        if(!needsRefresh||!viewCreated) {
            return;
        }
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
        loading = false;
        // Cancels the last call, so a late answer for the old keyword is discarded by the
        // callbacks.
        if (userCall != null) {
            userCall.cancel();
        }
        needsRefresh = false;
        refreshLayout.autoRefresh();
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
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new FansDecoration());
        fanAdapter = new FanItemAdapter();
        fanAdapter.setContext(getContext());
        recyclerView.setAdapter(fanAdapter);
        recyclerView.setEmptyView(noDataView);
        Bundle argumentBundle = getArguments();

        int showingType = argumentBundle.getInt(StringDecoder.decode(""));
        int ownerId = argumentBundle.getInt(StringDecoder.decode(""));
        boolean fetchAll = argumentBundle.getBoolean(StringDecoder.decode(""));
        // fetchAll decides whether the autoRefreshIfNeeded call below fires. With false, the list
        // stays empty until setKeyword is called and autoRefreshIfNeeded runs again.
        needsRefresh = fetchAll;

        // values()[showingType] throws if the stored ordinal is outside the enum's range.
        fanAdapter.setShowingType(FansFragment.SHOWING_TYPE.values()[showingType]);
        fanAdapter.setSourceTab(ownerId);


        bindListeners();
        viewCreated = true;
        // This runs after viewCreated is set, since autoRefreshIfNeeded does nothing before that.
        autoRefreshIfNeeded();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DrawApplication.getUpdateManager().watch(this);
    }

}

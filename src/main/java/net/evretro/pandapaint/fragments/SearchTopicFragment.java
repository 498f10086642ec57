/*
 * Runs a paged topic search for one keyword and shows the results in a pull-to-refresh list with
 * an empty/error placeholder. Requests go through a NetPresenter, which reports back through
 * onSuccess2 and onError2. The loading flag makes load-more and reload ignore triggers while a
 * request is pending. currentPage and nextPageIndex together form the cursor sent with each
 * request. The host sets the keyword with setKeyword and then calls autoRefreshIfNeeded, which
 * acts only once the view exists and a refresh is pending; one is pending at start and after each
 * setKeyword.
 */
package net.evretro.pandapaint.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.ListAdapter;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.bean.TopicBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.topic.TopicListParam;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

public class SearchTopicFragment extends Fragment implements NetCallback<TopicBean> {

    SmartRefreshLayout refreshLayout;
    EmptyRecyclerView recyclerView;

    private NoDataAndErrorDataView noDataView;

    private NetContract.Presenter presenter;
    ListAdapter listAdapter;
    /**
     * A value of 1 means the next successful response replaces the list, and any larger value
     * appends. It only advances after a non-empty response.
     */
    private int currentPage = 1;
    // page cursor taken from the last response, reset on refresh
    private String nextPageIndex = StringDecoder.decode("XVA=");
    private boolean loading = false;
    private String keyword;

    boolean viewCreated = false;
    boolean needsRefresh = true;

    private void bindListeners() {
        refreshLayout.setOnLoadmoreListener(refreshLayout -> {
            if (loading) return;
            loading = true;
            requestTopics();
        });
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            reloadTopics();
        });
        noDataView.setRetryHandler(
                () -> {
                    reloadTopics();
                }
        );
    }
    private void requestTopics() {
        // Sends the page number, the keyword and the cursor from the previous response. For the
        // first page, the cursor is the initial value that reloadTopics also restores.
        IParam topicListParam = new TopicListParam(currentPage,keyword, nextPageIndex);
        presenter.getRequest(topicListParam);
    }

    @Override
    public void onError2(IParam param, ApiException e) {
        // Both finish calls run whichever gesture started the request, so the spinner always
        // stops. loading is cleared so the next gesture can request again.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
        loading = false;
        recyclerView.setError();
    }

    public void setKeyword(String keyword){
        this.keyword = keyword;
        needsRefresh = true;
    }

    public void clearAdapter(){
        if(listAdapter!=null){
            listAdapter.setItems(null);
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccess2(IParam param, TopicBean topicBeans) {
        loading = false;
        refreshLayout.finishLoadmore();
        refreshLayout.finishRefresh();
        // A missing or empty page marks the end. Load-more is disabled, and currentPage and
        // nextPageIndex are left unchanged.
        if (topicBeans == null
                || topicBeans.getData() == null
                || topicBeans.getData().size() == 0) {
            refreshLayout.setLoadmoreFinished(true);
            refreshLayout.finishLoadmore();
            listAdapter.notifyDataSetChanged();
            return;
        }
        nextPageIndex = topicBeans.getPageIndex();
        // Example: page 1 replaces the items and currentPage becomes 2, so the next load-more
        // appends the following page using the new cursor.
        if (currentPage == 1) {
            listAdapter.setItems(topicBeans.getData());
        } else {
            listAdapter.addAllItems(topicBeans.getData());
        }
        listAdapter.notifyDataSetChanged();
        currentPage++;
    }

    public void reloadTopics() {
        if (loading == true)
            return;
        loading = true;
        currentPage = 1;
        // The cursor goes back to its initial value so that the first page is requested afresh.
        nextPageIndex = StringDecoder.decode("XVA=");
        refreshLayout.setLoadmoreFinished(false);
        recyclerView.reset();
        requestTopics();
    }

    public void autoRefreshIfNeeded(){
        if(!needsRefresh||!viewCreated){
            return;
        }
        // The spinner and loading flag are cleared first, because reloadTopics is reached through
        // autoRefresh's refresh listener and returns early while loading is true.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
        loading = false;

        needsRefresh = false;
        refreshLayout.autoRefresh();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_work, null);

        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        noDataView = view.findViewById(R.id.view_no_data);
        recyclerView = view.findViewById(R.id.recylerview);
        recyclerView.setPadding(0, 0, 0, 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        presenter = new NetPresenter(this);
        listAdapter = new ListAdapter(getActivity(),0);
        recyclerView.setAdapter(listAdapter);
        recyclerView.setEmptyView(noDataView);
        bindListeners();
        // Marks the view as ready so that autoRefreshIfNeeded can act. No refresh is started here;
        // the host must call autoRefreshIfNeeded.
        viewCreated = true;
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
        DrawApplication.getUpdateManager().watch(this);
    }

}

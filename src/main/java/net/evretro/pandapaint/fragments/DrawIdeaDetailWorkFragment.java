/*
 * Shows the works for one idea in a two-column staggered grid, fetched page by page through a
 * NetPresenter, with results coming back to onSuccess2 and onError2 under request code 106009.
 * Pulling to refresh resets to page 1. Scrolling near the end or the load-more gesture asks for
 * the next page. The isLoading flag stops overlapping requests. A header popup lets the user pick
 * order 2, 3 or 4, which restarts the list from the top. EventBus events update like counts and
 * reload an empty list once a work is published for the same idea.
 */
package net.evretro.pandapaint.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.DrawIdeaDetailWorkAdapter;
import net.evretro.pandapaint.event.NumberBox;
import net.evretro.pandapaint.event.RangeHolder;
import net.evretro.pandapaint.model.result.idea.DrawIdeaDetailWorkListResult;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.idea.IdeaDetailWorkListParam;
import net.evretro.pandapaint.theme.fragment.BaseFragment;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.view.PopupDialog;
import net.evretro.pandapaint.view.decoration.TwoLineItemSpaceDecoration;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 创作灵感详情 作品
 */
public class DrawIdeaDetailWorkFragment extends BaseFragment implements
        NetCallback<DrawIdeaDetailWorkListResult>, View.OnClickListener {

    private EmptyRecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private NoDataAndErrorDataView emptyDataView;
    private NetContract.Presenter presenter;

    private DrawIdeaDetailWorkAdapter adapter;
    /**
     * Order 1 keeps the sort header hidden; orders 2, 3 and 4 are the choices offered by the
     * header popup and are sent with every request.
     */
    private int orderType = 1;
    /**
     * The next page to request. It is reset to 1 on refresh and incremented after each handled
     * non-null response, so after the first load it is 2.
     */
    private int page = 1;
    private int ideaId;
    /**
     * Set before each request and checked by loadMore, onRefresh and publishWorkSuccess so that
     * only one list request is in flight. onSuccess2 with data and onError2 clear it.
     */
    private boolean isLoading = false;
    private View headerView;
    private TextView orderTypeText;
    private PopupDialog orderPopup;


    /**
     * Both values go into the arguments bundle, and initData reads them back with the same keys,
     * so the values survive fragment recreation.
     */
    public static DrawIdeaDetailWorkFragment newInstance(int order, int ideaId) {
        DrawIdeaDetailWorkFragment fragment = new DrawIdeaDetailWorkFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(StringDecoder.decode(""), order);
        bundle.putInt(StringDecoder.decode(""), ideaId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onError2(IParam param, ApiException e) {
        // Only the work-list request code is handled. Both refresh and load-more animations are
        // stopped because either gesture may have started the request. The page is not advanced,
        // so a retry asks for the same page again.
        switch (param.code()) {
            case 106009:
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                isLoading = false;
                recyclerView.setError();
                if(!TextUtils.isEmpty(e.getMessage())){
                    ToastHelper.showToast(e.getMessage(), ToastHelper.ToastType.ERROR);
                }
                
                break;
        }
    }

    @Override
    protected void setListeners() {
        // The load-more gesture goes through loadMore so the isLoading guard also covers it.
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                loadMore();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout layout) {
                //过滤下拉时的多次加载问题
                if (isLoading) {
                    return;
                }
                // Load-more is re-enabled here because an earlier empty page may have marked it
                // finished.
                if (refreshLayout.isLoadmoreFinished()) {
                    refreshLayout.setLoadmoreFinished(false);
                }
                page = 1;
                //设置加载  防止下拉同时上拉导致的过滤问题
                isLoading = true;
                loadWorkList();
            }
        });
        // Retry from the empty view goes through autoRefresh, so it takes the same path as a
        // manual pull.
        emptyDataView.setRetryHandler(()->{
            if (refreshLayout != null) {
                refreshLayout.autoRefresh();
            }
        });
        headerView.setOnClickListener(this);
    }

    @Override
    protected void initViews(View view) {
        presenter = new NetPresenter(this);
        recyclerView = view.findViewById(R.id.rv_detail);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        emptyDataView = view.findViewById(R.id.view_no_data);
        headerView = view.findViewById(R.id.layout_header);
        orderTypeText = view.findViewById(R.id.tv_orderType);
    }

    @Override
    protected void initData() {
        // Without arguments, orderType stays 1 and ideaId stays 0.
        if (getArguments() != null) {
            orderType = getArguments().getInt(StringDecoder.decode(""));
            ideaId = getArguments().getInt(StringDecoder.decode(""));
        }
        // The header is shown only when a sort order other than 1 was passed in.
        if (orderType != 1) {
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new TwoLineItemSpaceDecoration());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // No prefetching is done once an empty page has marked the list finished.
                if (refreshLayout.isLoadmoreFinished()) {
                    return;
                }
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                // There is one slot per span, two here, but only the first span's last position is
                // compared. For example, with 20 items, loading starts once that position reaches
                // 16.
                int[] lastItemPosition = new int[layoutManager.getSpanCount()];
                layoutManager.findLastVisibleItemPositions(lastItemPosition);
                if (lastItemPosition[0] >= adapter.getItemCount() - 4) {
                    loadMore();
                }
            }
        });
        adapter = new DrawIdeaDetailWorkAdapter(getActivity());
        // The adapter is told which idea this list belongs to, using the same ideaId that is sent
        // in requests.
        adapter.setSelectedIndex(ideaId);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyDataView);
        updateOrderTypeText();
        // The initial request uses page 1 and the order from the arguments.
        loadWorkList();
    }
    /**
     * For order 1 or any other value, the header text is left as it is in the layout.
     */
    private void updateOrderTypeText() {
        if(orderType == 2){
            orderTypeText.setText(StringDecoder.decode(""));
        }else if(orderType == 3){
            orderTypeText.setText(StringDecoder.decode(""));
        }else if(orderType == 4){
            orderTypeText.setText(StringDecoder.decode(""));
        }
    }

    private void loadWorkList() {
        IdeaDetailWorkListParam param = new IdeaDetailWorkListParam(ideaId, orderType, page);
        presenter.postRequest(param);
    }

    private void loadMore(){
        if (isLoading) {
            return;
        }
        isLoading = true;
        loadWorkList();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_draw_idea_detail_work, container, false);
    }

    /**
     * Nothing happens if this is called before initData has created the adapter.
     */
    public void refreshAdapter() {
        if (adapter != null)
            adapter.clearImages();
    }

    @Override
    protected void onThemeChanged(Resources.Theme theme, int newThemeType) {

    }

    @Override
    public void onSuccess2(IParam param, DrawIdeaDetailWorkListResult result) {
        // Page 1 replaces the list. A later page appends its data, or marks load-more finished if
        // it is empty. The page counter still advances on an empty page, for example from 3 to 4,
        // until a refresh resets it.
        switch (param.code()) {
            case 106009:
                if (result != null) {
                    if (page == 1) {
                        adapter.setWorks(result.getData());
                    } else {
                        if (result.getData() == null|| result.getData().size() == 0) {
                            refreshLayout.setLoadmoreFinished(true);
                        }else {
                            adapter.addWorks(result.getData());
                        }
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                    isLoading = false;
                    page++;
                } else {
                    // A null result shows the error state and a toast, but it leaves page and
                    // isLoading as they were.
                    recyclerView.setError();
                    ToastHelper.showToast(ResourceHelper.getString(R.string.load_fail), ToastHelper.ToastType.ERROR);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A new popup is built on each tap, so its labels always reflect the current orderType.
        if(v.getId() == R.id.layout_header){
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_comment_order, null);
            PopupDialog.PopupDialogBuilder dialogBuilder = new PopupDialog.PopupDialogBuilder(getContext());
            dialogBuilder.setContentView(view);
            dialogBuilder.setSize(AndroidUtils.dpToPx(100f), AndroidUtils.dpToPx(120f));
            orderPopup = dialogBuilder.build();

            TextView time = view.findViewById(R.id.tv_time);
            time.setText(StringDecoder.decode(""));
            time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each option sets the order, updates the header, scrolls to the top and
                    // auto-refreshes. The refresh resets the page to 1, so the new order is
                    // fetched from the start.
                    orderType = 2;
                    updateOrderTypeText();
                    if(refreshLayout != null){
                        recyclerView.scrollToPosition(0);
                        refreshLayout.autoRefresh();
                    }
                    orderPopup.dismiss();
                }
            });
            TextView timeDesc = view.findViewById(R.id.tv_time_desc);
            timeDesc.setText(StringDecoder.decode(""));
            timeDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderType = 3;
                    updateOrderTypeText();
                    if(refreshLayout != null){
                        recyclerView.scrollToPosition(0);
                        refreshLayout.autoRefresh();
                    }
                    orderPopup.dismiss();
                }
            });
            TextView hot = view.findViewById(R.id.tv_hot);
            hot.setText(StringDecoder.decode(""));
            hot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderType = 4;
                    updateOrderTypeText();
                    if(refreshLayout != null){
                        recyclerView.scrollToPosition(0);
                        refreshLayout.autoRefresh();
                    }
                    orderPopup.dismiss();
                }
            });
            // The entry for the active order gets an extra suffix appended to its label.
            switch (orderType){
                case 2:
                    time.setText(time.getText() + StringDecoder.decode(""));
                    break;
                case 3:
                    timeDesc.setText(timeDesc.getText() + StringDecoder.decode(""));
                    break;
                case 4:
                    hot.setText(hot.getText() + StringDecoder.decode(""));
                    break;
            }
            // The popup is 100dp wide, so this offset lines its right edge up with the header's
            // right edge. For example, with a 360px header and 100dp equal to 300px, the offset is
            // 60px.
            int offsetX = headerView.getWidth()- AndroidUtils.dpToPx(100f);
            orderPopup.showAsDropDown(headerView, offsetX, 0);
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.destroy();
    }

    /**
     * Like-count updates are forwarded only when start is above zero, and they are ignored until
     * the adapter exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateWorkLikeCount(RangeHolder holder) {
        if (adapter == null) {
            return;
        }
        if (holder.start > 0) {
            adapter.updateLike(holder.start, holder.length, holder.end);
        }
    }

    /**
     * The first page is reloaded only for a positive id that matches this idea, when no request is
     * running and the list is still empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void publishWorkSuccess(NumberBox holder) {
        if (holder.number > 0 && holder.number == ideaId && !isLoading) {
            if (adapter != null && adapter.getItemCount() == 0) {
                page = 1;
                isLoading = true;
                loadWorkList();
            }
        }
    }


}

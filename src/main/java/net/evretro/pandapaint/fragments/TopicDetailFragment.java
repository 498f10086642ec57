/*
 * Shows a topic's works in a two-column staggered grid with pull-to-refresh, paging and per-work
 * moderation actions. Pages come from one list request built from orderType, pageNum, pageSize and
 * the server-returned pageIndex cursor, and the shared loading flag keeps at most one list request
 * pending. A long press on a work stores it in selectedWork and opens an options dialog; its
 * buttons come back through onClick, which opens a confirmation dialog that posts a request.
 * onSuccess2 and onError2 tell responses apart by the request param's code and then update the
 * work, the adapter and the toasts. setOrderParams must be called before the views are built,
 * because initViews and the requests read the values it sets.
 */
package net.evretro.pandapaint.fragments;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.RecommendAdapter;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.work.Work;
import net.evretro.pandapaint.model.result.work.WorksResult;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.bean.TopicBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.topic.TopicCompetitiveParam;
import net.evretro.pandapaint.net.param.topic.TopicListByTypeParam;
import net.evretro.pandapaint.net.param.topic.TopicSetTopParam;
import net.evretro.pandapaint.net.param.topic.TopicUnCompetitiveParam;
import net.evretro.pandapaint.net.param.topic.TopicWorkRemoveParam;
import net.evretro.pandapaint.theme.fragment.BaseFragment;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.view.PopupDialog;
import net.evretro.pandapaint.view.TopicOptsDialog;
import net.evretro.pandapaint.view.decoration.TwoLineItemSpaceDecoration;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

public class TopicDetailFragment extends BaseFragment implements NetCallback<ResultBase>, View.OnClickListener, View.OnLongClickListener {

    /**
     * View references found in initViews; every later step assumes they are already set.
     */
    private EmptyRecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private NoDataAndErrorDataView emptyDataView;
    private View headerView;
    private TextView orderTypeText, changeOrderTypeText;

    private NetContract.Presenter presenter;
    private RecommendAdapter adapter;

    private TopicOptsDialog optsDialog;

    /**
     * Sort value sent with each list request; the header popup switches it to 5, 6 or 2, and 5 and
     * 6 get their own header label.
     */
    private int orderType = 1;//排序规则
    private TopicBean.DataBean topicData;

    /**
     * Paging cursor returned by the server on each list response and sent back with the next
     * request; refresh resets it to its decoded start value.
     */
    private String pageIndex = StringDecoder.decode("");
    /**
     * Page number for the next list request: 1 means the response replaces the adapter data,
     * anything higher means it is appended.
     */
    private int pageNum = 1;
    /**
     * Passed to the adapter and to every request built here; setOrderParams overwrites it with the
     * topic data's id.
     */
    private int pageSize = 5;
    /**
     * Set before a list request goes out and cleared in onSuccess2 or onError2, so scrolling,
     * load-more and refresh cannot start a second list request.
     */
    private boolean loading = false;

    /**
     * Work whose options dialog was opened last; onClick and the action branches of onSuccess2 act
     * on it, so a long press must happen before them.
     */
    private Work selectedWork;

    PopupDialog popupWindow;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_topic_detail, container, false);
    }

    @Override
    protected void onThemeChanged(Resources.Theme theme, int themeId) {
    }

    @Override
    protected void initData() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(new TwoLineItemSpaceDecoration());
        // Prefetches the next page while scrolling, before the user reaches the bottom.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Once a page came back empty, further scrolling requests nothing until a refresh
                // clears the flag.
                if (refreshLayout.isLoadmoreFinished()) {
                    return;
                }
                // One slot per span (two here); only the first span's last visible position is
                // compared below.
                int[] lastPositions = new int[((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount()];
                ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPositions(lastPositions);
                int lastNum = lastPositions[0];
                int itemCount = adapter.getItemCount();
                // Loads when the first column's last visible item is within four of the end, e.g.
                // 20 items and last visible position 16 gives 16 >= 16, so loadMore runs.
                if (lastNum >= itemCount - 4) {
                    loadMore();
                }
            }
        });

        // The adapter is built after setOrderParams has run, so it receives the pageSize value set
        // there.
        adapter = new RecommendAdapter(2, 0, pageSize);
        adapter.attachHost(getContext(), this);
        adapter.setOnItemLongClickListener(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyDataView);
        // Sets the header label for the current orderType, then starts the first page with pageNum
        // 1 and the starting cursor.
        updateOrderTypeText();
        requestTopicList();//初始化拉取专题页数据
    }

    @Override
    protected void setListeners() {
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadMore();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh that arrives while a list request is pending is ignored, so the page
                // counters are not reset in the middle of a load.
                if (loading) return;
                // Clears the end-of-data flag set by an empty page, so the scroll listener and
                // load-more work again after the refresh.
                if (refreshLayout.isLoadmoreFinished()) {//重置标志
                    refreshLayout.setLoadmoreFinished(false);
                }
                pageIndex = StringDecoder.decode("");//重置分页信息
                pageNum = 1;
                loading = true;
                requestTopicList();
            }
        });
        // Retry from the empty or error view goes through autoRefresh, which runs the same
        // reset-and-reload path as a manual pull.
        emptyDataView.setRetryHandler(() -> {
            if (refreshLayout != null) {
                refreshLayout.autoRefresh();
            }
        });
        headerView.setOnClickListener(this);
    }

    @Override
    protected void initViews(@NonNull View contentView) {
        presenter = new NetPresenter(this);
        recyclerView = contentView.findViewById(R.id.rv_topic_detail);
        refreshLayout = contentView.findViewById(R.id.swipe_refresh_layout);
        emptyDataView = contentView.findViewById(R.id.view_no_data);
        headerView = contentView.findViewById(R.id.layout_header);
        orderTypeText = contentView.findViewById(R.id.tv_orderType);
        changeOrderTypeText = contentView.findViewById(R.id.tv_changeOrderType);
        // The sort header is only shown if orderType was already 5 when the views were built, so
        // setOrderParams must come first.
        if (orderType == 5) {
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReload() {
        super.onReload();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccess2(IParam param, ResultBase resultBase) {
        // Code 101004 is handled as a list page: the result is cast to WorksResult and its cursor
        // is stored for the next request.
        if (101004 == param.code()) {
            WorksResult result = (WorksResult) resultBase;
            pageIndex = result.getPageIndex();
            // The first page replaces all adapter data; later pages append, and an empty or null
            // later page marks loading as finished instead.
            if (pageNum == 1) {
                adapter.setData(result);
                adapter.notifyDataSetChanged();
            } else {
                if (result.getWorks() == null || result.getWorks().size() == 0) {
                    refreshLayout.setLoadmoreFinished(true);
                } else {
                    adapter.appendWorks(result.getWorks());
                }
                adapter.notifyDataSetChanged();
            }

            // Both indicators are finished whichever one started the request; then loading is
            // cleared and pageNum moves on, e.g. after page 1 the next request asks for page 2.
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadmore();
            loading = false;
            pageNum++;
        } else {
            // The other codes are the moderation actions and all change selectedWork locally, so
            // the grid updates without a reload.
            if (101010 == param.code()) {
                selectedWork.setIsBoutique(false);
                ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
                // When orderType is 3, a work that loses this flag is also taken out of the shown
                // list.
                if (orderType == 3) {
                    removeWork(selectedWork);
                }
            } else if (101009 == param.code()) {
                selectedWork.setIsBoutique(true);
                ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
            } else if (101008 == param.code()) {
                // The top state is flipped locally, matching the 1 or 2 that showSetTopDialog sent
                // from the old state.
                selectedWork.setIsToped(!selectedWork.getIsToped());
                ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
            } else if (101007 == param.code()) {
                removeWork(selectedWork);
                ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError2(IParam param, ApiException e) {
        // A failed list request only stops the indicators and clears loading; the error view is
        // shown only for connection failures, and other list errors show nothing.
        if (101004 == param.code()) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadmore();
            if (e.isConnectionFailed()) {
                recyclerView.setError();
            }
            loading = false;
        } else if (!TextUtils.isEmpty(e.getErrorMessage())) {
            ToastHelper.showToast(e.getErrorMessage(), ToastHelper.ToastType.ERROR);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.destroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
        DrawApplication.getUpdateManager().watch(this);
    }

    /**
     * pageNum and pageIndex are read when the param is built, so any reset must happen before this
     * call.
     */
    private void requestTopicList() {
        TopicListByTypeParam param = new TopicListByTypeParam(orderType, pageNum, pageSize, pageIndex);
        presenter.getRequest(param);
    }

    private void loadMore() {
        if (loading) return;
        loading = true;
        requestTopicList();
    }

    private void updateOrderTypeText() {
        if (orderType == 5) {
            orderTypeText.setText(StringDecoder.decode(""));
        } else if (orderType == 6) {
            orderTypeText.setText(StringDecoder.decode(""));
        } else {
            orderTypeText.setText(StringDecoder.decode(""));
        }
    }

    /**
     * Stores the sort value and topic data and puts the data's id into pageSize; getId is called
     * on data, so data must not be null.
     */
    public void setOrderParams(int orderType, TopicBean.DataBean data) {
        this.orderType = orderType;
        this.topicData = data;
        this.pageSize = data.getId();
    }

    private void dismissOptsDialog() {
        if (optsDialog != null) {
            optsDialog.dismiss();
        }
    }

    /**
     * Removes the work from the list held by the adapter's WorksResult, matched by
     * List.remove(Object); the caller then calls notifyDataSetChanged, and a missing list or work
     * leaves everything unchanged.
     */
    private void removeWork(Work work) {
        if (adapter.getWorksResult() != null && adapter.getWorksResult().getWorks() != null) {
            adapter.getWorksResult().getWorks().remove(work);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // These three ids are the buttons of the options dialog opened in onLongClick; each
            // opens a confirmation dialog for selectedWork and closes the options dialog.
            case R.id.tv_del:
                showRemoveDialog(selectedWork);
                dismissOptsDialog();
                break;
            case R.id.tv_set_competitive:
                // The same button clears or sets the flag depending on the work's current state.
                if (selectedWork.getIsBoutique()) {
                    showUnCompetitiveDialog(selectedWork);
                } else {
                    showCompetitiveDialog(selectedWork);
                }
                dismissOptsDialog();
                break;
            case R.id.tv_set_top:
                showSetTopDialog(selectedWork);
                dismissOptsDialog();
                break;
            // Tapping the header opens a 140 by 110 dp popup with three sort choices; each choice
            // sets orderType, scrolls to the top and calls autoRefresh, so the next page 1 uses
            // the new order.
            case R.id.layout_header:
                View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_comment_order, null);
                PopupDialog.PopupDialogBuilder popupDialogBuilder = new PopupDialog.PopupDialogBuilder(getContext());
                popupDialogBuilder.setContentView(view);
                popupDialogBuilder.setSize(AndroidUtils.dpToPx(140.0F), AndroidUtils.dpToPx(110.0F));
                popupWindow = popupDialogBuilder.build();
                TextView timeTextView = view.findViewById(R.id.tv_time);
                timeTextView.setText(StringDecoder.decode(""));
                timeTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        orderType = 5;
                        updateOrderTypeText();
                        if (refreshLayout != null) {
                            recyclerView.scrollToPosition(0);
                            refreshLayout.autoRefresh();
                        }
                        popupWindow.dismiss();
                    }
                });
                TextView timeDescTextView = view.findViewById(R.id.tv_time_desc);
                timeDescTextView.setText(StringDecoder.decode(""));
                timeDescTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        orderType = 6;
                        updateOrderTypeText();
                        if (refreshLayout != null) {
                            recyclerView.scrollToPosition(0);
                            refreshLayout.autoRefresh();
                        }
                        popupWindow.dismiss();
                    }
                });
                TextView hotTextView = view.findViewById(R.id.tv_hot);
                hotTextView.setText(StringDecoder.decode(""));
                hotTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        orderType = 2;
                        updateOrderTypeText();
                        if (refreshLayout != null) {
                            recyclerView.scrollToPosition(0);
                            refreshLayout.autoRefresh();
                        }
                        popupWindow.dismiss();
                    }
                });
                // Adds a decoded suffix to the choice that matches the current orderType, marking
                // it in the popup.
                if (orderType == 5) {
                    timeTextView.setText(timeTextView.getText() + StringDecoder.decode(""));
                } else if (orderType == 2) {
                    hotTextView.setText(hotTextView.getText() + StringDecoder.decode(""));
                } else if (orderType == 6) {
                    timeDescTextView.setText(timeDescTextView.getText() + StringDecoder.decode(""));
                }
                // Shifts the popup right by the header width minus the popup width, so their right
                // edges line up; e.g. a 360 px header with 140 dp at 2x density (280 px) gives x =
                // 80.
                int x = headerView.getWidth() - AndroidUtils.dpToPx(140.0F);
                int y = 0;
                popupWindow.showAsDropDown(headerView, x, y);
            // The header case has no break and falls through here, which only breaks out.
            default:
                break;
        }
    }

    /**
     * 取消精选
     */
    private void showUnCompetitiveDialog(Work work) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(StringDecoder.decode(""));
        builder.setMessage(StringDecoder.decode(""));
        builder.setPositiveButton(StringDecoder.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request is sent only on confirm; the work id is paired with pageSize, and
                // the result arrives in onSuccess2 as code 101010 or in onError2.
                TopicUnCompetitiveParam unCompetitiveParam = new TopicUnCompetitiveParam(work.getFactionWorkId(), pageSize);
                presenter.postRequest(unCompetitiveParam);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(StringDecoder.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 设为精选
     */
    private void showCompetitiveDialog(Work work) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(StringDecoder.decode(""));
        builder.setMessage(StringDecoder.decode(""));
        builder.setPositiveButton(StringDecoder.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On success, code 101009 sets the work's flag and shows a toast; cancelling only
                // closes the dialog.
                TopicCompetitiveParam competitiveParam = new TopicCompetitiveParam(work.getFactionWorkId(), pageSize);
                presenter.postRequest(competitiveParam);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(StringDecoder.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    public void showSetTopDialog(Work work) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        String message;
        // The message follows the work's current top state, and the request below sends 2 for a
        // topped work and 1 otherwise.
        if (work.getIsToped()) {
            message = StringDecoder.decode("");
        } else {
            message = StringDecoder.decode("");
        }
        builder.setTitle(StringDecoder.decode(""));
        builder.setMessage(message);
        builder.setPositiveButton(StringDecoder.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TopicSetTopParam param = new TopicSetTopParam(work.getFactionWorkId(), work.getIsToped() ? 2 : 1, pageSize);
                presenter.postRequest(param);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(StringDecoder.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void showRemoveDialog(Work work) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(StringDecoder.decode(""));
        builder.setMessage(StringDecoder.decode(""));
        builder.setPositiveButton(StringDecoder.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On success, code 101007 takes the work out of the adapter list through
                // removeWork and shows a toast.
                TopicWorkRemoveParam param = new TopicWorkRemoveParam(work.getFactionWorkId(), pageSize);
                presenter.postRequest(param);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(StringDecoder.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    @Override
    public boolean onLongClick(View v) {

        switch (v.getId()) {

            case R.id.recommend_item:
                // Options are offered only for grid item views, when topic data is set and its
                // level is at least 2; the view's tag must hold its Work.
                if (topicData != null && topicData.getLevel() >= 2) {
                    selectedWork = (Work) v.getTag();
                    // The options dialog gets the work, the current sort value and the topic type;
                    // this fragment handles its button clicks through onClick.
                    optsDialog = TopicOptsDialog.newInstance(selectedWork, orderType, topicData.getType());
                    optsDialog.setClickListener(this);
                    optsDialog.show2(getFragmentManager());
                }
                break;
        }
        // Returning false leaves the long press unconsumed, for every view id.
        return false;
    }
}

/*
 * Shows a paged, pull-to-refresh list of drawing ideas, fetched either as a normal idea list or as
 * a wait-audit list depending on the launch arguments. The factory methods pack the arguments,
 * initData reads them, builds the adapter and presenter, and wires the refresh and load-more
 * gestures to loadData. NetPresenter reports back through onSuccess2 or onError2, which fill the
 * adapter and reset the shared page and loading state. Item clicks are forwarded to an outside
 * listener, and IdeaSelection events add or remove single items while sourceType is 5.
 */
package net.evretro.pandapaint.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

import net.evretro.pandapaint.event.IdeaSelection;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.DrawIdeaItemAdapter;
import net.evretro.pandapaint.model.result.idea.DrawIdea;
import net.evretro.pandapaint.model.result.idea.DrawIdeaResult;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.idea.IdeaListParam;
import net.evretro.pandapaint.net.param.idea.IdeaWaitAuditListParam;
import net.evretro.pandapaint.theme.fragment.BaseFragment;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DrawIdeaFragment extends BaseFragment implements NetCallback<DrawIdeaResult>, DrawIdeaItemAdapter.OnItemClickListener {

    /**
     * Created in initData and destroyed in onDestroy, so requests can only be sent between those
     * two calls.
     */
    private NetContract.Presenter presenter;

    public static final String KEY_TYPE = StringDecoder.decode("");

    public static final String KEY_KEYWORD = StringDecoder.decode("");

    public static final String KEY_FLAG = StringDecoder.decode("");

    public static final String KEY_WAIT_AUDIT = StringDecoder.decode("");

    private int sourceType = 0;

    /**
     * Chooses which request loadData sends and also changes the divider size and the adapter
     * display mode.
     */
    private boolean waitAudit = false;

    private String keyword = "";

    private boolean autoLoad = false;

    private DrawIdeaItemAdapter.OnItemClickListener itemClickListener;

    /**
     * Next page to request. Refresh resets it to 1, and each successful response advances it, so a
     * failed request is retried with the same page.
     */
    private int page = 1;

    /**
     * Set before a request is sent and cleared on success or error, so a second refresh or
     * load-more gesture is ignored while one is in flight.
     */
    private boolean loading = false;

    private DrawIdeaItemAdapter adapter;

    private HorizontalDividerItemDecoration dividerDecoration;

    private CountListener countListener;

    public static final String KEY_SOURCE_TYPE = StringDecoder.decode("");

    /**
     * Sent with the wait-audit request. Only newWaitAuditInstance stores it, so fragments made by
     * newInstance keep the default of 1.
     */
    private int status = 1;

    SmartRefreshLayout refreshLayout;

    NoDataAndErrorDataView emptyDataView;

    EmptyRecyclerView recyclerView;

    /**
     * Both branches send the current page and keyword, so callers set those fields before calling
     * this.
     */
    private void loadData() {
        if (waitAudit) {
            loadWaitAuditList();
        } else {
            loadIdeaList();
        }
    }

    private void loadWaitAuditList() {
        IdeaWaitAuditListParam param = new IdeaWaitAuditListParam(status, page, keyword);
        presenter.getRequest(param);
    }

    private void loadIdeaList() {
        IdeaListParam param = new IdeaListParam(sourceType, page, keyword);
        presenter.getRequest(param);
    }

    /**
     * Normal list: stores the source type and always clears the wait-audit flag.
     */
    public static DrawIdeaFragment newInstance(int sourceType, String keyword, boolean flag) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, sourceType);
        bundle.putString(KEY_KEYWORD, keyword);
        bundle.putBoolean(KEY_FLAG, flag);
        bundle.putBoolean(KEY_WAIT_AUDIT, false);
        DrawIdeaFragment fragment = new DrawIdeaFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Wait-audit list: the source argument is later read into status, not into sourceType, which
     * stays 0.
     */
    public static DrawIdeaFragment newWaitAuditInstance(String keyword, boolean flag, int source) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_KEYWORD, keyword);
        bundle.putBoolean(KEY_FLAG, flag);
        bundle.putBoolean(KEY_WAIT_AUDIT, true);
        bundle.putInt(KEY_SOURCE_TYPE, source);
        DrawIdeaFragment fragment = new DrawIdeaFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Removes any earlier divider before adding the new one, so calling this again does not stack
     * dividers.
     */
    private void updateDivider() {
        if (recyclerView != null) {
            if (dividerDecoration != null) {
                recyclerView.removeItemDecoration(dividerDecoration);
            }
            int dimenSizeId = R.dimen.dp_8;
            // Non-audit lists with sourceType 5 get a zero-height divider; every other case gets
            // the dp_8 size.
            if (waitAudit == false && sourceType == 5) {
                dimenSizeId = R.dimen.dp_0;
            }
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = getActivityTheme();
            // The divider color comes from the theme attribute bg_color resolved against the
            // activity theme.
            theme.resolveAttribute(R.attr.bg_color, typedValue, true);
            dividerDecoration = new HorizontalDividerItemDecoration.Builder(getContext())
                    .color(typedValue.data)
                    .sizeResId(dimenSizeId)
                    .build();
            recyclerView.addItemDecoration(dividerDecoration);
        }
    }

    @Override
    public void onError2(IParam param, ApiException ex) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
        loading = false;
        recyclerView.setError();
        if (!TextUtils.isEmpty(ex.getErrorMessage())) {
            ToastHelper.show(ex.getErrorMessage(), ToastHelper.ToastType.ERROR);
        } else {
            ToastHelper.show(ResourceHelper.getString(R.string.load_fail), ToastHelper.ToastType.ERROR);
        }
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smart_refresh_layout);
        emptyDataView = (NoDataAndErrorDataView) view.findViewById(R.id.view_no_data);
        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.rv_topics);
    }

    @Override
    protected void initData() {
        sourceType = getArguments().getInt(KEY_TYPE, 0);
        keyword = getArguments().getString(KEY_KEYWORD, "");
        autoLoad = getArguments().getBoolean(KEY_FLAG, false);
        waitAudit = getArguments().getBoolean(KEY_WAIT_AUDIT, false);
        // status is read from KEY_SOURCE_TYPE, defaulting to 1 when the argument is absent.
        status = getArguments().getInt(KEY_SOURCE_TYPE, 1);
        updateDivider();
        presenter = new NetPresenter(this);
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout layout) {
                // Load-more keeps the current page, which the last successful response already
                // advanced.
                if (loading) {
                    return;
                }
                loading = true;
                loadData();
            }
        });
        refreshLayout.setOnRefreshListener(layout -> {
            if (loading) {
                return;
            }
            // Restarting from page 1 and reopening load-more lets a list that previously ran out
            // load further pages again.
            page = 1;
            loading = true;
            refreshLayout.setLoadmoreFinished(false);
            loadData();
        });
        // Retrying from the empty or error view goes through the same refresh path as a pull
        // gesture.
        emptyDataView.setRetryHandler(() -> {
            refreshLayout.autoRefresh();
        });
        adapter = new DrawIdeaItemAdapter(getContext());
        adapter.setOnItemClickListener(this);
        // Display mode 2 is used for wait-audit lists and 1 for normal lists; subscribe mode is on
        // only when sourceType is 5.
        adapter.setDisplayMode(waitAudit ? 2 : 1);
        adapter.setSubscribeMode(sourceType == 5 ? true : false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyDataView);
        // When the flag argument is true nothing loads here; the list stays empty until search or
        // a refresh is triggered.
        if (!autoLoad) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_draw_idea, container, false);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onSuccess2(IParam param, DrawIdeaResult result) {
        // Responses for any other request code are ignored, leaving loading set and the indicators
        // running.
        if (106006 == param.code() || 106008 == param.code()) {
            // The total count is reported only for code 106008 while status is 1, and only if a
            // listener is registered.
            if (106008 == param.code() && status == 1) {
                if (countListener != null) {
                    if (result != null && result.getData() != null) {
                        countListener.onCountReceived(result.getData().getCount());
                    }
                }
            }
            // Page 1 replaces the whole list, so a missing result or missing data clears it.
            if (page == 1) {
                if (result != null && result.getData() != null && result.getData().getIdea() != null) {
                    adapter.setIdeas(result.getData().getIdea());
                } else {
                    adapter.setIdeas(null);
                }
            } else {
                if (result.getData() != null && result.getData().getIdea() != null) {
                    List<DrawIdea> ideas = result.getData().getIdea();
                    // An empty later page marks load-more finished so the gesture stops requesting
                    // further pages.
                    if (ideas == null || ideas.size() == 0) {
                        refreshLayout.setLoadmoreFinished(true);
                    } else {
                        adapter.addIdeas(ideas);
                    }
                }
            }
            if (waitAudit == false && sourceType == 4) {
                List<DrawIdea> ideas = adapter.getIdeas();
                // Example: if adapter holds 34 ideas after a page, the list is cut to the first 30
                // and load-more is closed.
                if (ideas != null && ideas.size() >= 30) {
                    //最多显示30个，不再加载更多
                    refreshLayout.setLoadmoreFinished(true);
                    adapter.setIdeas(ideas.subList(0, 30));
                }
            }
            // Runs after every branch above, so replaced, appended and trimmed lists are all
            // redrawn.
            adapter.notifyDataSetChanged();
            page++;
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadmore();
            loading = false;
        }
    }

    /**
     * Stores the keyword first because autoRefresh ends in loadData, which reads it for the page 1
     * request.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        refreshLayout.autoRefresh();
    }

    @Override
    protected void onThemeChanged(Resources.Theme theme, int mode) {

    }

    public void setCountListener(CountListener countListener) {
        this.countListener = countListener;
    }

    /**
     * Receives the count from a 106008 response when status is 1.
     */
    public interface CountListener {
        void onCountReceived(int count);
    }

    public void setItemClickListener(DrawIdeaItemAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Adapter clicks pass through here to the listener given by setItemClickListener; with none
     * set they are dropped.
     */
    @Override
    public void onItemClick(DrawIdea idea) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(idea);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    /**
     * Delivered on the main thread, so it can change the adapter directly; only sourceType 5 lists
     * respond.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshIdeaList(IdeaSelection event) {
        if (event.idea == null) {
            return;
        }
        if (sourceType == 5) {
            List<DrawIdea> ideas = adapter.getIdeas();
            boolean hasItem = false;
            int index = -1;
            // Scans the whole list and keeps the last index whose id matches the event idea.
            for (int i = 0; i < ideas.size(); i++) {
                if (ideas.get(i).getId() == event.idea.getId()) {
                    index = i;
                    hasItem = true;
                }
            }
            // Selecting adds the idea only when no match was found, so the same id is not listed
            // twice.
            if (event.selected) {
                if (hasItem == false) {
                    adapter.addIdea(event.idea);
                }
            } else {
                // Deselecting removes the matched item; when nothing matched, index stays -1 and
                // nothing is removed.
                if (hasItem && index >= 0 && index < ideas.size()) {
                    adapter.removeIdea(index);
                }
            }
        }
    }


}

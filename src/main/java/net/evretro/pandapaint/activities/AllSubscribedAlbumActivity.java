/*
 * Shows a three-column grid of the albums a given user has subscribed to, fetched one page at a
 * time through a NetPresenter that reports back to onSuccess2 or onError2. The user id comes from
 * the launching intent. The first page loads automatically through a refresh, and later pages load
 * as the user scrolls. A single loading flag and the page counter are shared by the refresh and
 * load-more listeners and the two callbacks, so only one request is in flight at a time.
 */
package net.evretro.pandapaint.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.SubscribedAlbumAdapter;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.bean.AlbumSubscribedBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.work.album.AlbumSubscribedParam;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.view.decoration.GridItemDecoration;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

public class AllSubscribedAlbumActivity extends BaseActivity implements NetCallback<AlbumSubscribedBean> {
    /**
     * Read from the intent in initData; -1 means no id was supplied, and the activity then closes
     * itself.
     */
    private int userId;

    /**
     * Builds the launch intent. The id is stored under the same extra key that initData reads it
     * back from.
     */
    public static void start(Context context, int userId) {
        Intent intent = new Intent(context, AllSubscribedAlbumActivity.class);
        intent.putExtra(StringDecoder.decode(""), userId);
        context.startActivity(intent);
    }

    @BindView(R.id.smart_refresh_layout)
    SmartRefreshLayout smartRefreshLayout;

    @BindView(R.id.recyclerView)
    EmptyRecyclerView recyclerView;

    @BindView(R.id.view_no_data)
    NoDataAndErrorDataView view_no_data;

    private SubscribedAlbumAdapter adapter;

    private GridItemDecoration itemDecoration;

    /**
     * Next page to request. It starts at 1, goes back to 1 on refresh, and rises by one after
     * every successful response, including an empty one.
     */
    private int page = 1;
    private NetContract.Presenter presenter;

    /**
     * Set when a request starts and cleared in both callbacks. A refresh or load-more gesture that
     * arrives while it is set is ignored.
     */
    private boolean loading = false;

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_all_subscribed_album);
    }

    @Override
    protected void initView() {
        // Must run before the layout manager is set. It removes any earlier decoration first so
        // that the spacing is not applied twice.
        resetItemDecoration();
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setEmptyView(view_no_data);
        adapter = new SubscribedAlbumAdapter(this, true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void bindListener() {
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                if (loading) return;
                loading = true;
                requestAlbums();
            }
        });
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (loading) return;
                // Restarting at page 1 makes onSuccess2 replace the list instead of appending to
                // it. Clearing the finished flag lets load-more work again after an earlier empty
                // page.
                page = 1;
                loading = true;
                smartRefreshLayout.setLoadmoreFinished(false);

                requestAlbums();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        presenter = new NetPresenter(this);
        userId = getIntent().getIntExtra(StringDecoder.decode(""), -1);
        if (userId == -1) {
            finish();
            return;
        }
        // Starts the first load by going through the refresh listener, which sets page 1 and the
        // loading flag.
        smartRefreshLayout.autoRefresh();
    }

    private void requestAlbums() {
        AlbumSubscribedParam param = new AlbumSubscribedParam(userId, page);
        presenter.getRequest(param);
    }

    private void resetItemDecoration() {
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        // 20dp spacing for 3 spans, matching the span count of the GridLayoutManager.
        itemDecoration = new GridItemDecoration(DensityUtils2.dpToPx(20.0F), 3);
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public void onSuccess2(IParam param, AlbumSubscribedBean object) {
        // Trace: a refresh fetches page 1 and replaces the items, so page becomes 2. Load-more
        // fetches page 2 and appends it, so page becomes 3. If page 3 comes back empty, load-more
        // is marked finished and page becomes 4. A page-1 response replaces the items even when
        // its data is empty.
        if (page == 1) {
            adapter.setItems(object.getData());
            adapter.notifyDataSetChanged();
        } else if (object.getData() != null && object.getData().size() > 0) {
            adapter.addAllItems(object.getData());
            adapter.notifyDataSetChanged();
        } else {
            //没有更多了
            smartRefreshLayout.setLoadmoreFinished(true);
        }
        loading = false;
        smartRefreshLayout.finishLoadmore();
        smartRefreshLayout.finishRefresh();
        page++;

    }

    @Override
    public void onError2(IParam param, ApiException e) {
        // The page counter is left unchanged here, so the next attempt asks for the same page
        // again.
        smartRefreshLayout.finishLoadmore();
        smartRefreshLayout.finishRefresh();
        loading = false;
        // A connection failure shows the error state of the empty view; other errors only show a
        // toast, and only when they carry a message.
        if (e.isConnectionFailed()) {
            recyclerView.setError();
        } else if (!TextUtils.isEmpty(e.getErrorMessage())) {
            ToastHelper.show(e.getErrorMessage(), ToastHelper.ToastType.ERROR);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter so that no callback reaches this activity after it is destroyed.
        presenter.destroy();
    }
}

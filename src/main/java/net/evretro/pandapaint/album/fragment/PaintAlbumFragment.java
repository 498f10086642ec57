/*
 * A fragment that shows painting albums in a two-column staggered grid and loads them through a
 * network presenter. newInstance stores the user id, type and public status in the arguments, and
 * initData reads them back, creates the presenter, binds the adapter and starts an automatic
 * refresh. Pull-to-refresh, the empty view's retry handler and DefaultStub events all go through
 * refresh, which blocks overlapping loads with isLoading and asks for albums of the current type.
 * The presenter answers through onSuccess2 or onError2, which both close the refresh and load-more
 * indicators and clear isLoading. setListeners relies on the adapter and views that initViews
 * creates.
 */
package net.evretro.pandapaint.album.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import net.evretro.pandapaint.event.DefaultStub;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.ReadAlbumActivity;
import net.evretro.pandapaint.album.adapter.PaintAlbumItemAdapter;
import net.evretro.pandapaint.album.model.PaintAlbum;
import net.evretro.pandapaint.album.model.PaintAlbumResult;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.work.album.AlbumListParam;
import net.evretro.pandapaint.theme.fragment.BaseFragment;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.decoration.TwoLineItemSpaceDecoration;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * As the NetCallback it hands to its presenter, the fragment receives every album response in
 * onSuccess2 or onError2.
 */
public class PaintAlbumFragment extends BaseFragment implements NetCallback<PaintAlbumResult> {

    private static final String ARG_USER_ID = StringDecoder.decode("");
    private static final String ARG_TYPE = StringDecoder.decode("");
    private static final String ARG_PUBLIC_STATUS = StringDecoder.decode("");

    /**
     * These defaults are replaced by the argument values in initData.
     */
    private int type = -1;
    private int userId = 1;

    private View shadowView;
    private EmptyRecyclerView recyclerView;
    private NetContract.Presenter presenter;
    private PaintAlbumItemAdapter adapter;
    private NoDataAndErrorDataView noDataView;
    private TopBar topBar;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Set only in refresh and cleared in both callbacks, so a second refresh does nothing while a
     * request is in flight.
     */
    private boolean isLoading = false;

    /**
     * The values go into the arguments bundle rather than fields, so they are restored if the
     * system re-creates the fragment.
     */
    public static PaintAlbumFragment newInstance(int userId, int type, int publicStatus) {
        PaintAlbumFragment fragment = new PaintAlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_USER_ID, userId);
        bundle.putInt(ARG_TYPE, type);
        bundle.putInt(ARG_PUBLIC_STATUS, publicStatus);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onError2(IParam param, ApiException apiException) {
        // Both indicators are closed because the failed request may have started from either
        // gesture.
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadmore();
        recyclerView.setError();
        // Without this reset, refresh would return early forever after the first failure.
        isLoading = false;
    }

    @Override
    protected void onThemeChanged(Resources.Theme theme, int apply) {
    }

    @Override
    protected void setListeners() {
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                smartRefreshLayout.finishLoadmore();
            }
        });
        // The autoRefresh call in initData also lands here, so the first load uses the same
        // guarded path.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
        noDataView.setRetryHandler(
                () -> {
                    refresh();
                });
        adapter.setOnItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The adapter must tag each item view with its PaintAlbum under this id; a missing
                // tag passes null to launch, and a tag of another type makes the cast throw.
                PaintAlbum album = (PaintAlbum) view.getTag(R.id.paint_album_cover);
                ReadAlbumActivity.launch(getContext(), album);
            }
        });
    }

    @Override
    protected void initViews(View root) {
        recyclerView = root.findViewById(R.id.recylerview);
        topBar = root.findViewById(R.id.rl_top_content);
        shadowView = root.findViewById(R.id.view_shadow);
        smartRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        // The cast assumes the refresh layout sits in a RelativeLayout; any other parent throws
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) smartRefreshLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        noDataView = root.findViewById(R.id.view_no_data);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(new TwoLineItemSpaceDecoration());
        adapter = new PaintAlbumItemAdapter(getContext());
        // RecyclerView throws if stable ids are changed once the adapter has observers, so this
        // must run before setAdapter in initData.
        adapter.setHasStableIds(true);
    }

    @Override
    protected void initData() {
        // getArguments is null when the fragment was built without newInstance, and the reads
        // below would then throw.
        Bundle bundle = getArguments();
        userId = bundle.getInt(ARG_USER_ID);
        type = bundle.getInt(ARG_TYPE);
        bundle.getInt(ARG_PUBLIC_STATUS);
        // requestAlbums uses this presenter, so it has to exist before the automatic refresh
        // fires.
        presenter = new net.evretro.pandapaint.net.NetPresenter(this);

        // When userId is 2 the top bar and its shadow are hidden; otherwise the bar stays and its
        // right text is cleared.
        if (userId == 2) {
            topBar.setVisibility(View.GONE);
            shadowView.setVisibility(View.GONE);
        } else {
            topBar.setRightText("", null);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(noDataView);
        //手动调用下拉刷新
        smartRefreshLayout.autoRefresh();
    }

    @Override
    public void onReload() {
        super.onReload();
        if (adapter != null) {
            // Rebinds every visible item without fetching new data.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.activity_paint_album, container, false);
    }

    @Override
    public void onSuccess2(IParam param, PaintAlbumResult result) {
        // The list is updated before the indicators close, so the new items are in place when the
        // spinner goes away.
        adapter.setResult(result);
        // 手动关闭下拉刷新
        smartRefreshLayout.finishRefresh();
        // 手动关闭加载更多
        smartRefreshLayout.finishLoadmore();
        isLoading = false;
    }

    public void requestAlbums() {
        AlbumListParam param = new AlbumListParam(type);

        presenter.getRequest(param);
    }

    public void refresh() {
        if (isLoading) {
            return;
        }
        // Before initViews the views are null, so early calls are ignored and leave isLoading
        // false.
        if (recyclerView != null) {
            isLoading = true;
            // Re-enables loading more in case an earlier page marked it finished.
            smartRefreshLayout.setLoadmoreFinished(false);
            recyclerView.reset();
            requestAlbums();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter created in initData along with the fragment.
        presenter.destroy();
    }

    /**
     * Delivered on the main thread, so refresh can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshData(DefaultStub event) {
        refresh();
    }

}

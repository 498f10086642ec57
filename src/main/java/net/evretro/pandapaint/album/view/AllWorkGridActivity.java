/*
 * Lets the signed-in user pick works for an album from a three-column grid of their own works,
 * fetched 30 per page. start() passes in the current selection and setActiContentView reads it
 * back. convertWorks marks grid items whose ids match that selection. The item action toggles
 * membership through selectWork and removeSelectedWork. Pull-to-refresh reloads from page 1 and
 * load-more fetches the next page, with isLoading keeping one request in flight. The top bar's
 * right button returns the selection as an OK result.
 */
package net.evretro.pandapaint.album.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.api.WorkApiService;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.album.adapter.AllWorkGridAdapter;
import net.evretro.pandapaint.album.adapter.PaintAlbumManagerAdapter;
import net.evretro.pandapaint.album.model.PaintAlbumWork;
import net.evretro.pandapaint.album.ui.GridSpacingItemDecoration;
import net.evretro.pandapaint.model.result.work.Work;
import net.evretro.pandapaint.model.result.work.WorksResult;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.commonImagepre.ImagePreviewBuilder;
import net.evretro.pandapaint.view.commonImagepre.RestoreStyle;
import net.evretro.pandapaint.view.commonImagepre.ViewData;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllWorkGridActivity extends BaseActivity {
    public static String EXTRA_SELECTED_WORKS = StringDecoder.decode("");
    public static String EXTRA_POSITION = StringDecoder.decode("");

    /**
     * This is the page to request next. A value of 1 means the next response replaces the grid
     * instead of being appended to it.
     */
    private int pageIndex = 1;
    /**
     * Set before every loadWorks call and cleared in both callbacks, so a refresh and a load-more
     * cannot overlap.
     */
    private boolean isLoading = false;

    private AllWorkGridAdapter adapter;
    private TopBar topBar;
    private EmptyRecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private NoDataAndErrorDataView emptyView;
    /**
     * Comes from the launching intent and is the list returned in finishWithResult. convertWorks
     * and selectWork both read it, so it has to be set before the first response arrives.
     */
    private ArrayList<PaintAlbumWork> selectedWorks = null;
    /**
     * Screen rectangles of the visible grid cells, cleared and rebuilt on each cover tap.
     */
    private ArrayList<ViewData> viewDataList = new ArrayList<ViewData>();

    /**
     * Holds the most recent call; each loadWorks overwrites it.
     */
    Call<WorksResult> request = null;

    @Override
    protected void bindListener() {
        topBar.setNavigationClickListener(null);
        topBar.setRightText(StringDecoder.decode(""), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // loadWorks has no guard of its own, so the flag is checked and set here.
                if (isLoading) return;
                isLoading = true;
                loadWorks();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
            }
        });
        // Retrying from the empty or error view goes through the same guarded refresh.
        emptyView.setRetryHandler(() -> refresh());


    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // autoRefresh fires the refresh listener, which loads page 1.
        refreshLayout.autoRefresh();
    }

    @Override
    protected void initView() {

        topBar = findViewById(R.id.topbar);
        topBar.setTitle(StringDecoder.decode(""));

        refreshLayout = findViewById(R.id.swipe_refresh_layout);

        recyclerView = findViewById(R.id.rv);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        // Three columns, matching the span count given to the spacing decoration.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtil.dp2px(3), true));
        emptyView = findViewById(R.id.view_no_data);

        adapter = new AllWorkGridAdapter(this);
        adapter.setActionListener(new WorkItemListener());
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);
    }

    /**
     * Keeps only works whose target type is 2. Their picture path, size, text, id and creation
     * time are copied into grid items of type 1. A null input returns null, and an empty input
     * returns an empty list.
     */
    private ArrayList<PaintAlbumWork> convertWorks(List<Work> orgWorks) {
        if (null == orgWorks) return null;

        ArrayList<PaintAlbumWork> gridWorks = new ArrayList<>();

        for (int i = 0; i < orgWorks.size(); i++) {
            if (2 != orgWorks.get(i).getTargetType()) {
                continue;
            }

            PaintAlbumWork work = new PaintAlbumWork();
            work.setImgPath(orgWorks.get(i).getPic().getImgPath());
            work.setContent(orgWorks.get(i).getContent());
            work.setType(1);
            work.setHeight(orgWorks.get(i).getPic().getHeight());
            work.setId(orgWorks.get(i).getId());

            //check if the work is already selected
            for (PaintAlbumWork oldWork : selectedWorks) {
                if (oldWork.getId() == orgWorks.get(i).getId()) {
                    work.setSelected(true);
                    break;
                }
                work.setSelected(false);
            }
            work.setWidth(orgWorks.get(i).getPic().getWidth());

            work.setWorkCreateTime(orgWorks.get(i).getCreateTime());
            gridWorks.add(work);
        }
        return gridWorks;
    }

    private void selectWork(PaintAlbumWork work) {
        // Selection stops at 100 works. The warning text is formatted with
        // PaintAlbumManagerAdapter.MAX_WORKS.
        if (selectedWorks.size() >= 100) {
            ToastHelper.showToast(String.format(ResourceHelper.getString(R.string.album_max_works), PaintAlbumManagerAdapter.MAX_WORKS), ToastHelper.ToastType.WARNING);
        } else {
            work.setSelected(true);
            selectedWorks.add(work);
            adapter.notifyDataSetChanged();
            // The title shows the selected count against the number of grid items.
            topBar.setTitle(StringDecoder.decode("") + selectedWorks.size() + StringDecoder.decode("") + adapter.getItemCount() + StringDecoder.decode(""));
        }

    }

    /**
     * from is cast to Activity, so it must be an activity. requestCode identifies the result to
     * the caller.
     */
    public static void start(Context from, ArrayList<PaintAlbumWork> selection, int position, int requestCode) {
        Intent starter = new Intent(from, AllWorkGridActivity.class);
        starter.putParcelableArrayListExtra(EXTRA_SELECTED_WORKS, selection);
        starter.putExtra(EXTRA_POSITION, position);
        ((Activity) from).startActivityForResult(starter, requestCode);
    }

    /**
     * Matches by id because items built in convertWorks are new objects and may differ from those
     * in the passed-in selection. The break ends the for-each right after remove, which avoids a
     * ConcurrentModificationException from its iterator.
     */
    private void removeSelectedWork(PaintAlbumWork work) {
        work.setSelected(false);
        for (PaintAlbumWork selected : selectedWorks) {
            if (selected.getId() == work.getId()) {
                selectedWorks.remove(selected);
                adapter.notifyDataSetChanged();
                break;
            }
        }
        topBar.setTitle(StringDecoder.decode("") + selectedWorks.size() + StringDecoder.decode("") + adapter.getItemCount() + StringDecoder.decode(""));
    }

    public void loadWorks() {
        int userId = AppState.loginUser.getId();
        AppState.loginUser.getTokeninfo().getToken();
        WorkApiService service = RetrofitManager.getInstance().createPrimaryService(WorkApiService.class);
        request = service.getUserWorksPaged(userId, userId, 2, pageIndex, 30);
        // Retrofit delivers these callbacks on the Android main thread, so the views are updated
        // directly.
        request.enqueue(new Callback<WorksResult>() {
            @Override
            public void onFailure(Call<WorksResult> call, Throwable t) {
                // Both indicators are stopped because the failed request may have come from either
                // a refresh or a load-more.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                recyclerView.setError();
                isLoading = false;
            }

            @Override
            public void onResponse(Call<WorksResult> call, Response<WorksResult> response) {
                WorksResult result = response.body();
                // A null body leaves pageIndex unchanged, so the same page is requested next time.
                if (result != null) {
                    if (pageIndex == 1) {
                        //refresh original data set
                        adapter.setWorks(convertWorks(result.getWorks()));
                        topBar.setTitle(StringDecoder.decode("") + selectedWorks.size() + StringDecoder.decode("") + adapter.getItemCount() + StringDecoder.decode(""));
                    } else if (null == result.getWorks() || result.getWorks().size() == 0) {
                        refreshLayout.setLoadmoreFinished(true);
                    } else {
                        //load more data
                        adapter.addWorks(convertWorks(result.getWorks()));
                    }
                    // Advances after every non-null body, including an empty one. After the first
                    // page pageIndex becomes 2, and load-more then fetches page 2.
                    pageIndex++;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                isLoading = false;
            }
        });

    }

    public void refresh() {
        if (isLoading) return;
        isLoading = true;
        pageIndex = 1;
        // Re-enabling load-more undoes the stop set when an earlier page came back empty.
        refreshLayout.setLoadmoreFinished(false);
        recyclerView.reset();
        loadWorks();
    }

    public void finishWithResult() {
        Intent data = new Intent();
        // Returns the whole current selection, including entries from the caller that never
        // appeared in the grid.
        data.putExtra(EXTRA_SELECTED_WORKS, selectedWorks);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_pa_all_works);
        // The selection is read here, together with the layout, because later steps iterate over
        // it.
        selectedWorks = getIntent().getParcelableArrayListExtra(EXTRA_SELECTED_WORKS);
        getIntent().getIntExtra(EXTRA_POSITION, -1);
    }

    class WorkItemListener implements AllWorkGridAdapter.OnWorkActionListener {

        /**
         * Records the on-screen position, measured size and adapter position of every visible cell
         * for the preview. The tapped cell's image view is used as the start view only when that
         * cell is currently on screen.
         */
        @Override
        public void onCoverClick(PaintAlbumWork work, int position) {
            //获取屏幕上所有的ViewData
            viewDataList.clear();
            ImageView targetView = null;
            for (int i = 0, count = recyclerView.getChildCount(); i < count; i++) {
                int itemPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(i));
                int[] location = new int[2];
                recyclerView.getChildAt(i).getLocationOnScreen(location);
                ViewData viewData = new ViewData();
                viewData.left = location[0];
                viewData.top = location[1];
                viewData.width = recyclerView.getChildAt(i).getMeasuredWidth();
                viewData.height = recyclerView.getChildAt(i).getMeasuredHeight();
                viewData.position = itemPosition;
                //将ViewData传入ImagePreviewBuilder
                viewDataList.add(viewData);
                if (itemPosition == position) {
                    targetView = (ImageView) recyclerView.getChildAt(i).findViewById(R.id.iv_pic);
                }
            }

            ImagePreviewBuilder builder = ImagePreviewBuilder.create();
            builder.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            builder.setImageDataList(adapter.toImageDataList());
            builder.setStartPosition(position);
            builder.setRestoreStyle(RestoreStyle.GRID);
            builder.setViewDataList(viewDataList);
            if (targetView != null) {
                builder.fromView(targetView);
            }
            builder.show(AllWorkGridActivity.this);
        }

        @Override
        public void onDeleteClick(PaintAlbumWork work) {
            // The action toggles selection: unselected items are added, subject to the 100 limit,
            // and selected ones are removed.
            if (!work.isSelected()) {
                selectWork(work);
            } else {
                removeSelectedWork(work);
            }
        }
    }
}

/*
 * Lists the logged-in user's recycled drafts and draft folders for AppState.currentSelection in a
 * staggered grid, and lets the user empty the bin or select items and act on them with the restore
 * button. Loading runs on a worker thread in RecentDelLoadRecycleTask, which sorts both lists
 * newest first and hands them back on the UI thread through RecentDelLoadDoneRunnable. The top bar
 * menu either confirms and runs clearRecycleBin, which deletes directories and database records
 * off the UI thread, or switches the adapter into a selection mode that onClick and exitSelectMode
 * drive. The shared isDeleting flag lets only one load or clear run at a time.
 */
package net.evretro.pandapaint.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.DraftAdapter;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.model.DraftFolderModel;
import net.evretro.pandapaint.paint.DRAFT_OPT_TYPE;
import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.PopupDialog;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.decoration.TwoLineItemSpaceDecoration;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

public class RecentDelDraftActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Package-private so RecentDelLoadDoneRunnable can push loaded data into it; refreshLayout
     * below is shared the same way.
     */
    DraftAdapter adapter;
    SmartRefreshLayout refreshLayout;
    // Busy flag shared by loading and clearing the recycle bin
    boolean isDeleting;
    private EmptyRecyclerView recyclerView;
    private NoDataAndErrorDataView noDataView;
    /**
     * Column count of the grid; the default 2 is replaced by AndroidUtils.getScreenSizeLevel in
     * initData and again whenever the window width changes.
     */
    private int spanCount = 2;
    private TextView cancelText;
    private TextView selectAllText;
    private View topRightOptView;
    private View optLayout;
    private View restoreDraftView;
    private TopBar topBar;

    /**
     * Opens the screen with no extras; everything it shows is read from AppState and the database.
     */
    public static void start2(Context context) {
        Intent intent = new Intent(context, RecentDelDraftActivity.class);
        context.startActivity(intent);
    }

    /**
     * Builds a dropdown anchored under the top bar's right icon, with both entries sharing one
     * click listener. Clear all only asks for confirmation here; the wipe itself happens in
     * clearRecycleBin once the user confirms.
     */
    private void showMoreMenu() {
        final View menuView = LayoutInflater.from(this).inflate(R.layout.recycle_bin_more_layout, null);
        PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(this);
        builder.setContentView(menuView);
        builder.setCancelable(false);
        builder.setDimAmount(1.0f);
        builder.setFocusable(true);
        builder.setOutsideTouchable(true);
        builder.setTouchable(true);
        final PopupDialog popup = builder.build();
        popup.showAsDropDown(topBar.getImageView_right(), 0, 0);
        final View clearAll = menuView.findViewById(R.id.clear_all_view);
        final View restore = menuView.findViewById(R.id.restore_view);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup closes first for either entry, so the confirmation dialog never opens
                // on top of it.
                popup.dismiss();
                int id = view.getId();
                if (id == R.id.clear_all_view) {
                    CommonDialog.Builder builder1 = new CommonDialog.Builder(RecentDelDraftActivity.this);
                    builder1.setMessage(R.string.clear_recycle_bin_hint);
                    builder1.setCanceledOnTouchOutside(true);
                    builder1.setCancelable(true);
                    builder1.setConfirmButton(R.string.sure, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clearRecycleBin();
                        }
                    });
                    builder1.setCancelButton(R.string.cancel, null);
                    builder1.build().show();
                } else if (id == R.id.restore_view) {
                    // Enters selection mode: the menu icon is swapped for the cancel and
                    // select-all texts, select-all starts unselected, and the bottom action bar
                    // appears. exitSelectMode undoes each of these steps.
                    topBar.getImageView_right().setVisibility(View.GONE);
                    topRightOptView.setVisibility(View.VISIBLE);
                    cancelText.setText(R.string.cancel);
                    selectAllText.setText(R.string.select_all);
                    selectAllText.setSelected(false);
                    optLayout.setVisibility(View.VISIBLE);
                    adapter.setOptType(DRAFT_OPT_TYPE.DELETE);
                }
            }
        };
        clearAll.setOnClickListener(listener);
        restore.setOnClickListener(listener);
    }

    /**
     * Empties the bin on a worker thread while a non-cancelable loading dialog is shown. Both
     * lists are read again from PaintLocalDao with the same user id and label the loading task
     * uses, rather than taken from the adapter.
     */
    private void clearRecycleBin() {
        // Ignores the request while a load or another clear is still running.
        if (isDeleting) {
            return;
        }
        isDeleting = true;
        showBaseLoadingDialog(false,false,ResourceHelper.getString(R.string.deleting));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int userId = AppState.loginUser.getId();
                    String channel = AppState.currentSelection.label;
                    List<DrawInfo> infos = PaintLocalDao.getInstance().loadDrawInfosByUser(userId, channel, 0L);
                    List<DraftFolderModel> folders = PaintLocalDao.getInstance().loadDraftFoldersByUser(userId, channel, 0L);
                    for (DrawInfo info : infos) {
                        // Only drafts with a non-empty folder name have their folder path removed
                        // from disk; the records of every loaded draft are then deleted in a
                        // single call.
                        if (!TextUtils.isEmpty(info.getFolderName())) {
                            FileHelper.deleteDir(info.getFolderPath());
                        }
                    }
                    PaintLocalDao.getInstance().deleteDrawInfos(infos);
                    // Each folder also takes the drafts and child folders stored under its recycle
                    // id with it; see deleteDraftFolder.
                    for (DraftFolderModel folder : folders) {
                        deleteDraftFolder(folder);
                    }
                    AppState.currentSelection.computeSize();
                } catch (Exception e) {
                } finally {
                    // The finally block posts the UI update even when a step above throws, so the
                    // busy flag and loading dialog are always released, and the grid is emptied
                    // however far the deletion got.
                    RecentDelDraftActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter is left alone once the activity is finishing, but the
                            // flag and dialog are still reset.
                            if (adapter != null && !isFinishing()) {
                                adapter.updateData(new ArrayList<DrawInfo>(), new ArrayList<DraftFolderModel>(), true);
                                adapter.notifyDataSetChanged();
                            }
                            isDeleting = false;
                            dismissBaseLoadingDialog();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Leaves selection mode by restoring the menu icon, hiding the cancel and select-all texts and
     * the action bar, and dropping the current selection before redrawing.
     */
    private void exitSelectMode() {
        topBar.getImageView_right().setVisibility(View.VISIBLE);
        topRightOptView.setVisibility(View.GONE);
        optLayout.setVisibility(View.GONE);
        adapter.setOptType(DRAFT_OPT_TYPE.NONE);
        adapter.clearSelection(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void bindListener() {
        // Pull-to-refresh and the empty view's retry button both go through loadRecycleData, so
        // both are ignored while isDeleting is set.
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshEvent) {
                loadRecycleData();
            }
        });
        noDataView.setRetryHandler(new NoDataAndErrorDataView.RetryHandler() {
            @Override
            public void retry() {
                loadRecycleData();
            }
        });
        topBar.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreMenu();
            }
        });
        restoreDraftView.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        // The span count follows the screen size level, and the adapter receives the same value so
        // its item layout matches the grid.
        spanCount = AndroidUtils.getScreenSizeLevel(this);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(new TwoLineItemSpaceDecoration());
        // Starts empty; its lists are later replaced by RecentDelLoadDoneRunnable and
        // clearRecycleBin.
        adapter = new DraftAdapter(this, null, new ArrayList<>(), 2, spanCount);
        adapter.setListener(new DraftAdapter.DraftActionListener() {
            // Only onSelectionCountChanged does anything on this screen; the other callbacks are
            // left empty.
            @Override
            public void onDataCountChanged(int count) {

            }

            @Override
            public void onDraftLongClicked(DrawInfo info) {

            }

            @Override
            public void onFolderClicked(DraftFolderModel folder, boolean isBack) {

            }

            @Override
            public void onFolderLongClicked(DraftFolderModel folder) {

            }

            @Override
            public void onSelectionCountChanged(int count) {
                // Everything counts as selected when the selection is one less than getItemCount:
                // with 6 adapter items, 5 selected switches the label to cancel-select-all and
                // marks the text selected, which onClick later reads to choose between clearing
                // and selecting all.
                int totalCount = adapter.getItemCount();
                boolean isSelectAll = count == totalCount - 1;
                selectAllText.setText(isSelectAll ? R.string.cancel_select_all : R.string.select_all);
                selectAllText.setSelected(isSelectAll);

            }

            @Override
            public void onDraftRenamed() {

            }

            @Override
            public void onFolderRenamed() {

            }
        });
        recyclerView.setAdapter(adapter);
        // Shows the refresh state; the listener set in bindListener turns it into the first call
        // to loadRecycleData.
        refreshLayout.autoRefresh();
    }

    @Override
    protected void initView() {
        topBar = findViewById(R.id.topbar);
        topRightOptView = findViewById(R.id.top_right_opt);
        selectAllText = findViewById(R.id.top_sel_all);
        cancelText = findViewById(R.id.top_cancel);
        restoreDraftView = findViewById(R.id.restore_draft);
        optLayout = findViewById(R.id.opt_layout);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        // Load-more is off because each load fetches the full lists at once.
        refreshLayout.setEnableLoadmore(false);
        recyclerView = findViewById(R.id.recylerview);
        noDataView = findViewById(R.id.view_no_data);
        // The no-data view stands in for the list when the adapter has nothing to show, and it
        // carries the retry button.
        recyclerView.setEmptyView(noDataView);
    }

    /**
     * Removes what a recycled folder holds, keyed by its recycle id: draft directories on disk and
     * draft records first, then the folders whose parent is that id through cleanUpFolders. Runs
     * on the clearRecycleBin worker thread.
     */
    private void deleteDraftFolder(DraftFolderModel folderModel) {
        String recycleId = folderModel.getRecycleId();
        List<DrawInfo> infos = PaintLocalDao.getInstance().loadDrawInfosByFolder(recycleId);
        // A null draft list skips file and record removal, but the child folders are still cleaned
        // up.
        if(infos!=null) {
            for (DrawInfo info : infos) {
                if (!TextUtils.isEmpty(info.getFolderName())) {
                    FileHelper.deleteDir(info.getFolderPath());
                }
            }
            PaintLocalDao.getInstance().deleteDrawInfos(infos);
        }
        List<DraftFolderModel> folderModels = PaintLocalDao.getInstance().loadDraftFoldersByParent(recycleId);
        PaintLocalDao.getInstance().cleanUpFolders(folderModels);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.top_cancel) {
            exitSelectMode();
        } else if (id == R.id.restore_draft) {
            // Restore button: with nothing selected, only a toast is shown.
            List<DrawInfo> infos = adapter.getSelectedDrafts();
            List<DraftFolderModel> models = adapter.getSelectedFolders();
            if (infos.size() + models.size() == 0) {
                ToastHelper.showToast(R.string.not_choose_any_draft);
            } else {
                // The selected lists go to PaintLocalDao before the adapter drops those items,
                // then selection mode is left so the grid shows what remains.
                PaintLocalDao.getInstance().markDrawInfosDeleted(infos);
                adapter.deleteSelectedDrafts();
                PaintLocalDao.getInstance().markDraftFoldersDeleted(models);
                adapter.deleteSelectedFolders();
                exitSelectMode();

            }
        } else if (id == R.id.top_sel_all) {
            // The text's selected state records whether everything is selected; pressing it flips
            // both label and state, clearing the selection when it was on and selecting all when
            // it was off.
            boolean isSelectAll = selectAllText.isSelected();
            selectAllText.setText(isSelectAll ? R.string.select_all : R.string.cancel_select_all);
            selectAllText.setSelected(!isSelectAll);
            if (isSelectAll) {
                adapter.clearSelection(true);
            } else {
                adapter.selectAll();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sorts both lists in place, newest recycle time first; package-private so
     * RecentDelLoadRecycleTask can call it on its worker thread. Drafts read the time through
     * getExportDraftInfo, folders from the model itself. A pair whose time can't be read, such as
     * a draft with no export info, compares as equal, and a failure of the sort itself is
     * swallowed, leaving that list as it was or partly sorted.
     */
    final void sortByRecycleTime(List<DrawInfo> drawInfos, List<DraftFolderModel> models) {
        try {
            if (drawInfos != null && !drawInfos.isEmpty()) {
                Collections.sort(drawInfos, new Comparator<DrawInfo>() {
                    @Override
                    public int compare(DrawInfo o1, DrawInfo o2) {
                        try {
                            long time1 = o1.getExportDraftInfo().getRecycleTime();
                            long time2 = o2.getExportDraftInfo().getRecycleTime();
                            return compareRecycleTime(time1, time2);
                        } catch (Exception e) {
                        }
                        return 0;
                    }
                });
            }
            if (models != null && !models.isEmpty()) {
                Collections.sort(models, new Comparator<DraftFolderModel>() {
                    @Override
                    public int compare(DraftFolderModel o1, DraftFolderModel o2) {
                        try {
                            long time1 = o1.getRecycleTime();
                            long time2 = o2.getRecycleTime();
                            return compareRecycleTime(time1, time2);
                        } catch (Exception e) {
                        }
                        return 0;
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Descending order: comparing 100 with 200 gives 1, so the item recycled at 200 sorts ahead;
     * equal times give 0 and keep their relative order.
     */
    private int compareRecycleTime(long time1, long time2) {
        if (time1 < time2) {
            return 1;
        } else if (time1 > time2) {
            return -1;
        }
        return 0;
    }

    /**
     * Claims the shared busy flag on the UI thread and starts the load task;
     * RecentDelLoadDoneRunnable clears the flag and ends the refresh animation when the task
     * finishes.
     */
    private void loadRecycleData() {
        if (isDeleting) {
            return;
        }
        isDeleting = true;
        new Thread(new RecentDelLoadRecycleTask(this)).start();
    }

    /**
     * Applies the new span count to the existing layout manager and the adapter instead of
     * rebuilding the list, then redraws every item for the new column width.
     */
    @Override
    public void onWinWidthChanged() {
        super.onWinWidthChanged();
        spanCount = AndroidUtils.getScreenSizeLevel(this);
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(spanCount);
            if (adapter != null) {
                adapter.setColumnCount(spanCount);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_recent_del_draft);
    }
}

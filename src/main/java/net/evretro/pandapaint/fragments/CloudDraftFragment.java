/*
 * Shows the logged-in user's cloud drafts in a staggered grid and lets the user select and delete
 * them. Loads go through CloudApi.getDrafts in loadCloudDrafts, reached from the empty view's
 * retry handler and from the refresh layout's listener, which the autoRefresh calls in initData
 * and refreshIfNeeded start; a loading flag keeps this to one request at a time. The hosting
 * DraftActivity switches selection mode through enterSelectionMode and exitSelectionMode, which
 * toggle the bottom operation bar and the adapter's operation type. The delete button asks for
 * confirmation in a dialog, then sends the selected ids to deleteDrafts and removes them from the
 * adapter on success.
 */
package net.evretro.pandapaint.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.api.CloudApi;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.activities.DraftActivity;
import net.evretro.pandapaint.adapters.CloudDraftAdapter;
import net.evretro.pandapaint.adapters.DraftAdapter;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.model.DraftFolderModel;
import net.evretro.pandapaint.model.result.CloudDraftResult;
import net.evretro.pandapaint.model.result.CloudItem;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.paint.DRAFT_OPT_TYPE;
import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.theme.fragment.BaseFragment;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.decoration.TwoLineItemSpaceDecoration;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NO_DATA_TYPE;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CloudDraftFragment extends BaseFragment implements View.OnClickListener {
  private EmptyRecyclerView recyclerView;
  /**
   * Column count for both the adapter and the layout manager; initViews replaces it with
   * AndroidUtils.getScreenSizeLevel when an activity is present, otherwise it stays 2.
   */
  private int spanCount = 2;
  private CloudDraftAdapter adapter;
  private NoDataAndErrorDataView noDataView;
  private View deleteDraftButton;
  private View shadowTop;
  private View optLayout;
  /**
   * Set in onAttach; used to build the confirm dialog and to show and dismiss the loading dialog
   * while deleting.
   */
  private BaseActivity activity;
  private SmartRefreshLayout refreshLayout;

  /**
   * Static, so every instance shares it; setting it makes the next refreshIfNeeded, including the
   * one in onResume, reload. It is cleared before each reload it triggers and in initData.
   */
  public static boolean needsRefresh = false;

  /**
   * True while a getDrafts request is in flight; further load calls return at once until a
   * callback resets it.
   */
  private boolean loading = false;

  /**
   * showLoading is true from the retry handler, which shows the LOADING state while waiting, and
   * false from pull-to-refresh, which shows NO_DATA instead.
   */
  private void loadCloudDrafts(boolean showLoading) {
    if (loading) return;
    loading = true;
    if (showLoading) noDataView.showType(NO_DATA_TYPE.LOADING);
    else {
      noDataView.showType(NO_DATA_TYPE.NO_DATA);
    }
    // Needs AppState.loginUser to be non-null; the result arrives through Retrofit's enqueue
    // callbacks.
    RetrofitManager.getInstance().createPrimaryService(CloudApi.class).getDrafts(AppState.loginUser.getId()).enqueue(new Callback<CloudDraftResult>() {
      @Override
      public void onFailure(Call<CloudDraftResult> call, Throwable t) {
        // Once the fragment is no longer added, the callback returns without touching any view.
        if (!isAdded()) return;
        loading = false;
        refreshLayout.finishRefresh();
        // Clearing the data lets the empty view show the ERROR state.
        adapter.setData(null);
        noDataView.showType(NO_DATA_TYPE.ERROR);
      }

      @Override
      public void onResponse(Call<CloudDraftResult> call, Response<CloudDraftResult> response) {
        if (!isAdded()) return;
        loading = false;
        refreshLayout.finishRefresh();
        // A failed parse clears the list and shows ERROR, a success with a null body does the
        // same, and otherwise the returned data replaces the adapter's contents.
        AndroidUtils.ApiResult apiResult = AndroidUtils.parseApiResult(response);
        if (!apiResult.success) {
          adapter.setData(null);
          noDataView.showType(NO_DATA_TYPE.ERROR);
        } else {
          noDataView.showType(NO_DATA_TYPE.NO_DATA);
          CloudDraftResult result = response.body();
          if (result == null) {
            adapter.setData(null);
            noDataView.showType(NO_DATA_TYPE.ERROR);
          } else {
            adapter.setData(result.getData());
          }
        }
      }
    });
  }

  /**
   * With no selection it only shows a warning toast; otherwise the list obtained here is the one
   * passed to deleteItems when the user confirms.
   */
  private void confirmDelete() {
    if (adapter != null) {
      final List<CloudItem> selected = adapter.getSelectedItems();
      if (selected.size() == 0) {
        ToastHelper.show(getString(R.string.not_choose_any_draft), ToastHelper.ToastType.WARNING);
        return;
      }
      CommonDialog.Builder commonDialogBuilder = new CommonDialog.Builder(activity);
      commonDialogBuilder.setMessage(R.string.sure_delete_cloud_draft);
      commonDialogBuilder.setMessageGravity(Gravity.CENTER);
      commonDialogBuilder.setCancelable(true);
      commonDialogBuilder.setConfirmButton(R.string.sure, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          deleteItems(selected);
        }
      });
      commonDialogBuilder.setCancelButton(R.string.cancel, null);
      commonDialogBuilder.build().show();
    }
  }

  @Override
  protected void setListeners() {
    deleteDraftButton.setOnClickListener(this);
    noDataView.setRetryHandler(new NoDataAndErrorDataView.RetryHandler() {
      @Override
      public void retry() {
        loadCloudDrafts(true);
      }
    });

    refreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(RefreshLayout layout) {
        loadCloudDrafts(false);
      }
    });
  }

  /**
   * Leaves selection mode and shows the loading dialog first, then collects the items' ids in
   * order and sends them in one deleteDrafts request for the logged-in user. Both callbacks
   * dismiss the loading dialog; the failure toast fills the delete_failed format with either the
   * check_net text or the server's message.
   */
  private void deleteItems(List<CloudItem> toRemove) {
    exitSelectionMode();
    activity.showBaseLoadingDialog(false, true, getString(R.string.deleting));
    final List<Integer> ids = new ArrayList<>();
    for (CloudItem f : toRemove) {
      ids.add(f.getId());
    }
    RetrofitManager.getInstance().createPrimaryService(CloudApi.class).deleteDrafts(AppState.loginUser.getId(), ids).enqueue(new Callback<ResultBase>() {
      @Override
      public void onFailure(Call<ResultBase> call, Throwable t) {
        ToastHelper.show(String.format(ResourceHelper.getString(R.string.delete_failed), ResourceHelper.getString(R.string.check_net)), ToastHelper.ToastType.ERROR);
        activity.dismissBaseLoadingDialog();
      }

      @Override
      public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
        AndroidUtils.ApiResult apiResult = AndroidUtils.parseApiResult(response);
        if (apiResult.success) {
          if (adapter != null) {
            // Only items with these ids are removed locally; the list is not reloaded from the
            // server.
            adapter.removeItems(ids);
          }
          ToastHelper.show(ResourceHelper.getString(R.string.delete_success), ToastHelper.ToastType.SUCCESS);
        } else {
          ToastHelper.show(String.format(ResourceHelper.getString(R.string.delete_failed), apiResult.message), ToastHelper.ToastType.ERROR);
        }
        activity.dismissBaseLoadingDialog();
      }
    });
  }

  @Override
  protected void initViews(View v) {
    FragmentActivity fragmentActivity = getActivity();
    if (fragmentActivity != null) {
      spanCount = AndroidUtils.getScreenSizeLevel(getActivity());
    }
    recyclerView = (EmptyRecyclerView) v.findViewById(R.id.recyclerView);
    adapter = new CloudDraftAdapter((BaseActivity) getActivity(), null, CloudDraftAdapter.CLOUD_DRAFT_TYPE.NORMAL, spanCount);
    // Stable ids need the adapter's getItemId to be unique for each item.
    adapter.setHasStableIds(true);
    adapter.setDraftActionListener(new DraftAdapter.DraftActionListener() {
      @Override
      public void onFolderClicked(DraftFolderModel folder, boolean isFolderPlus) {
      }

      @Override
      public void onFolderLongClicked(DraftFolderModel folder) {
      }

      @Override
      public void onDraftLongClicked(DrawInfo item) {
      }

      @Override
      public void onFolderRenamed() {
      }

      @Override
      public void onDraftRenamed() {
      }

      // Tells DraftActivity whether every item is selected: with 6 items a count of 6 passes true
      // and 5 passes false. The cast needs the host to be a DraftActivity.
      @Override
      public void onSelectionCountChanged(int count) {
        final DraftActivity activity = (DraftActivity) getActivity();
        if (activity != null) {
          activity.updateSelectAllState(count == adapter.getItemCount());
        }
      }

      @Override
      public void onDataCountChanged(int count) {
      }
    });
    recyclerView.setAdapter(adapter);
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));
    recyclerView.addItemDecoration(new TwoLineItemSpaceDecoration());
    optLayout = v.findViewById(R.id.opt_layout);
    noDataView = (NoDataAndErrorDataView) v.findViewById(R.id.view_no_data);
    recyclerView.setEmptyView(noDataView);
    // Starts hidden; loadCloudDrafts sets its state once a load begins.
    noDataView.setVisibility(View.GONE);
    deleteDraftButton = v.findViewById(R.id.delete_draft);
    shadowTop = v.findViewById(R.id.shadow_top);
    refreshLayout = (SmartRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
    // Only pull-to-refresh is used; no further pages are requested.
    refreshLayout.setEnableLoadmore(false);
  }

  @Override
  protected void initData() {
    // Cleared because this autoRefresh already reloads, so a later refreshIfNeeded does not start
    // a second load for the same request.
    needsRefresh = false;
    refreshLayout.autoRefresh();
  }

  @Override
  protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
    return inflater.inflate(R.layout.fragment_cloud_draft, container, false);
  }

  @Override
  protected void onThemeChanged(Resources.Theme theme, int mode) {

  }

  /**
   * Needs a DraftActivity host and does nothing when getActivity() is null. The adapter is reset
   * to NONE and redrawn only when an operation was set.
   */
  public void exitSelectionMode() {
    final DraftActivity activity = (DraftActivity) getActivity();
    if (activity != null) {
      activity.exitEditMode();
      setOptLayoutVisible(false);
      if (adapter != null) {
        DRAFT_OPT_TYPE type = adapter.getOptType();
        if (type != DRAFT_OPT_TYPE.NONE) {
          adapter.setOptType(DRAFT_OPT_TYPE.NONE);
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

  public static CloudDraftFragment newInstance() {
    CloudDraftFragment fragment = new CloudDraftFragment();
    return fragment;
  }

  /**
   * Consumes the static flag and starts a refresh; called from onResume.
   */
  public void refreshIfNeeded() {
    if (needsRefresh) {
      needsRefresh = false;
      refreshLayout.autoRefresh();
    }
  }

  /**
   * Shows the operation bar, sets the adapter to the given action, clears every selection and
   * redraws the whole list.
   */
  public void enterSelectionMode(DRAFT_OPT_TYPE action) {
    setOptLayoutVisible(true);
    DRAFT_OPT_TYPE deleteType = DRAFT_OPT_TYPE.DELETE;
    if (adapter != null) {
      adapter.setOptType(action);
      adapter.setAllSelected(false);
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Selects or clears every item, then redraws the whole list.
   */
  public void selectAll(boolean checked) {
    if (adapter != null) {
      if (checked) {
        adapter.selectAll();
      } else {
        adapter.clearSelection();
      }
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Toggles the bar and its top shadow together; before initViews has run optLayout is null and
   * nothing happens.
   */
  private void setOptLayoutVisible(boolean visible) {
    if (optLayout != null) {
      optLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
      shadowTop.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The cast needs the host activity to be a BaseActivity.
    activity = (BaseActivity) getActivity();
  }

  @Override
  public void onClick(View v) {
    // Only the delete button is handled; other views are ignored.
    if (v.equals(deleteDraftButton)) {
      confirmDelete();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    refreshIfNeeded();
  }
}

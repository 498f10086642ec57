/*
 * Adapter for cloud drafts, working either as the list of cloud drafts or as one draft's sync
 * history, depending on the type fixed at construction. Items live in an internal list, with a
 * separate selection list that matters only while optType is not NONE. Selection changes are
 * reported through the DraftActionListener. Clicks reach onClick from each cover, which reads back
 * the CloudItem tagged on that view. A download fetches the file on BackgroundExecutor into a temp
 * file, then imports it with DraftArchive using the supplied callback or a DraftImportCallback.
 */
package net.evretro.pandapaint.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.activities.DraftSyncHistoryActivity;
import net.evretro.pandapaint.api.UrlApi;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.DraftArchive;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.model.result.CloudItem;
import net.evretro.pandapaint.paint.DRAFT_OPT_TYPE;
import net.evretro.pandapaint.utils.BackgroundExecutor;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;

import okhttp3.ResponseBody;

/**
 * 云草稿列表（NORMAL）与某个云草稿的同步记录（SYNC_HISTORY）。点击云草稿可下载到本地或查看同步记录，
 * 点击同步记录下载那一版；选择模式下点击切换选中。
 */
public class CloudDraftAdapter extends RecyclerView.Adapter<CloudDraftAdapter.CloudViewHolder> implements View.OnClickListener {

    public enum CLOUD_DRAFT_TYPE {
        NORMAL,
        SYNC_HISTORY
    }

    /**
     * Serves as the Glide context, dialog host and loading-dialog owner, and posts work back to
     * the UI thread.
     */
    final BaseActivity activity;
    private final CLOUD_DRAFT_TYPE type;
    /**
     * Filled by copying, so removeItems and setData change only this list, never the caller's.
     */
    private final List<CloudItem> data = new ArrayList<>();
    /**
     * Holds the same CloudItem objects as data. Membership is tested through contains and remove,
     * so it relies on CloudItem's equals.
     */
    private final List<CloudItem> selectedItems = new ArrayList<>();
    private DRAFT_OPT_TYPE optType = DRAFT_OPT_TYPE.NONE;
    /**
     * Number of columns used to size each cover. Values below 1 are treated as 1 when binding.
     */
    private int spanCount;
    private DraftAdapter.DraftActionListener listener;
    private DraftArchive.DraftCallback callback;

    public CloudDraftAdapter(BaseActivity activity, List<CloudItem> data, CLOUD_DRAFT_TYPE type, int spanCount) {
        this.activity = activity;
        this.type = type;
        this.spanCount = spanCount;
        if (data != null) {
            this.data.addAll(data);
        }
    }

    public void setDraftActionListener(DraftAdapter.DraftActionListener listener) {
        this.listener = listener;
    }

    /**
     * 导入下载的草稿时使用的回调；为 null 时提示导入结果
     */
    public void setCallback(DraftArchive.DraftCallback callback) {
        this.callback = callback;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    /**
     * The selection is cleared too, so it cannot refer to entries that are no longer listed.
     */
    public void setData(List<CloudItem> items) {
        data.clear();
        selectedItems.clear();
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    public DRAFT_OPT_TYPE getOptType() {
        return optType;
    }

    public void setOptType(DRAFT_OPT_TYPE optType) {
        this.optType = optType;
        // Leaving selection mode drops the selection, while entering it keeps what was selected.
        // This method does not call notifyDataSetChanged.
        if (optType == DRAFT_OPT_TYPE.NONE) {
            selectedItems.clear();
        }
    }

    public List<CloudItem> getSelectedItems() {
        // A copy is returned so callers can hold or iterate it while the selection keeps changing.
        return new ArrayList<>(selectedItems);
    }

    /**
     * Selecting all copies every current item. Unlike selectAll and clearSelection, this method
     * neither informs the listener nor redraws.
     */
    public void setAllSelected(boolean selected) {
        selectedItems.clear();
        if (selected) {
            selectedItems.addAll(data);
        }
    }

    public void selectAll() {
        setAllSelected(true);
        notifySelectionCount();
    }

    public void clearSelection() {
        setAllSelected(false);
        notifySelectionCount();
    }

    /**
     * Matching items are collected first and removed after the loop, because removing inside the
     * for-each would throw ConcurrentModificationException. Removed items also leave the
     * selection. The listener receives the new data count but not a selection count.
     */
    public void removeItems(List<Integer> ids) {
        List<CloudItem> removed = new ArrayList<>();
        for (CloudItem item : data) {
            if (ids.contains(item.getId())) {
                removed.add(item);
            }
        }
        data.removeAll(removed);
        selectedItems.removeAll(removed);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onDataCountChanged(data.size());
        }
    }

    private void notifySelectionCount() {
        if (listener != null) {
            listener.onSelectionCountChanged(selectedItems.size());
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public CloudViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_draft_layout, parent, false);
        return new CloudViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CloudViewHolder holder, int position) {
        CloudItem item = data.get(position);
        // The item rides on the cover's tag for onClick, so a recycled holder always points at the
        // item it currently shows.
        holder.cover.setTag(R.id.tagsview, item);

        // Sync history shows the creation time and the normal list shows the update time. If the
        // chosen time is empty, the creation time is shown instead.
        String time = type == CLOUD_DRAFT_TYPE.SYNC_HISTORY ? item.getCreateTime() : item.getUpdateTime();
        holder.timeText.setText(TextUtils.isEmpty(time) ? item.getCreateTime() : time);
        if (TextUtils.isEmpty(item.getName())) {
            holder.titleText.setVisibility(View.GONE);
        } else {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(item.getName());
        }

        // 按封面宽高比设置尺寸
        ViewGroup.LayoutParams params = holder.cover.getLayoutParams();
        int columns = Math.max(1, spanCount);
        // The canvas width, minus 2 times columns plus 2 half-spaces, is split evenly. For
        // example, canvasWidth 1080, 2 columns and a half-space of 10 give (1080 - 60) / 2 = 510.
        int width = (AppState.canvasWidth - (columns * 2 + 2) * ResourceHelper.getDimensionPixelSize(
                R.dimen.recyclerv_item_half_space)) / columns;
        // The height keeps the cover's aspect ratio: a 1000x1500 cover at width 510 gives 765. A
        // cover width of 0 gives height 0, which falls through to the fixed 300x300 below.
        int height = item.getCoverWidth() > 0 ? (int) (((float) width) / item.getCoverWidth() * item.getCoverHeight()) : 0;
        if (width > 0 && height > 0) {
            params.width = width;
            params.height = height;
        } else {
            params.width = 300;
            params.height = 300;
        }
        holder.cover.setLayoutParams(params);
        try {
            // Glide is asked for the same size as the view, with fitCenter, and shows the
            // lost-cover drawable on failure.
            RequestOptions options = new RequestOptions().override(params.width, params.height).fitCenter()
                    .error(R.drawable.draft_cover_lost);
            GlideUtil.getGlideFromContext(activity).load(item.getCoverUrl()).apply(options).into(holder.cover);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }

        // Outside selection mode no overlay is shown, even if selectedItems still holds entries.
        boolean selected = optType != DRAFT_OPT_TYPE.NONE && selectedItems.contains(item);
        holder.foreviewLayout.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.foreviewItem.setSelected(selected);
    }

    @Override
    public void onClick(View v) {
        final CloudItem item = (CloudItem) v.getTag(R.id.tagsview);
        if (item == null) {
            return;
        }
        if (optType != DRAFT_OPT_TYPE.NONE) {
            // remove returns false when the item was not selected, so this single step toggles the
            // item either way.
            if (!selectedItems.remove(item)) {
                selectedItems.add(item);
            }
            notifySelectionCount();
            // The whole list is refreshed because the clicked position is not known here.
            notifyDataSetChanged();
            return;
        }
        // Sync history entries ask for confirmation before downloading that version. Normal drafts
        // offer a choice between downloading and opening the sync history.
        if (type == CLOUD_DRAFT_TYPE.SYNC_HISTORY) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.hint)
                    .setMessage(R.string.cloud_draft_import_version_hint)
                    .setPositiveButton(R.string.sure, (dialog, which) -> download(item))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            String[] actions = {activity.getString(R.string.cloud_draft_download),
                    activity.getString(R.string.cloud_draft_sync_history)};
            new AlertDialog.Builder(activity)
                    .setTitle(item.getName())
                    .setItems(actions, (dialog, which) -> {
                        // which is the index chosen in actions: 0 downloads, and anything else
                        // opens the sync history for this draft's id and name.
                        if (which == 0) {
                            download(item);
                        } else {
                            DraftSyncHistoryActivity.start(activity, item.getId(), item.getName());
                        }
                    })
                    .show();
        }
    }

    /**
     * 下载草稿包后导入本地草稿
     */
    private void download(final CloudItem item) {
        // A missing file URL fails at once, before any loading dialog appears.
        if (TextUtils.isEmpty(item.getFileUrl())) {
            ToastHelper.show(activity.getString(R.string.import_failed), ToastHelper.ToastType.ERROR);
            return;
        }
        activity.showBaseLoadingDialog(false, false, activity.getString(R.string.importing));
        // A random UUID name keeps concurrent downloads from writing to the same temp file.
        final File draftFile = new File(FileHelper.getTempDir(), UUID.randomUUID().toString());
        BackgroundExecutor.instance.execute(new Runnable() {
            @Override
            public void run() {
                boolean saved = false;
                try {
                    // The synchronous execute runs on the executor thread. Any exception,
                    // including a network failure, leaves saved false.
                    ResponseBody body = RetrofitManager.getInstance().createPrimaryService(UrlApi.class)
                            .fetchUrl(item.getFileUrl()).execute().body();
                    if (body != null) {
                        saved = FileHelper.saveBody(body, draftFile.getPath());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (saved) {
                    // This branch itself neither dismisses the loading dialog nor deletes the temp
                    // file. It hands the path, the draft dir and the chosen callback to
                    // importDrafts.
                    DraftArchive.importDrafts(draftFile.getPath(), FileHelper.getDraftDir(),
                            callback != null ? callback : new DraftImportCallback(CloudDraftAdapter.this, draftFile), "");
                } else {
                    // On failure the partial file is deleted, and the dialog dismissal and error
                    // toast are posted to the UI thread because this code runs on the executor.
                    draftFile.delete();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.dismissBaseLoadingDialog();
                            ToastHelper.show(activity.getString(R.string.import_failed), ToastHelper.ToastType.ERROR);
                        }
                    });
                }
            }
        });
    }

    class CloudViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView timeText;
        TextView titleText;
        View foreviewLayout;
        View foreviewItem;

        CloudViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.draft_cover);
            timeText = itemView.findViewById(R.id.draft_create_time);
            titleText = itemView.findViewById(R.id.draft_title);
            foreviewLayout = itemView.findViewById(R.id.layout_foreview);
            foreviewItem = itemView.findViewById(R.id.draft_item_foreview);
            // The shared draft layout's replay and remaining-time controls are hidden for cloud
            // items.
            itemView.findViewById(R.id.see_replay).setVisibility(View.GONE);
            itemView.findViewById(R.id.left_time_fl).setVisibility(View.GONE);
            // Only the cover is clickable, and onClick depends on the tag set in onBindViewHolder.
            cover.setOnClickListener(CloudDraftAdapter.this);
        }
    }
}

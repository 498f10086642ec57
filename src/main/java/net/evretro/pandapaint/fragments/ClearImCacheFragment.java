/*
 * Lists the files of one chat cache directory, picked by the CACHE_TYPE given to newInstance, and
 * lets the user select and delete them. loadFiles scans the directory on BackgroundExecutor and
 * sorts newest first. It then hands the list to the UI thread, where the adapter's file list is
 * replaced and updateBottomBar recounts total size and selection. The selection lives only in the
 * adapter's selected set. Row clicks, the select-all box and deletion all change it and then call
 * updateBottomBar. Deletion runs after a confirmation dialog and always ends with a fresh scan.
 */
package net.evretro.pandapaint.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.theme.fragment.BaseFragment;
import net.evretro.pandapaint.utils.BackgroundExecutor;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

/**
 * 聊天缓存的一类文件（图片、草稿、画笔）：列出文件，选中后删除
 */
public class ClearImCacheFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Travels in the arguments as its ordinal, so reordering these constants changes which
     * directory a stored argument maps back to.
     */
    public enum CACHE_TYPE {
        IMAGE,
        DRAFT,
        BRUSH
    }

    private static final String ARG_CACHE_TYPE = "cache_type";

    /**
     * Stays IMAGE when the fragment was created without arguments.
     */
    private CACHE_TYPE cacheType = CACHE_TYPE.IMAGE;
    private EmptyRecyclerView recyclerView;
    private NoDataAndErrorDataView noDataView;
    private CheckBox selectAllBox;
    private TextView deleteButton;
    private TextView totalSizeText;
    /**
     * Created with the fragment and kept for its lifetime. The fragment reads the adapter's files
     * and selected fields directly.
     */
    private final CacheFileAdapter adapter = new CacheFileAdapter();
    /**
     * Disk caching is off, so Glide does not write its own copy of files that are already cache
     * files. A file that cannot be decoded shows the lost-cover drawable.
     */
    private final RequestOptions thumbOptions = new RequestOptions()
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .error(R.drawable.draft_cover_lost);

    public static ClearImCacheFragment newInstance(CACHE_TYPE cacheType) {
        ClearImCacheFragment fragment = new ClearImCacheFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CACHE_TYPE, cacheType.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Maps the stored ordinal back to a constant; a missing key gives 0, which is IMAGE.
            cacheType = CACHE_TYPE.values()[getArguments().getInt(ARG_CACHE_TYPE, 0)];
        }
    }

    /**
     * 聊天图片在图片缓存目录，收到的草稿在下载目录，收到的画笔在画笔缓存目录
     */
    private String getCacheDir() {
        // IMAGE takes the default branch along with any constant not listed.
        switch (cacheType) {
            case DRAFT:
                return FileHelper.getDownloadDir();
            case BRUSH:
                return FileHelper.getImBrushCacheDir();
            default:
                return FileHelper.getImCachePath();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_clear_im_cache, container, false);
    }

    @Override
    protected void initViews(View contentView) {
        recyclerView = (EmptyRecyclerView) contentView.findViewById(R.id.recyclerView);
        noDataView = (NoDataAndErrorDataView) contentView.findViewById(R.id.view_no_data);
        selectAllBox = (CheckBox) contentView.findViewById(R.id.cb_select_all);
        deleteButton = (TextView) contentView.findViewById(R.id.tv_delete_cache);
        totalSizeText = (TextView) contentView.findViewById(R.id.tv_cache_size);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // The empty view replaces the list whenever the adapter reports zero items.
        recyclerView.setEmptyView(noDataView);

        ThemeApplier.ThemeBuilder builder = new ThemeApplier.ThemeBuilder(getActivity());
        builder.listeners(noDataView);
        // Registers the no-data view with the theme listener so it follows theme changes.
        themeListener = builder.build();
    }

    @Override
    protected void setListeners() {
        selectAllBox.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        noDataView.setRetryHandler(new NoDataAndErrorDataView.RetryHandler() {
            @Override
            public void retry() {
                loadFiles();
            }
        });
    }

    @Override
    protected void initData() {
        loadFiles();
    }

    @Override
    protected void onThemeChanged(Resources.Theme theme, int themeId) {
    }

    private void loadFiles() {
        // Shows the loading state until the background scan posts its result.
        recyclerView.setLoading();
        // The directory is resolved on the UI thread before the background task starts; a null
        // path yields an empty list.
        final String dir = getCacheDir();
        BackgroundExecutor.instance.execute(new Runnable() {
            @Override
            public void run() {
                final List<File> files = new ArrayList<>();
                // listFiles returns null when the path is not a readable directory, which is
                // treated the same as an empty one.
                File[] listed = dir == null ? null : new File(dir).listFiles();
                if (listed != null) {
                    // Only plain files are kept; subdirectories are skipped.
                    for (File file : listed) {
                        // 图片缓存目录里的 journal 是缓存索引，不是聊天文件
                        if (file.isFile() && !file.getName().startsWith("journal")) {
                            files.add(file);
                        }
                    }
                }
                Collections.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        // Arguments are reversed for descending order. A file modified at 2000 ms
                        // sorts before one modified at 1000 ms.
                        return Long.compare(f2.lastModified(), f1.lastModified());
                    }
                });
                // The fragment may have been detached while the scan ran; then there is no
                // activity to post to, and the result is dropped.
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the posted runnable may run after the fragment has
                        // been removed.
                        if (!isAdded()) {
                            return;
                        }
                        // setFiles also drops selections for files that vanished, so the bar
                        // counts below match the new list.
                        adapter.setFiles(files);
                        updateBottomBar();
                    }
                });
            }
        });
    }

    private void updateBottomBar() {
        long total = 0;
        // Sums over the current list only. A file deleted since the scan reports length 0 and adds
        // nothing.
        for (File file : adapter.files) {
            total += file.length();
        }
        totalSizeText.setText(getString(R.string.im_cache_total_size, FileHelper.formatFileSize(total)));
        int count = adapter.selected.size();
        deleteButton.setEnabled(count > 0);
        deleteButton.setText(getString(R.string.im_cache_delete_count, count));
        // The box is checked only when every listed file is selected and the list is not empty.
        // Three of three selected checks it; zero of zero leaves it unchecked.
        selectAllBox.setChecked(count > 0 && count == adapter.files.size());
    }

    private void confirmDelete() {
        // Copies the selection now, so row clicks made while the dialog is open do not change what
        // gets deleted.
        final List<File> toDelete = new ArrayList<>(adapter.selected);
        if (toDelete.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.hint)
                .setMessage(getString(R.string.im_cache_delete_hint, toDelete.size()))
                .setPositiveButton(R.string.sure, (dialog, which) -> deleteFiles(toDelete))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void deleteFiles(List<File> toDelete) {
        int failed = 0;
        for (File file : toDelete) {
            // A failure counts only if delete returned false and the file still exists. A file
            // that another process already removed counts as deleted.
            if (!file.delete() && file.exists()) {
                failed++;
            }
        }
        if (failed == 0) {
            ToastHelper.show(R.string.delete_success, ToastHelper.ToastType.SUCCESS);
        } else {
            // The failed count is formatted into the error message as a string.
            ToastHelper.show(String.format(getString(R.string.delete_failed), String.valueOf(failed)),
                    ToastHelper.ToastType.ERROR);
        }
        // The selection is cleared before the reload, so deleted files cannot stay counted as
        // selected.
        adapter.selected.clear();
        loadFiles();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cb_select_all) {
            // The click has already toggled the box, so the selection is rebuilt from its new
            // state: all files or none.
            adapter.selected.clear();
            if (selectAllBox.isChecked()) {
                adapter.selected.addAll(adapter.files);
            }
            adapter.notifyDataSetChanged();
            updateBottomBar();
        } else if (v.getId() == R.id.tv_delete_cache) {
            confirmDelete();
        }
    }

    /**
     * Holds the listed files and the selected set, and toggles selection when a row is tapped. The
     * fragment reads both collections for the bottom bar and for deletion.
     */
    class CacheFileAdapter extends RecyclerView.Adapter<CacheFileAdapter.FileViewHolder> implements View.OnClickListener {
        final List<File> files = new ArrayList<>();
        /**
         * A File is compared by its path, so a selection survives a reload when the same path
         * comes back.
         */
        final Set<File> selected = new HashSet<>();
        private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

        void setFiles(List<File> list) {
            files.clear();
            files.addAll(list);
            // retainAll keeps only the selections whose files are still in the new list.
            selected.retainAll(list);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_im_cache_file, parent, false);
            // One listener serves every row and finds its file through the view tag set in
            // onBindViewHolder.
            view.setOnClickListener(this);
            return new FileViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
            File file = files.get(position);
            // The tag is reset on every bind, so a recycled row always points at the file it
            // currently shows.
            holder.itemView.setTag(file);
            holder.nameText.setText(file.getName());
            holder.infoText.setText(FileHelper.formatFileSize(file.length()) + "  "
                    + dateFormat.format(new Date(file.lastModified())));
            holder.checkBox.setChecked(selected.contains(file));
            // Only chat images get a thumbnail; draft and brush rows hide the image view.
            if (cacheType == CACHE_TYPE.IMAGE) {
                holder.thumb.setVisibility(View.VISIBLE);
                try {
                    // If Glide cannot be obtained for this context, the exception is printed and
                    // no thumbnail request is made.
                    GlideUtil.getGlideFromContext(holder.itemView.getContext()).load(file)
                            .apply(thumbOptions).into(holder.thumb);
                } catch (GlideUtil.GlideException e) {
                    e.printStackTrace();
                }
            } else {
                holder.thumb.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        @Override
        public void onClick(View v) {
            // A row that has not been bound yet has no tag and is ignored.
            File file = (File) v.getTag();
            if (file == null) {
                return;
            }
            // Toggles the file: remove returns false when the file was absent, and then it is
            // added.
            if (!selected.remove(file)) {
                selected.add(file);
            }
            // The row position is found by path equality, and only that row is redrawn.
            notifyItemChanged(files.indexOf(file));
            updateBottomBar();
        }

        class FileViewHolder extends RecyclerView.ViewHolder {
            ImageView thumb;
            TextView nameText;
            TextView infoText;
            CheckBox checkBox;

            FileViewHolder(View itemView) {
                super(itemView);
                thumb = itemView.findViewById(R.id.iv_cache_thumb);
                nameText = itemView.findViewById(R.id.tv_cache_name);
                infoText = itemView.findViewById(R.id.tv_cache_info);
                checkBox = itemView.findViewById(R.id.cb_cache_selected);
                // The check box does not take clicks itself; taps reach the row listener, and the
                // box only mirrors the selected set on bind.
                checkBox.setClickable(false);
            }
        }
    }
}

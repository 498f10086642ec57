/*
 * Fills one list either from a depth-limited walk of common folders on the thread that creates the
 * view, or asynchronously through FileScanTask. Both paths end in onFilesLoaded, which replaces
 * the rows the adapter shows. Selection lives in the shared FilePickerConfig singleton, so the
 * selected set and its limit are shared with the rest of the picker, and each row's check box is
 * drawn from that set. Changes are reported as signed byte differences: positive when a file is
 * added, negative when one is removed.
 */
package com.bravinex.filepicker.filepicker;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravinex.filepicker.filepicker.model.FileEntity;
import com.bravinex.filepicker.filepicker.model.FileType;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.model.CommonFolders;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.JsonUtils;

/**
 * One tab of the file picker. The normal tab lists the matching files of the common folders (the
 * recently used ones, the chat apps' download folders and the app's own folder); the all tab
 * lists every matching file the media store knows. Tapping a row selects or unselects it, up to
 * the configured number, and reports the change in bytes to the listener.
 */
public class FileAllFragment extends Fragment implements FileScanTask.OnScanListener {
    private static final String ARG_NORMAL = "normal";
    /**
     * Levels walked per common folder. A value of 3 lists files in the folder, its children and
     * its grandchildren; anything deeper is skipped.
     */
    private static final int FOLDER_DEPTH = 3;

    private SelectionListener selectionListener;
    /**
     * The rows the adapter shows, replaced whole by onFilesLoaded.
     */
    private final List<FileEntity> files = new ArrayList<>();
    private final FileAdapter adapter = new FileAdapter();
    private TextView emptyView;

    public static FileAllFragment newInstance(boolean normal) {
        FileAllFragment fragment = new FileAllFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_NORMAL, normal);
        fragment.setArguments(args);
        return fragment;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_pick, container, false);
        RecyclerView list = view.findViewById(R.id.rv_file_list);
        emptyView = view.findViewById(R.id.tv_file_empty);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        // Missing arguments fall to the all tab. The normal tab walks its folders right here,
        // before the view is returned.
        if (getArguments() != null && getArguments().getBoolean(ARG_NORMAL)) {
            onFilesLoaded(scanCommonFolders());
        } else {
            // The scan answers through onFilesLoaded. emptyView is already set above, so that
            // answer can toggle it.
            new FileScanTask(requireContext(), this).execute();
        }
        return view;
    }

    @Override
    public void onFilesLoaded(List<FileEntity> loaded) {
        files.clear();
        files.addAll(loaded);
        adapter.notifyDataSetChanged();
        // Guards a load that arrives before onCreateView has set emptyView.
        if (emptyView != null) {
            emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private List<FileEntity> scanCommonFolders() {
        // A LinkedHashSet keeps the order recent, chat, app, and drops a path text listed twice,
        // so the same path is not walked twice.
        LinkedHashSet<String> folders = new LinkedHashSet<>();
        CommonFolders recent = JsonUtils.readObject(FileHelper.getCommonFoldersPath(), CommonFolders.class);
        // A null object or a null path list just leaves out the recent folders.
        if (recent != null && recent.getPaths() != null) {
            folders.addAll(recent.getPaths());
        }
        File root = Environment.getExternalStorageDirectory();
        // Each chat folder name is taken relative to the external storage root; for example,
        // Download/Chat gives <root>/Download/Chat.
        for (String chatFolder : FilePickerConfig.getInstance().chatFolders) {
            folders.add(new File(root, chatFolder).getPath());
        }
        folders.add(FileHelper.getAppDir());
        List<FileEntity> found = new ArrayList<>();
        for (String folder : folders) {
            scan(new File(folder), FOLDER_DEPTH, found);
        }
        return found;
    }

    private void scan(File folder, int depth, List<FileEntity> found) {
        // listFiles gives null for a path that is not a readable folder, such as a missing chat
        // folder, and such a path is skipped.
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // At depth 1, subfolders are not entered; for example, 3 goes to 2 and then 1, so
                // three levels are read.
                if (depth > 1) {
                    scan(child, depth - 1, found);
                }
                continue;
            }
            FileType type = FileUtils.FileUtilsHelper.getFileType(FilePickerConfig.getInstance().getFileTypes(), child.getPath());
            // Files for which getFileType finds no configured type are not listed.
            if (type == null) {
                continue;
            }
            // The first argument is found's current size, which is the index the entity gets if it
            // is added; for example, the fourth match gets 3.
            FileEntity entity = new FileEntity(found.size(), child.getName(), child.getPath());
            entity.setFileType(type);
            entity.setMimeType("");
            // The byte length is kept as decimal text, and sizeOf parses it back.
            entity.setSize(String.valueOf(child.length()));
            // Skips an entity that FileEntity.equals matches to one already found, as when
            // overlapping folders reach the same file.
            if (!found.contains(entity)) {
                found.add(entity);
            }
        }
    }

    /**
     * Text that doesn't parse as a long, null included, counts as 0 bytes, so a bad size neither
     * throws nor moves the reported difference.
     */
    private static long sizeOf(FileEntity entity) {
        try {
            return Long.parseLong(entity.getSize());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Selects or unselects the file; a selection beyond the configured number is refused.
     */
    private void toggle(FileEntity entity, int position) {
        FilePickerConfig config = FilePickerConfig.getInstance();
        long diff;
        // Membership in the shared selection decides the branch. For example, with maxSelectable 9
        // and 9 files selected, tapping a tenth returns with no redraw and no callback.
        if (config.selectedFiles.contains(entity)) {
            config.selectedFiles.remove(entity);
            entity.setSelected(false);
            diff = -sizeOf(entity);
        } else if (config.selectedFiles.size() < config.maxSelectable) {
            config.selectedFiles.add(entity);
            entity.setSelected(true);
            diff = sizeOf(entity);
        } else {
            return;
        }
        // Only the tapped row is redrawn, and its check box is read again from the shared
        // selection in onBindViewHolder.
        adapter.notifyItemChanged(position);
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(diff);
        }
    }

    private final class FileAdapter extends RecyclerView.Adapter<FileHolder> {
        @NonNull
        @Override
        public FileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_pick, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FileHolder holder, int position) {
            final FileEntity entity = files.get(position);
            holder.name.setText(entity.getName());
            File parent = new File(entity.getPath()).getParentFile();
            String folder = parent == null ? "" : parent.getName();
            // folderNames maps a parent folder's name to a display label. An unmapped folder shows
            // its own name, and a file without a parent shows an empty label.
            String folderName = FilePickerConfig.getInstance().folderNames.get(folder);
            // The info line reads the formatted size, two spaces, then the folder label.
            holder.info.setText(FileHelper.formatFileSize(sizeOf(entity)) + "  " + (folderName != null ? folderName : folder));
            if (entity.getFileType() != null) {
                holder.icon.setImageResource(entity.getFileType().iconId);
            }
            holder.check.setChecked(FilePickerConfig.getInstance().selectedFiles.contains(entity));
            // The position is read when the row is clicked, so the redraw targets the row's
            // current place in the list.
            holder.itemView.setOnClickListener(v -> toggle(entity, holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }

    /**
     * Holds the four views of item_file_pick so that binding does not look them up each time.
     */
    private static final class FileHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView info;
        final CheckBox check;

        FileHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_file_icon);
            name = itemView.findViewById(R.id.tv_file_name);
            info = itemView.findViewById(R.id.tv_file_info);
            check = itemView.findViewById(R.id.cb_file_select);
        }
    }
}

/*
 * Builds a RecyclerView list of drawing drafts in which position 0 is a header, the next positions
 * hold folders and the rest hold drafts; the same adapter serves local drafts and the recycle bin,
 * chosen by mode. A host fills it through updateData, addFolders or addDrafts and hears back
 * through DraftActionListener callbacks. Clicks from every view holder, including the nested
 * breadcrumb adapter, come back to this adapter's onClick and onLongClick, which read the bound
 * DrawInfo or DraftFolderModel from the view's tag. When optType is not NONE, taps add or remove
 * entries in selectedDrafts and selectedFolders instead of opening them, and the host is told the
 * combined count. Opening or replaying a draft first checks files, version, texture size and
 * memory before starting PaintActivity or ReplayActivity.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.DraftStorageManagerActivity;
import net.evretro.pandapaint.activities.PaintActivity;
import net.evretro.pandapaint.activities.ReplayActivity;
import net.evretro.pandapaint.activityBundles.ReplayPaintBundle;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.fragments.LocalDraftFragment;
import net.evretro.pandapaint.model.DraftFolderModel;
import net.evretro.pandapaint.paint.DRAFT_OPT_TYPE;
import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.paint.model.ExportDraftInfoModel;
import net.evretro.pandapaint.paint.model.PaintVariables;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.DateUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.CanvasRateView;

/**
 * The adapter is its own click and long-click listener, so one onClick must tell items apart by
 * view id and mode before it reads the tag.
 */
public class DraftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    private Context context;
    private List<DrawInfo> drafts;
    /**
     * Folders shown as rows at positions 1 to folders.size(); may stay null until updateData or
     * addFolders sets it, and every size lookup treats null as zero.
     */
    private List<DraftFolderModel> folders;
    /**
     * The folder chain shown in the header; one entry shows the storage size line and more than
     * one shows a horizontal breadcrumb list.
     */
    private List<DraftFolderModel> folderPaths;
    /**
     * NONE means plain browsing; any other value puts the list in selection mode, which changes
     * what a tap does and hides the replay button.
     */
    private DRAFT_OPT_TYPE optType = DRAFT_OPT_TYPE.NONE;
    /**
     * Selected entries are matched with contains and remove, so they must be the same objects or
     * equal to the ones held in drafts and folders.
     */
    private List<DrawInfo> selectedDrafts = new ArrayList<>();
    private List<DraftFolderModel> selectedFolders = new ArrayList<>();
    private int mode = 0;//本地草稿：1;回收站：2;
    /**
     * Used both to size draft covers and to set folder row height, so setColumnCount only takes
     * effect on rows bound or created afterwards.
     */
    private int columnCount;
    private DraftActionListener listener;

    /**
     * The folders list is not taken here; until updateData or addFolders runs, only the header and
     * drafts appear.
     */
    public DraftAdapter(Context context, List<DrawInfo> drafts, List<DraftFolderModel> folderPaths, int mode,
                        int columnCount) {
        this.context = context;
        this.drafts = drafts;
        this.folderPaths = folderPaths;
        this.mode = mode;
        this.columnCount = columnCount;
    }

    /**
     * Events the adapter raises for the host, which is expected to reload data or show menus in
     * response.
     */
    public interface DraftActionListener {
        void onFolderClicked(DraftFolderModel folder, boolean isDelete);

        void onDraftRenamed();

        void onDraftLongClicked(DrawInfo draft);

        void onFolderRenamed();

        void onSelectionCountChanged(int count);

        void onFolderLongClicked(DraftFolderModel folder);

        void onDataCountChanged(int count);
    }


    /**
     * Sends a folder tap to the listener; isDelete is false from the breadcrumb and true from a
     * folder row tapped outside selection mode.
     */
    private void dispatchFolderClick(DraftFolderModel folder, boolean isDelete) {
        if (folder == null) {
            return;
        }
        if (listener != null) {
            listener.onFolderClicked(folder, isDelete);
        }
    }

    /**
     * Takes the time since the item was recycled and counts whole days left out of 7 days
     * (604800000 ms), rounding up by adding one. Example: 2.5 days elapsed leaves 4.5 days,
     * integer division gives 4, plus 1 gives 5; the int sum is formed before the string is
     * appended.
     */
    private String formatLeftTime(long lastTime) {
        long leftTime = 604800000L - lastTime;
        if (leftTime <= 0) {
            return StringDecoder.decode("");
        }
        return (int) (leftTime / 86400000L) + 1 + StringDecoder.decode("");
    }

    /**
     * Swaps in new lists and, when the selection is kept, replaces each selected item with the new
     * object that has the same draft folder name or folder id, so later contains checks still
     * match; selected items with no match stay as they were.
     */
    public void updateData(List<DrawInfo> drafts, List<DraftFolderModel> folders, boolean clearSelection) {
        if (clearSelection) {
            clearSelection(false);
        } else {
            if (drafts != null) {
                int index = 0;
                for (DrawInfo selectedDraft : selectedDrafts) {
                    // Drafts are matched by their export info folder name, not by object identity,
                    // since the new list holds fresh DrawInfo objects.
                    String folderId = selectedDraft.getExportDraftInfo().getFolderName();
                    for (DrawInfo draft : drafts) {
                        if (folderId.equals(draft.getExportDraftInfo().getFolderName())) {
                            selectedDrafts.set(index, draft);
                            break;
                        }
                    }
                    index++;
                }
            }

            if (folders != null) {
                int index = 0;
                for (DraftFolderModel selectedFolder : selectedFolders) {
                    String folderId = selectedFolder.getId();
                    for (DraftFolderModel folder : folders) {
                        if (folderId.equals(folder.getId())) {
                            selectedFolders.set(index, folder);
                            break;
                        }
                    }
                    index++;
                }
            }
        }
        // No notify call is made here, so the caller has to refresh the RecyclerView after this
        // method returns.
        this.drafts = drafts;
        this.folders = folders;
        if (listener != null) {
            // The count passed on excludes the header row that getItemCount adds.
            int dataCount = (drafts == null ? 0 : drafts.size()) + (folders == null ? 0 : folders.size());
            listener.onDataCountChanged(dataCount);
        }
    }

    /**
     * Appends folders and creates the list if needed, but notifies no views, so the caller must
     * refresh.
     */
    public void addFolders(List<DraftFolderModel> folders) {
        if (folders == null) {
            return;
        }
        if (this.folders == null) {
            this.folders = new ArrayList<>();
        }
        this.folders.addAll(folders);
    }

    /**
     * New drafts go to the front of the list; nothing is added while drafts is still null.
     */
    public void addDrafts(List<DrawInfo> drafts) {
        if (drafts == null) {
            return;
        }
        if (this.drafts != null) {
            this.drafts.addAll(0, drafts);
            notifyDataSetChanged();
        }
    }

    /**
     * Only empties the selection lists; views keep their selected look until the next bind.
     */
    public void clearSelection(boolean notifyListener) {
        selectedDrafts.clear();
        selectedFolders.clear();
        if (listener != null && notifyListener) {
            listener.onSelectionCountChanged(0);
        }
    }

    /**
     * Removes selected folders from the shown list by equality; the selection is cleared and the
     * whole list rebound afterwards.
     */
    public void deleteSelectedFolders() {
        for (DraftFolderModel selectedFolder : selectedFolders) {
            if (this.folders != null) {
                this.folders.remove(selectedFolder);
            }
        }
        selectedFolders.clear();
        notifyDataSetChanged();
    }

    /**
     * Same as deleteSelectedFolders but for drafts; any storage deletion is left to the caller.
     */
    public void deleteSelectedDrafts() {
        for (DrawInfo selectedDraft : selectedDrafts) {
            if (this.drafts != null) {
                this.drafts.remove(selectedDraft);
            }
        }
        selectedDrafts.clear();
        notifyDataSetChanged();
    }

    public List<DraftFolderModel> getFolders() {
        return folders;
    }

    public List<DrawInfo> getDrafts() {
        return drafts;
    }

    public List<DrawInfo> getSelectedDrafts() {
        return selectedDrafts;
    }

    /**
     * Finds the draft with the same folder path as drawInfo and replaces it in place; returns that
     * index plus the folder count, or -1 when drafts is null or nothing matches.
     */
    public int replaceDraft(DrawInfo drawInfo) {
        if (this.drafts == null) {
            return -1;
        }
        int folderSize = folders != null ? folders.size() : 0;
        for (int i = 0; i < drafts.size(); i++) {
            DrawInfo itemInfo = drafts.get(i);
            if (drawInfo.getFolderPathNotMakeExist().equals(itemInfo.getFolderPathNotMakeExist())) {
                drafts.set(i, drawInfo);
                return i + folderSize;
            }
        }
        return -1;
    }

    public DRAFT_OPT_TYPE getOptType() {
        return optType;
    }

    public List<DraftFolderModel> getSelectedFolders() {
        return selectedFolders;
    }

    /**
     * Shows an edit dialog filled with the folder's current name; on confirm the model is renamed,
     * saved through PaintLocalDao, and the listener is told only when the save reports success.
     */
    public void showRenameFolderDialog(DraftFolderModel draftFolderModel) {
        if (draftFolderModel == null) {
            return;
        }
        View dg = LayoutInflater.from(context).inflate(R.layout.save_draft_dialog_layout, null);
        TextView typeText = dg.findViewById(R.id.opt_type_tv);
        String name = draftFolderModel.getName();
        final EditText edit = dg.findViewById(R.id.edit_text);
        // The edit box gets an 8 dp rounded solid background built in code.
        edit.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(8),
                0xfff2f3f5));
        edit.setText(name);
        typeText.setText(R.string.modify_folder_name);
        edit.setHint(R.string.modify_folder_name_hint);
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setCustomView(dg);
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(true);
        builder.setDefaultMargins(false);
        builder.setExtraStyle(SmartUtil.dp2px(20));
        builder.setConfirmButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = edit.getText().toString();
                // The entered text is used as is, so an empty name is also saved.
                draftFolderModel.setName(content);
                boolean success = PaintLocalDao.getInstance().saveDraftFolder(draftFolderModel);
                if (success && listener != null) {
                    listener.onFolderRenamed();
                }
            }
        });
        builder.setCancelButton(R.string.cancel, null);
        builder.build().show();
    }

    /**
     * Shows an edit dialog for the draft title; unlike the folder dialog, a tap outside does not
     * close it.
     */
    public void showRenameDraftDialog(DrawInfo info) {
        if (info == null) {
            return;
        }
        View dg = LayoutInflater.from(context).inflate(R.layout.save_draft_dialog_layout, null);
        TextView typeText = dg.findViewById(R.id.opt_type_tv);
        String title = info.getExportDraftInfo().getTitle();
        final EditText edit = dg.findViewById(R.id.edit_text);
        edit.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(8),
                0xfff2f3f5));
        edit.setText(title);
        typeText.setText(R.string.modify_file_name);
        edit.setHint(R.string.modify_file_name_hint);
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setCustomView(dg);
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(false);
        builder.setDefaultMargins(false);
        builder.setExtraStyle(SmartUtil.dp2px(20));
        builder.setConfirmButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = edit.getText().toString();
                info.getExportDraftInfo().setTitle(content);
                // The title is saved to the database first and then to the draft's own files; the
                // && means the file save runs only when the database save succeeded, and the
                // listener hears only when both did.
                boolean rlt = PaintLocalDao.getInstance().saveExportDraftInfo(info.getExportDraftInfo());
                rlt = rlt && info.saveExportDraftInfo(context);
                if (rlt && listener != null) {
                    listener.onDraftRenamed();
                }
            }
        });
        builder.setCancelButton(R.string.cancel, null);
        builder.build().show();
    }

    /**
     * Selects every current draft and folder and reports the total; views are not rebound here.
     */
    public void selectAll() {
        selectedDrafts.clear();
        if (this.drafts != null) {
            selectedDrafts.addAll(this.drafts);
        }
        selectedFolders.clear();
        if (this.folders != null) {
            selectedFolders.addAll(this.folders);
        }
        if (listener != null) {
            listener.onSelectionCountChanged(selectedDrafts.size() + selectedFolders.size());
        }
    }

    public void setListener(DraftActionListener listener) {
        this.listener = listener;
    }

    public void setOptType(DRAFT_OPT_TYPE type) {
        this.optType = type;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * One extra row is always counted for the header, so an empty adapter still has one item.
     */
    @Override
    public int getItemCount() {
        int folderSize = folders == null ? 0 : folders.size();
        int draftSize = drafts == null ? 0 : drafts.size();
        return folderSize + draftSize + 1;
    }

    /**
     * Row types: 0 header, 1 folder, 2 draft. Example with 3 folders: position 0 is the header, 1
     * to 3 are folders and 4 onward are drafts.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }

        if (this.folders != null && position <= this.folders.size()) {
            return 1;
        }

        return 2;
    }

    /**
     * Binds by the row type from getItemViewType; each branch returns so the draft code below only
     * runs for type 2.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 0) {
            DraftItemViewHolder itemHolder = (DraftItemViewHolder) holder;
            // Local draft header: a single path entry means the storage size line, more than one
            // means the breadcrumb; an empty folderPaths leaves the header as it was.
            if (mode == 1) {
                if (folderPaths.size() == 1) {
                    itemHolder.folderPathList.setVisibility(View.GONE);
                    itemHolder.sizeLayout.setVisibility(View.VISIBLE);
                    // The size line shows the current storage selection's description and its
                    // formatted byte size.
                    itemHolder.sizeText.setText(String.format(ResourceHelper.getString(R.string.draft_storage_size),
                            AppState.currentSelection.description,
                            FileHelper.formatFileSize(AppState.currentSelection.sizeBytes)));
                    // The arrow hints that the size line opens the storage manager, which onClick
                    // allows only when more than one recent item exists.
                    if (AppState.recentItems.size() > 1) {
                        itemHolder.arrow.setVisibility(View.VISIBLE);
                    } else {
                        itemHolder.arrow.setVisibility(View.GONE);
                    }
                } else if (folderPaths.size() > 1) {
                    itemHolder.folderPathList.setVisibility(View.VISIBLE);
                    itemHolder.sizeLayout.setVisibility(View.GONE);
                    itemHolder.folderPathList.setLayoutManager(new LinearLayoutManager(context,
                            RecyclerView.HORIZONTAL, false));
                    // A fresh breadcrumb adapter is set on each bind of the header.
                    itemHolder.folderPathList.setAdapter(new DraftFolderPathAdapter(folderPaths));
                }
            } else if (mode == 2) {
                itemHolder.folderPathList.setVisibility(View.GONE);
                itemHolder.sizeLayout.setVisibility(View.VISIBLE);
                itemHolder.arrow.setVisibility(View.GONE);
                itemHolder.sizeText.setText(R.string.recycle_bin_hint);
            }
            return;
        } else if (type == 1) {
            DraftFolderViewHolder itemHolder = (DraftFolderViewHolder) holder;
            // Folder rows start at position 1, so the folder index is position minus one.
            DraftFolderModel folder = folders.get(position - 1);
            if (mode == 2) {
                itemHolder.leftTimeLayout.setVisibility(View.VISIBLE);
                // Milliseconds since the folder was recycled, which formatLeftTime turns into days
                // left.
                long lastTime = System.currentTimeMillis() - folder.getRecycleTime();
                itemHolder.leftTimeText.setText(formatLeftTime(lastTime));
            } else {
                itemHolder.leftTimeLayout.setVisibility(View.GONE);
            }

            itemHolder.folderName.setText(folder.getName());
            // The item count is read from the database on every bind, for the logged-in user and
            // the current storage label.
            int count = PaintLocalDao.getInstance().countItems(AppState.loginUser.getId(), false, false,
                    AppState.currentSelection.label, folder.getId());
            itemHolder.itemCount.setText(count + StringDecoder.decode(""));
            // The folder is stored on the row so onClick and onLongClick can get it back from the
            // tapped view.
            itemHolder.itemView.setTag(R.id.tagsview, folder);
            // The overlay shows only for folders that are selected while in selection mode; other
            // cases hide it so a reused view does not keep an old state.
            if (optType != DRAFT_OPT_TYPE.NONE) {
                if (selectedFolders.contains(folder)) {
                    itemHolder.layoutForeview.setVisibility(View.VISIBLE);
                    itemHolder.draftItemForeview.setSelected(true);
                } else {
                    itemHolder.layoutForeview.setVisibility(View.GONE);
                    itemHolder.draftItemForeview.setSelected(false);
                }
            } else {
                itemHolder.layoutForeview.setVisibility(View.GONE);
                itemHolder.draftItemForeview.setSelected(false);
            }
            return;
        }
        DraftItemViewHolder itemHolder = (DraftItemViewHolder) holder;
        // Local copies are used for the index math. Example with 3 folders and position 5: draft
        // index is 5 - 3 - 1 = 1.
        List<DrawInfo> drafts = this.drafts;
        List<DraftFolderModel> folders = this.folders;
        DrawInfo drawInfo = drafts.get(position - (folders == null ? 0 : folders.size()) - 1);
        ExportDraftInfoModel.ExportDraftInfo.Builder godInfo = drawInfo.getExportDraftInfo();
        if (mode == 2) {
            itemHolder.leftTimeLayout.setVisibility(View.VISIBLE);
            long lastTime = System.currentTimeMillis() - godInfo.getRecycleTime();
            itemHolder.leftTime.setText(formatLeftTime(lastTime));
        } else {
            itemHolder.leftTimeLayout.setVisibility(View.GONE);
        }
        //设置修改时间
        String time = DateUtils.formatDate(godInfo.getModifyTime());
        itemHolder.createTime.setText(time);

        String title = godInfo.getTitle();
        if (TextUtils.isEmpty(title)) {
            itemHolder.title.setVisibility(View.GONE);
        } else {
            itemHolder.title.setVisibility(View.VISIBLE);
            itemHolder.title.setText(title);
        }
        //根据封面的宽高比，设置其尺寸
        ViewGroup.LayoutParams params = itemHolder.cover.getLayoutParams();
        // Cover width is the canvas width minus the item spacing, (columnCount * 2 + 2) half
        // spaces, split over the columns; the height keeps the cover's aspect ratio. Example:
        // canvasWidth 1080, 2 columns and a half space of 10 give (1080 - 60) / 2 = 510, and a
        // 1000 by 2000 cover gives height 1020.
        int width = (AppState.canvasWidth - (columnCount * 2 + 2) * ResourceHelper.getDimensionPixelSize(
                R.dimen.recyclerv_item_half_space)) / columnCount;
        int height = (int) (((float) width) / godInfo.getCoverWidth() * godInfo.getCoverHeight());
        // When either size is not positive, for example when the cover height is 0, a fixed 300 by
        // 300 box is used.
        if (width > 0 && height > 0) {
            params.width = width;
            params.height = height;
        } else {
            params.width = 300;
            params.height = 300;
        }
        itemHolder.cover.setLayoutParams(params);
        //设置封面图
        String path = drawInfo.getCoverPath(false);
        File file = new File(path);
        if (file.exists()) {//封面文件存在
            try {
                // Disk caching is off and the modify time is used as the signature, so a draft
                // saved again gets a new cache key and the old cover is not shown from memory.
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().override(params.width, params
                        .height).fitCenter().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .skipMemoryCache(false).signature(new com.bumptech.glide.signature.ObjectKey(String.valueOf(godInfo.getModifyTime())));
                GlideUtil.getGlideFromContext(context).load(
                        path).apply(options).into(itemHolder.cover);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
        } else {
            // With no cover file, an auto-save hint image is shown when the draft is marked
            // auto-saved and both its paint and brush data files exist; otherwise a lost-cover
            // image.
            int resId;
            File paintDataFile = new File(drawInfo.getAutoSavePaintDataPath());
            File brushDataFile = new File(drawInfo.getAutoSaveBrushDataPath());
            if (godInfo.getIsAutoSave() && paintDataFile.exists() && brushDataFile.exists()) {
                resId = R.drawable.auto_save_hint;
            } else {
                resId = R.drawable.draft_cover_lost;
            }
            try {
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().override(params.width, params
                        .height).fitCenter().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .skipMemoryCache(false);
                // The drawable is loaded through Glide by a string built from a prefix and the
                // resource id, with the same size as a real cover.
                GlideUtil.getGlideFromContext(context).load(
                        StringDecoder.decode("") + resId).apply(options).into(itemHolder.cover);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
        }
        // Both the cover and the replay button carry the draft so onClick can find it from either
        // view.
        itemHolder.cover.setTag(R.id.tagsview, drawInfo);
        itemHolder.replayButton.setTag(R.id.tagsview, drawInfo);
        // In selection mode the replay button becomes invisible, keeping its space, and the
        // overlay follows whether the draft is selected.
        if (optType != DRAFT_OPT_TYPE.NONE) {
            itemHolder.replayButton.setVisibility(View.INVISIBLE);
            if (selectedDrafts.contains(drawInfo)) {
                itemHolder.foreviewLayout.setVisibility(View.VISIBLE);
                itemHolder.foreviewItem.setSelected(true);
            } else {
                itemHolder.foreviewLayout.setVisibility(View.GONE);
                itemHolder.foreviewItem.setSelected(false);
            }
        } else {
            itemHolder.foreviewLayout.setVisibility(View.GONE);
            itemHolder.replayButton.setVisibility(View.VISIBLE);
            itemHolder.foreviewItem.setSelected(false);
        }
        return;
    }

    /**
     * Ids equal positions, so they change whenever items are inserted or removed above.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onClick(final View v) {
        // In the recycle bin a draft can still be replayed, and folders and drafts can only be
        // toggled, and only when optType is DELETE.
        if (mode == 2) {
            if (v.getId() == R.id.see_replay) {
                DrawInfo drawInfo = (DrawInfo) v.getTag(R.id.tagsview);
                if (drawInfo == null) {
                    return;
                }
                // A failed save is checked for and recovered before the replay reads the draft.
                drawInfo.checkIfSaveFailedAndRecovery(DrawApplication.getInstance());
                replayDraft(drawInfo);
            } else if (v.getId() == R.id.draft_folder_item_layout) {
                DraftFolderModel folder = (DraftFolderModel) v.getTag(R.id.tagsview);
                if (folder == null) {
                    return;
                }
                if (optType == DRAFT_OPT_TYPE.DELETE) {
                    if (!selectedFolders.contains(folder)) {
                        selectedFolders.add(folder);
                    } else {
                        selectedFolders.remove(folder);
                    }
                    if (listener != null) {
                        listener.onSelectionCountChanged(selectedDrafts.size() + selectedFolders.size());
                    }
                    // Every toggle rebinds the whole list so the overlays match the selection.
                    notifyDataSetChanged();
                }
            } else if (v.getId() == R.id.draft_cover) {
                DrawInfo drawInfo = (DrawInfo) v.getTag(R.id.tagsview);
                if (drawInfo == null) {
                    return;
                }
                if (optType == DRAFT_OPT_TYPE.DELETE) {
                    if (!selectedDrafts.contains(drawInfo)) {
                        selectedDrafts.add(drawInfo);
                    } else {
                        selectedDrafts.remove(drawInfo);
                    }
                    if (listener != null) {
                        listener.onSelectionCountChanged(selectedDrafts.size() + selectedFolders.size());
                    }
                    notifyDataSetChanged();
                }
            }
        } else if (mode == 1) {
            // A breadcrumb entry opens that folder; the path list is rebuilt by the host after the
            // listener call.
            if (v.getId() == R.id.draft_folder_path_item) {
                DraftFolderModel folderModel = (DraftFolderModel) v.getTag(R.id.tagsview);
                if (folderModel == null) {
                    return;
                }
                dispatchFolderClick(folderModel, false);
            } else if (v.getId() == R.id.draft_size) {
                // The storage manager opens only when more than one recent item exists and the
                // list is not in selection mode.
                if (AppState.recentItems.size() > 1) {
                    if (optType == DRAFT_OPT_TYPE.NONE) {
                        DraftStorageManagerActivity.start(context);
                    }
                }
            } else if (v.getId() == R.id.draft_folder_item_layout) {
                DraftFolderModel folder = (DraftFolderModel) v.getTag(R.id.tagsview);
                // In move, copy or delete mode a folder tap toggles selection; in any other mode,
                // including export or upload, it opens the folder through the listener.
                if (optType == DRAFT_OPT_TYPE.MOVE || optType == DRAFT_OPT_TYPE.COPY
                        || optType == DRAFT_OPT_TYPE.DELETE) {
                    if (!selectedFolders.contains(folder)) {
                        selectedFolders.add(folder);
                    } else {
                        selectedFolders.remove(folder);
                    }
                    if (listener != null) {
                        listener.onSelectionCountChanged(selectedDrafts.size() + selectedFolders.size());
                    }
                    notifyDataSetChanged();
                } else {
                    dispatchFolderClick(folder, true);
                }
            } else if (optType == DRAFT_OPT_TYPE.LOCKED) {
                return;
            } else {

                DrawInfo drawInfo = (DrawInfo) v.getTag(R.id.tagsview);
                if (drawInfo == null) {
                    return;
                }

                // Runs before both opening and replaying, so either action works on recovered
                // data.
                drawInfo.checkIfSaveFailedAndRecovery(DrawApplication.getInstance());

                if (v.getId() == R.id.draft_cover) {
                    if (optType != DRAFT_OPT_TYPE.NONE) {//选择草稿
                        if (!selectedDrafts.contains(drawInfo)) {
                            // Copy, export and upload add extra checks before a draft may be
                            // selected; move and delete only toggle.
                            if (optType == DRAFT_OPT_TYPE.COPY || optType == DRAFT_OPT_TYPE.EXPORT
                                    || optType == DRAFT_OPT_TYPE.UPLOAD || optType == DRAFT_OPT_TYPE.UPLOAD_SINGLE
                                    || optType == DRAFT_OPT_TYPE.UPLOAD_MULTI) {
                                if (optType == DRAFT_OPT_TYPE.UPLOAD || optType == DRAFT_OPT_TYPE.UPLOAD_SINGLE
                                        || optType == DRAFT_OPT_TYPE.UPLOAD_MULTI) {//上传
                                    // Uploads allow at most 5 drafts at once, or 1 for single
                                    // upload; the limit is checked before adding, so a sixth pick
                                    // shows a warning and is not added.
                                    int limit = 5;
                                    if (optType == DRAFT_OPT_TYPE.UPLOAD_SINGLE) {
                                        limit = 1;
                                    }
                                    if (selectedDrafts.size() >= limit) {
                                        ToastHelper.show(String.format(
                                                ResourceHelper.getString(R.string.max_upload_drafts_once),
                                                limit), ToastHelper.ToastType.WARNING);
                                        return;
                                    } else if (!new File(drawInfo.getFolderPathNotMakeExist()).exists()) {
                                        CommonDialog.Builder builder = new CommonDialog.Builder(context);
                                        builder.setCancelable(false);
                                        builder.setMessage(R.string.no_draft_cannot_upload);
                                        builder.setConfirmButton(R.string.sure, null);
                                        builder.build().show();
                                        return;
                                    } else if (!new File(drawInfo.getCoverPath(false)).exists()) {
                                        CommonDialog.Builder builder = new CommonDialog.Builder(context);
                                        builder.setCancelable(false);
                                        builder.setMessage(R.string.no_cover_cannot_upload);
                                        builder.setConfirmButton(R.string.sure, null);
                                        builder.build().show();
                                        return;
                                    }
                                }

                                // A canvas width or height of -1 means the size is not known, and
                                // the draft is not allowed into copy, export or upload.
                                if (drawInfo.getExportDraftInfo().getCanvasWidth() == -1 ||
                                        drawInfo.getExportDraftInfo().getCanvasHeight() == -1) {
                                    CommonDialog.Builder builder = new CommonDialog.Builder(context);
                                    builder.setCancelable(false);
                                    builder.setMessage(R.string.missing_info_cant_opt);
                                    builder.setConfirmButton(R.string.sure, null);
                                    builder.build().show();
                                    return;
                                }
                            }
                            selectedDrafts.add(drawInfo);
                        } else {
                            selectedDrafts.remove(drawInfo);
                        }
                        if (listener != null) {
                            listener.onSelectionCountChanged(selectedDrafts.size() + selectedFolders.size());
                        }
                        notifyDataSetChanged();
                    } else {//编辑草稿
                        // Opening needs the draft folder on disk; otherwise a dialog reports that
                        // the paint data is missing.
                        File file = new File(drawInfo.getFolderPathNotMakeExist());
                        if (!file.exists()) {
                            CommonDialog.Builder builder = new CommonDialog.Builder(context);
                            builder.setCancelable(false);
                            builder.setCancelButton(R.string.ok, null);
                            builder.setMessage(ResourceHelper.getString(R.string.paint_data_not_exist));
                            builder.build().show();
                        } else if (drawInfo.getExportDraftInfo().getPaintVer() > 27) {
                            CommonDialog.Builder builder = new CommonDialog.Builder(context);
                            builder.setCancelable(false);
                            builder.setCancelButton(R.string.ok, null);
                            builder.setMessage(R.string.wrong_version);
                            builder.build().show();
                        } else {
                            String hint = null;
                            ExportDraftInfoModel.ExportDraftInfo.Builder bd = drawInfo.getExportDraftInfo();
                            int width = bd.getCanvasWidth();
                            int height = bd.getCanvasHeight();
                            bd.getMaxMem();
                            long finalMem = bd.getFinalMem();
                            bd.getMaxCanvasSize();
                            // The largest allowed canvas side comes from a stored preference and
                            // defaults to Integer.MAX_VALUE, so with no stored value no draft
                            // fails this check.
                            int availMax = PrefsHelper.getInt2(StringDecoder.decode(""),
                                    Integer.MAX_VALUE);
                            // The draft's memory estimate is compared with the budget from
                            // CanvasRateView; a larger estimate blocks opening.
                            long consts = CanvasRateView.getMemoryBudget(context);
                            // Width and height are each checked against the limit, so one
                            // oversized side is enough to refuse the draft.
                            if (width > availMax || height > availMax) {
                                hint = String.format(ResourceHelper.getString(
                                        R.string.tex_too_large_cant_load), width, height, availMax);
                                CommonDialog.Builder builder = new CommonDialog.Builder(context);
                                builder.setCancelable(false);
                                builder.setCancelButton(R.string.ok, null);
                                builder.setMessage(hint);
                                builder.build().show();

                            } else if (finalMem > consts) {
                                CommonDialog.Builder builder = new CommonDialog.Builder(context);
                                builder.setCancelable(false);
                                builder.setCancelButton(R.string.ok, null);
                                builder.setMessage(R.string.cant_import_memory_not_enough);
                                builder.build().show();
                            } else {
                                openDraft(drawInfo);
                            }

                        }
                    }
                } else if (v.getId() == R.id.see_replay) {
                    replayDraft(drawInfo);
                }
            }
        }
    }

    /**
     * Starts PaintActivity in load mode 2 with the draft's activity id and name only when its room
     * id is 0, then records the draft's folder size, folder name and modify time in static fields
     * of LocalDraftFragment; that recording happens even when no activity is started.
     */
    private void openDraft(DrawInfo drawInfo) {
        ExportDraftInfoModel.ExportDraftInfo.Builder godInfo = drawInfo.getExportDraftInfo();
        if (godInfo.getRoomId() == 0) {
            PaintVariables paintVariables = new PaintVariables();
            paintVariables.setLoadMode(2).setActiveId(
                    godInfo.getActiveId()).setActiveName(godInfo.getActiveName()).setFixDraft(false);
            PaintActivity.startPaintActivity(context, drawInfo, paintVariables);
        }
        LocalDraftFragment.previousDraftSize = com.vondear.rxtools.RxFileTool.getFileOrDirSize(drawInfo.getFolderPath());
        LocalDraftFragment.pendingDraftId = drawInfo.getExportDraftInfo().getFolderName();
        LocalDraftFragment.lastDraftModifyTime = drawInfo.getExportDraftInfo().getModifyTime();
    }

    /**
     * Hands the draft to ReplayActivity both as a bundle with its folder name and through a static
     * field, which has to be set before startActivity.
     */
    private void replayDraft(DrawInfo drawInfo) {
        if (drawInfo.getExportDraftInfo().getPaintVer() > 27) {
            CommonDialog.Builder builder = new CommonDialog.Builder(context);
            builder.setCancelable(false);
            builder.setCancelButton(R.string.ok, null);
            builder.setMessage(R.string.wrong_version);
            builder.build().show();
            return;
        }
        Intent intent = new Intent(context, ReplayActivity.class);
        ReplayPaintBundle bundle = new ReplayPaintBundle();
        bundle.setReplayType(ReplayPaintBundle.ReplayType.DRAFT);
        bundle.setFolderName(drawInfo.getExportDraftInfo().getFolderName());
        bundle.setReplayFlag(false);
        // The bundle key is a decoded string constant that the receiving activity reads.
        intent.putExtra(StringDecoder.decode(""), bundle.toBundle());
        ReplayActivity.drawInfo = drawInfo;
        context.startActivity(intent);
    }

    /**
     * Header and draft rows share DraftItemViewHolder, whose constructor binds different views by
     * viewType; folder rows use their own holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.draft_size_tv, parent, false);
            return new DraftItemViewHolder(itemView, viewType);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.draft_foler_item_layout, parent,
                    false);
            return new DraftFolderViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_draft_layout, parent,
                    false);
            return new DraftItemViewHolder(itemView, viewType);
        }
    }

    /**
     * Always returns true so a long press never also fires a click; in selection mode it is
     * consumed without telling the listener.
     */
    @Override
    public boolean onLongClick(View view) {
        int id = view.getId();
        if (id == R.id.draft_cover) {
            if (optType != DRAFT_OPT_TYPE.NONE) {
                return true;
            }
            DrawInfo draft = (DrawInfo) view.getTag(R.id.tagsview);
            if (listener != null) {
                listener.onDraftLongClicked(draft);
            }
        } else if (id == R.id.draft_folder_item_layout) {
            if (optType != DRAFT_OPT_TYPE.NONE) {
                return true;
            }
            DraftFolderModel folder = (DraftFolderModel) view.getTag(R.id.tagsview);
            if (listener != null) {
                listener.onFolderLongClicked(folder);
            }
        }
        return true;
    }

    /**
     * Holder for folder rows; height and listeners are set once at creation, so a later change to
     * columnCount or mode does not reach reused holders.
     */
    class DraftFolderViewHolder extends RecyclerView.ViewHolder {
        TextView folderName, itemCount;
        View layoutForeview;
        View draftItemForeview;
        View leftTimeLayout;
        TextView leftTimeText;

        public DraftFolderViewHolder(@NonNull View itemView) {
            super(itemView);
            folderName = itemView.findViewById(R.id.folder_name);
            itemCount = itemView.findViewById(R.id.item_count);
            layoutForeview = itemView.findViewById(R.id.layout_foreview);
            draftItemForeview = itemView.findViewById(R.id.draft_item_foreview);
            leftTimeLayout = itemView.findViewById(R.id.left_time_fl);
            leftTimeText = itemView.findViewById(R.id.left_item_tv);
            // The division is done in ints before the float factor. Example: 1080 / 2 = 540, and
            // 540 * 0.72124755 gives about 389.
            int height = (int) (AppState.canvasWidth / columnCount * 0.72124755F);
            itemView.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    height));
            itemView.setOnClickListener(DraftAdapter.this);
            // Only local draft folders take long presses; recycle bin folders only get taps.
            if (mode == 1) {
                itemView.setOnLongClickListener(DraftAdapter.this);
            }

        }

    }

    /**
     * One holder class for both the header (viewType 0) and draft rows (viewType 2); fields for
     * the other kind stay null, which is why onBindViewHolder reads only the fields that fit the
     * row type.
     */
    class DraftItemViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView cover;
        TextView createTime;
        View replayButton;
        TextView title;
        View foreviewLayout;
        View foreviewItem;
        View leftTimeLayout;
        TextView leftTime;
        View sizeLayout;
        TextView sizeText;
        ImageView arrow;
        RecyclerView folderPathList;

        public DraftItemViewHolder(View itemView, int viewType) {
            super(itemView);
            rootView = itemView;
            // Only type 2 binds cover, title and replay views; any other type binds the header
            // views.
            if (viewType == 2) {
                cover = items(R.id.draft_cover);
                createTime = items(R.id.draft_create_time);
                replayButton = items(R.id.see_replay);
                title = items(R.id.draft_title);
                foreviewLayout = items(R.id.layout_foreview);
                foreviewItem = items(R.id.draft_item_foreview);
                leftTimeLayout = items(R.id.left_time_fl);
                leftTime = items(R.id.left_item_tv);
                cover.setOnClickListener(DraftAdapter.this);
                if (mode == 1) {//仅本地草稿支持长按
                    cover.setOnLongClickListener(DraftAdapter.this);
                }
                replayButton.setOnClickListener(DraftAdapter.this);
            } else {
                // The size line is the click target; onClick recognises it by its id.
                sizeLayout = itemView.findViewById(R.id.draft_size);
                sizeText = items(R.id.textview);
                arrow = items(R.id.rightarrow);
                folderPathList = items(R.id.draft_folder_paths);
                sizeLayout.setOnClickListener(DraftAdapter.this);
            }
        }

        /**
         * Unchecked generic cast: a wrong target type for an id fails at the assignment with a
         * ClassCastException.
         */
        private <T extends View> T items(int resId) {
            return (T) rootView.findViewById(resId);
        }
    }

    /**
     * Breadcrumb adapter for the header; it reads the outer context and sends clicks to the outer
     * adapter.
     */
    class DraftFolderPathAdapter extends RecyclerView.Adapter<DraftFolderPathViewHolder> {
        private List<DraftFolderModel> folders;

        public DraftFolderPathAdapter(List<DraftFolderModel> folders) {
            this.folders = folders;
        }

        @Override
        public void onBindViewHolder(@NonNull DraftFolderPathViewHolder holder, int position) {
            DraftFolderModel folderPath = folders.get(position);
            // Every entry but the last shows an arrow and the time text colour; the last, the
            // current folder, uses the item text colour and no arrow.
            if (position != getItemCount() - 1) {
                holder.folderArrow.setVisibility(View.VISIBLE);
                holder.folderName.setTextColor(ThemeUtils.resolveAttrFromContext(context,
                        R.attr.time_text_color).data);
            } else {
                holder.folderArrow.setVisibility(View.GONE);
                holder.folderName.setTextColor(ThemeUtils.resolveAttrFromContext(context,
                        R.attr.item_text_color).data);
            }
            holder.folderName.setText(folderPath.getName());
            // The folder is stored on the entry so the outer onClick can open it.
            holder.itemView.setTag(R.id.tagsview, folderPath);
        }

        @NonNull
        @Override
        public DraftFolderPathViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.draft_folder_path_item, parent, false);
            return new DraftFolderPathViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return folders == null ? 0 : folders.size();
        }
    }

    /**
     * Its click listener is the outer adapter, so breadcrumb taps go through DraftAdapter.onClick.
     */
    class DraftFolderPathViewHolder extends RecyclerView.ViewHolder {
        TextView folderName;
        ImageView folderArrow;

        public DraftFolderPathViewHolder(@NonNull View itemView) {
            super(itemView);
            folderName = itemView.findViewById(R.id.folder_name);
            folderArrow = itemView.findViewById(R.id.folder_arrow);
            itemView.setOnClickListener(DraftAdapter.this);
        }

    }

    /**
     * In a staggered grid, the header at position 0 spans all columns and every other row takes
     * one column; the flag is reset on each attach because holders are reused.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) lp;
            int position = holder.getLayoutPosition();
            if (position == 0) {
                params.setFullSpan(true);
            } else {
                params.setFullSpan(false);
            }
        }
    }
}

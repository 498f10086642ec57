/*
 * Shows the logged-in user's local drafts and draft folders for the current storage selection in a
 * staggered grid, with folder navigation kept as a stack whose first entry is a root with an empty
 * id. loadDrafts works on a background thread: a one-time import of draft directories into the
 * database, a one-time purge of old items, then the drafts and folders of the current folder are
 * handed to the adapter on the UI thread and sorted by the saved order. Bottom buttons act on the
 * adapter's selection: export, move, rename, delete, send and upload. Uploads run as keyed tasks
 * in uploadTasks, one draft at a time, through UploadTaskCallback, FileUploadCallback and
 * DraftSubmitCallback.
 */
package net.evretro.pandapaint.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.vondear.rxtools.RxFileTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.Collator;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fans.LoginGuard;
import net.evretro.pandapaint.database.DraftArchive;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.activities.DraftActivity;
import net.evretro.pandapaint.adapters.DraftAdapter;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.OssUploader;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.event.DraftSizeEvent;
import net.evretro.pandapaint.model.DraftFolderModel;
import net.evretro.pandapaint.model.UploadDraftInfo;
import net.evretro.pandapaint.paint.DRAFT_OPT_TYPE;
import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.paint.model.ExportDraftInfoModel;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.theme.fragment.BaseFragment;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.IdGenerator;
import net.evretro.pandapaint.utils.PermissionUtils;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.CompatibalTextInputLayut;
import net.evretro.pandapaint.view.decoration.TwoLineItemSpaceDecoration;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NO_DATA_TYPE;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * desc   : 本地画集页面
 */
public class LocalDraftFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument key under which newInstance stores sourceType and onPreCreateView reads it back.
     */
    private static final String ARG_SOURCE_TYPE = StringDecoder.decode("");

    /**
     * Guards loadDrafts against overlapping loads; cleared only by the stopRefresh runnable on the
     * UI thread. handleBackPress ignores navigation while it is set.
     */
    private boolean isLoading = false;
    /**
     * False while a background load is running; onClick ignores every button until the UI step of
     * a load sets it back.
     */
    private boolean isReady = true;
    /**
     * The first resume is skipped because initData already starts a load.
     */
    private boolean isFirstResume = true;
    /**
     * When true, the next loadDrafts also recomputes the storage size on a separate thread; set
     * again when the storage selection changes.
     */
    private boolean needsReload = true;
    /**
     * Set on a storage change so the next load's UI step rebuilds folderStack down to the root.
     */
    private boolean needsRootReset = false;
    /**
     * The purge of old drafts runs once per fragment instance, on the first load.
     */
    private boolean expiredCleanupDone = false;
    /**
     * Makes the sourceType-driven button mode apply only after the first successful load, not on
     * every refresh.
     */
    private boolean optTypeApplied = false;

    private EmptyRecyclerView draftRecyclerView;
    private NoDataAndErrorDataView noDataView;
    private DraftAdapter draftAdapter;
    private SmartRefreshLayout refreshLayout;
    private View optLayout;
    private View shadowTop;
    private TextView exportDraftButton;
    private TextView moveDraftToButton;
    private TextView renameDraftButton;
    private TextView deleteDraftButton;
    private TextView uploadDraftButton;
    private TextView sendDraftButton;
    private TextView moveDraftSureButton;

    /**
     * Empty string means the root; used as the folder filter for DAO queries, as the parent of new
     * folders and as the move target.
     */
    private String currentFolderId = "";
    /**
     * Path from the root to the current folder. The same list is passed to DraftAdapter, so
     * changes here are followed by notifyDataSetChanged.
     */
    private List<DraftFolderModel> folderStack = new ArrayList<>();

    /**
     * Grid column count; 2 unless initViews can read the screen size level from a live activity.
     */
    private int spanCount = 2;
    /**
     * Drafts plus folders last known in the current folder; checkDraftCountChanged compares it
     * with the database count to decide whether to reload.
     */
    private int draftCount;
    /**
     * 0 when no argument is given. 1, 2 and 3 select the SEND, PICK_SEND and PICK_UPLOAD modes
     * after the first load; 2 and 3 also make the upload button export and return a result, like
     * send.
     */
    private int sourceType = 0;

    /**
     * Set in onAttach; package-visible because the upload callbacks use it for UI thread posts and
     * the loading dialog.
     */
    BaseActivity activity;

    /**
     * Set together with draftDirPath and newDraftName by showExportDialog; exportSelected reuses
     * all three, so they stay null until that dialog has run.
     */
    private String draftExportPath;
    private String draftDirPath;
    private String newDraftName;

    /**
     * Snapshot of the selection taken when move mode starts; the move confirm button consumes it
     * and sets both lists back to null.
     */
    private List<DrawInfo> selectedDrafts;
    private List<DraftFolderModel> selectedFolders;

    private OssUploader uploader;
    /**
     * Storage label recorded in onPause and compared in onResume to detect a storage switch.
     */
    private String lastStorageId;

    /**
     * Draft checked on the next resume for changes; onResume clears it and lastDraftModifyTime
     * afterwards, so each value is used for at most one resume.
     */
    public static String pendingDraftId;
    public static long lastDraftModifyTime;
    /**
     * Earlier size of the pending draft, subtracted from its current size to correct the storage
     * total.
     */
    public static long previousDraftSize;

    /**
     * Upload batches keyed by a random UUID. An entry is removed when its batch finishes, fails or
     * is cancelled, and callbacks that look up a missing key stop.
     */
    private HashMap<String, UploadDraftInfo> uploadTasks = new HashMap<>();
    /**
     * Runs the one-second delayed upload steps; its pending posts are cleared in onDestroy.
     */
    private Handler handler = new Handler();

    /**
     * Each call creates its own FileUploadCallback sharing the task's UploadDraftInfo; if the task
     * has already been removed no upload starts.
     */
    final void uploadFile(String filePath, String objectName, String taskId, String tempDir, String coverDir, boolean isCover) {
        UploadDraftInfo info = uploadTasks.get(taskId);
        if (null != info)
            uploader.uploadFile(filePath, objectName, new FileUploadCallback(this, info, taskId, tempDir, coverDir, isCover));
    }

    /**
     * Builds the dialog text from the 1-based draft index and a megabyte total. Example: total
     * 3,145,728 B and 1,048,576 + 524,288 B uploaded give "3" and "1.5"; at most two decimals are
     * shown. The cover and draft byte counts are added, since each listener updates only its own
     * field.
     */
    final void updateUploadProgress(UploadDraftInfo info) {
        String hintTitle = String.format(ResourceHelper.getString(R.string.uploading_draft_index),
                info.getmUploadIndex() + 1);
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(2);
        double total = (double) info.getTotalLength();//B
        double uploadingSize = (double) (info.getUploadCoverLength() + info.getUploadDraftLength());
        String hintSize = String.format(ResourceHelper.getString(R.string.uploading_draft_size),
                format.format(total / 1024.0 / 1024.0),
                format.format(uploadingSize / 1024.0 / 1024.0));
        this.activity.changeBaseLoadingDialogMessage(hintTitle + hintSize);
    }

    /**
     * Either argument may be null; the cover upload passes null for both so it deletes nothing.
     */
    final void deleteTempFiles(String tempDir, String coverDir) {
        if (tempDir != null) RxFileTool.deleteDir(tempDir);
        if (coverDir != null) RxFileTool.deleteDir(coverDir);
    }

    public static LocalDraftFragment newInstance(int sourceType) {
        LocalDraftFragment fragment = new LocalDraftFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SOURCE_TYPE, sourceType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Removes the drafts stored in the folder found by its recycle id: their directories first
     * (only drafts with a folder name), then their database rows. Only folders whose parent is
     * that id are loaded and passed to cleanUpFolders.
     */
    private void deleteFolder(DraftFolderModel folder) {
        String folderId = folder.getRecycleId();
        List<DrawInfo> infos = PaintLocalDao.getInstance().loadDrawInfosByFolder(folderId);
        if (null != infos) {
            for (DrawInfo i : infos) {
                if (!TextUtils.isEmpty(i.getFolderName())) {
                    FileHelper.deleteDir(i.getFolderPath());
                }
            }
            PaintLocalDao.getInstance().deleteDrawInfos(infos);
        }

        List<DraftFolderModel> folders = PaintLocalDao.getInstance().loadDraftFoldersByParent(folderId);
        PaintLocalDao.getInstance().cleanUpFolders(folders);
    }

    /**
     * The cutoff is now minus 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which still fits in an
     * int. The drafts and folders the DAO returns for this user, storage and cutoff are deleted;
     * each folder goes through deleteFolder so its contents are removed as well.
     */
    private void deleteExpiredDrafts() {
        long threshold = System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000);
        int currentUserId = AppState.loginUser.getId();
        String storageId = AppState.currentSelection.label;
        List<DrawInfo> infos = PaintLocalDao.getInstance().loadDrawInfosByUser(currentUserId, storageId, threshold);
        List<DraftFolderModel> folders = PaintLocalDao.getInstance().loadDraftFoldersByUser(currentUserId, storageId, threshold);

        for (DrawInfo i : infos) {
            if (!TextUtils.isEmpty(i.getFolderName())) {
                FileHelper.deleteDir(i.getFolderPath());
            }
        }
        PaintLocalDao.getInstance().deleteDrawInfos(infos);

        for (DraftFolderModel f : folders) {
            deleteFolder(f);
        }
    }

    /**
     * Selecting the current folder again does nothing, which also keeps the stack free of
     * duplicate entries.
     */
    private void navigateToFolder(DraftFolderModel folder, boolean isEnter) {
        if (currentFolderId.equals(folder.getId())) {
            return;
        }

        currentFolderId = folder.getId();
        // Entering pushes the folder. Going back truncates the stack after the target. Example:
        // stack [root, A, B, C] and target A give index 1, so entries are removed until [root, A]
        // is left. A target that is not in the stack leaves the stack as it is.
        if (isEnter) {
            folderStack.add(folder);
        } else {
            String targetId = folder.getId();
            if (targetId != null) {
                int targetIndex = -1;
                for (int i = 0; i < folderStack.size(); i++) {
                    if (targetId.equals(folderStack.get(i).getId())) {
                        targetIndex = i;
                        break;
                    }
                }
                if (targetIndex != -1) {
                    while (folderStack.size() > targetIndex + 1) {
                        folderStack.remove(folderStack.size() - 1);
                    }
                }
            }
        }
        draftAdapter.notifyDataSetChanged();
        loadDrafts(false, currentFolderId);
    }

    /**
     * Mode 1 exports to the drafts directory with toasts; mode 2 packages drafts to return to the
     * calling screen; mode 3 is one upload step and shows no dialog of its own, since the upload
     * dialog is already open. The callback's onSuccess runs in onResult after any toast, and
     * onComplete runs after the dialog is dismissed.
     */
    private void exportDraft(String targetDir, final String tempDir, final String fileName, final List<DrawInfo> drawInfos, final int mode, final ExportCallback callback) {
        if (mode != 3) {
            this.activity.showBaseLoadingDialog(
                    false,
                    false,
                    ResourceHelper.getString(mode == 1 ? R.string.exporting_draft : R.string.generating_draft)
            );
        }

        DraftArchive.exportDrafts(targetDir, tempDir, fileName, drawInfos, new DraftArchive.DraftCallback() {
            @Override
            public void onResult(List<DrawInfo> processedInfos, List<String> archivedPaths, int totalCount, String errorMessage) {
                if (mode == 1) {
                    if (TextUtils.isEmpty(errorMessage)) {
                        ToastHelper.showToast(ResourceHelper.getString(R.string.export_draft_success), ToastHelper.ToastType.SUCCESS);
                    } else {
                        ToastHelper.showToast(ResourceHelper.getString(R.string.export_draft_fail) + errorMessage, ToastHelper.ToastType.ERROR);
                    }
                }

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onComplete() {
                if (mode != 3) {
                    LocalDraftFragment.this.activity.dismissBaseLoadingDialog();
                }

                if (callback != null) {
                    callback.onComplete();
                }

                // Mode 2, and mode 3 when sourceType is 3, return the archive path and per-draft
                // data to the calling activity and close it.
                if (mode == 2 || (mode == 3 && sourceType == 3)) {
                    Intent exportIntent = new Intent();
                    exportIntent.putExtra(StringDecoder.decode(""), targetDir + File.separator + fileName);
                    ArrayList<String> exportTitles = new ArrayList<>();
                    ArrayList<String> exportFolderNames = new ArrayList<>();
                    // Titles, folder names and sizes are parallel: entry n of each belongs to the
                    // nth exported draft.
                    long[] exportSizes = new long[drawInfos.size()];
                    int currentCount = 1;
                    for (DrawInfo currentInfo : drawInfos) {
                        exportFolderNames.add(currentInfo.getFolderName());
                        String draftTitle = currentInfo.getExportDraftInfo().getTitle();
                        if (TextUtils.isEmpty(draftTitle)) {
                            // A draft without a title gets a fixed prefix followed by its 1-based
                            // position, e.g. the third untitled draft ends with 3.
                            draftTitle = StringDecoder.decode("") + currentCount;
                        }
                        exportTitles.add(draftTitle);
                        exportSizes[currentCount - 1] = currentInfo.getExportDraftInfo().getFinalMem();
                        currentCount++;
                    }
                    exportIntent.putStringArrayListExtra(StringDecoder.decode(""), exportTitles);
                    exportIntent.putStringArrayListExtra(StringDecoder.decode(""), exportFolderNames);
                    exportIntent.putExtra(StringDecoder.decode(""), exportSizes);
                    LocalDraftFragment.this.activity.setResult(Activity.RESULT_OK, exportIntent);
                    LocalDraftFragment.this.activity.finish();
                }
            }
        });
    }

    /**
     * Nothing is shown when the drafts directory cannot be resolved. The chosen name, trimmed and
     * with a fixed suffix added, must not match any entry already in that directory.
     */
    private void showExportDialog(final List<DrawInfo> toExport) {
        draftDirPath = FileHelper.getDraftDir();
        draftExportPath = FileHelper.getDraftExportDir();
        if (null != draftDirPath) {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.view_edit_nick, null);
            CompatibalTextInputLayut tilName = (CompatibalTextInputLayut) contentView.findViewById(R.id.layout_text);
            tilName.setHint(ResourceHelper.getString(R.string.draft_name));
            final EditText txtName = tilName.getEditText();
            txtName.setInputType(EditorInfo.TYPE_CLASS_TEXT);
            txtName.setSingleLine(true);
            ViewGroup.LayoutParams nameParam = txtName.getLayoutParams();
            nameParam.height = DensityUtil.dp2px(60.0F);

            final TextView txtPath = (TextView) contentView.findViewById(R.id.exportPathTv);
            txtPath.setVisibility(View.VISIBLE);
            txtPath.setText(String.format(ResourceHelper.getString(R.string.draft_export_path), FileHelper.getDraftExportDir()));

            CommonDialog.Builder builder = new CommonDialog.Builder(activity);
            builder.setTitle(R.string.export_draft_to_strori);
            builder.setCustomView(contentView);
            builder.setConfirmButton(R.string.sure, null);
            builder.setCancelButton(R.string.cancel, null);
            final CommonDialog dlg = builder.build();
            dlg.show();

            // The click listener is set on the button itself after show(); the dialog is dismissed
            // only once the name is non-empty and unused, so a bad name leaves it open for
            // correction.
            dlg.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String txt = txtName.getText().toString().trim();
                    if (TextUtils.isEmpty(txt)) {
                        ToastHelper.showToast(ResourceHelper.getString(R.string.draft_name_cant_empty), ToastHelper.ToastType.ERROR);
                        return;
                    }
                    newDraftName = txt + StringDecoder.decode("");

                    File fileDraftDir = new File(draftDirPath);
                    if (fileDraftDir.exists() && fileDraftDir.isDirectory()) {
                        File[] files = fileDraftDir.listFiles();
                        if (null != files) {
                            for (File f : files) {
                                if (newDraftName.equals(f.getName())) {
                                    ToastHelper.showToast(ResourceHelper.getString(R.string.draft_exist_change_name), ToastHelper.ToastType.ERROR);
                                    return;
                                }
                            }
                        }
                    }
                    dlg.dismiss();

                    // The export runs only once storage permission is granted; on denial the
                    // rationale request is shown and nothing is exported.
                    PermissionUtils.requestPermissionGroup1(activity, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            exportDraft(draftDirPath, draftExportPath, newDraftName, toExport, 1, null);
                        }

                        @Override
                        public void onDenied(String[] perms) {
                            EasyPermissions.requestPermissions(activity, ResourceHelper.getString(R.string.export_draft_perm_rational),
                                    1, perms);
                        }

                    });

                    // Selection mode ends right after the permission request, before the export
                    // itself finishes.
                    exitSelectionMode();
                }
            });
        }
    }

    public String getCurrentFolderId() {
        return currentFolderId;
    }

    /**
     * Starts from a state with every button hidden and the buttons styled for zero selected items,
     * then shows the set for this mode. FULL shows export, move, rename and delete; DELETE, SEND
     * and MOVE show their single button; UPLOAD and both PICK modes show upload. UPLOAD and MOVE
     * also hide the activity's header action. Any other mode leaves the bar visible with no
     * buttons.
     */
    public void setOptType(DRAFT_OPT_TYPE optType) {
        setOptLayoutVisible(true);
        exportDraftButton.setVisibility(View.GONE);
        moveDraftToButton.setVisibility(View.GONE);
        renameDraftButton.setVisibility(View.GONE);
        deleteDraftButton.setVisibility(View.GONE);
        uploadDraftButton.setVisibility(View.GONE);
        sendDraftButton.setVisibility(View.GONE);
        moveDraftSureButton.setVisibility(View.GONE);
        updateActionButtons(0);

        DraftActivity activity = (DraftActivity) this.getActivity();
        if (optType == DRAFT_OPT_TYPE.FULL) {
            exportDraftButton.setVisibility(View.VISIBLE);
            moveDraftToButton.setVisibility(View.VISIBLE);
            renameDraftButton.setVisibility(View.VISIBLE);
            deleteDraftButton.setVisibility(View.VISIBLE);
        } else if (optType == DRAFT_OPT_TYPE.DELETE) {
            deleteDraftButton.setVisibility(View.VISIBLE);
        } else if (optType == DRAFT_OPT_TYPE.SEND) {
            sendDraftButton.setVisibility(View.VISIBLE);
        } else if (optType == DRAFT_OPT_TYPE.UPLOAD || optType == DRAFT_OPT_TYPE.PICK_SEND || optType == DRAFT_OPT_TYPE.PICK_UPLOAD) {
            uploadDraftButton.setVisibility(View.VISIBLE);
            if (optType == DRAFT_OPT_TYPE.UPLOAD && activity != null) {
                activity.headerActionView.setVisibility(View.GONE);
            }
        } else if (optType == DRAFT_OPT_TYPE.MOVE) {
            if (activity != null) {
                activity.headerActionView.setVisibility(View.GONE);
            }
            moveDraftSureButton.setVisibility(View.VISIBLE);
        }

        // Changing mode clears the adapter's selection, so callers that still need it must copy it
        // first, as the move button does.
        if (draftAdapter != null) {
            draftAdapter.setOptType(optType);
            draftAdapter.clearSelection(false);
            draftAdapter.notifyDataSetChanged();
        }

    }

    public void showCreateFolderDialog() {
        DraftActivity activity = (DraftActivity) getActivity();
        if (activity == null) return;

        CommonDialog.Builder builder = new CommonDialog.Builder(activity);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.create_draft_folder_layout, null);
        final EditText nameInput = (EditText) contentView.findViewById(R.id.folder_name_et);

        builder.setCustomView(contentView);

        // An empty name is ignored and the dialog stays as the library leaves it. The name is not
        // trimmed, so text made only of spaces is accepted. The new folder goes into the current
        // folder, with creation and modification times set to the same instant.
        builder.setConfirmButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(nameInput.getText().toString())) {
                    final DraftFolderModel folderModel = new DraftFolderModel();
                    folderModel.setId(IdGenerator.generate());
                    folderModel.setParentId(currentFolderId);
                    folderModel.setName(nameInput.getText().toString());
                    long time = System.currentTimeMillis();
                    folderModel.setCreateTime(time);
                    folderModel.setModifyTime(time);
                    folderModel.setUserId(AppState.loginUser.getId());
                    folderModel.setStorageId(AppState.currentSelection.label);
                    boolean success = PaintLocalDao.getInstance().saveDraftFolder(folderModel);
                    // The folder reaches the grid only after the database save succeeds.
                    if (success) {
                        onFolderCreated(folderModel);
                    }
                }
            }
        });
        builder.setDefaultMargins(false);
        builder.setCancelButton(R.string.cancel, null);
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(false);
        CommonDialog createFolderDialog = builder.build();
        createFolderDialog.show();
    }

    /**
     * Sorts newest first: 200 vs 100 returns -1, so the item with time 200 comes first.
     */
    private int compareTime(long timeA, long timeB) {
        if (timeA < timeB)
            return 1;
        else if (timeA > timeB)
            return -1;
        else
            return 0;
    }

    /**
     * Compares two names character by character up to the shorter length, using the collator for
     * characters that are not part of a number. While both names have digits at the same position,
     * the digits are collected into runs. A run that continues in only one name sorts that name
     * later; runs that end together are compared numerically. Example: "a1b" vs "a2b" gives 1 − 2
     * = −1. Example: "a10" vs "a9" ends the loop with both runs open, so the longer name, "a10",
     * comes last.
     */
    private int compareNatural(String s1, String s2, Comparator<Object> C) {
        int l1 = s1.length();
        int l2 = s2.length();
        int l = (l1 - l2 <= 0) ? l1 : l2;
        StringBuilder s1P = new StringBuilder();
        StringBuilder s2P = new StringBuilder();
        for (int i = 0; i < l; i++) {
            String s1C = s1.substring(i, i + 1);
            String s2C = s2.substring(i, i + 1);
            if (isDigitStart(s1C) && isDigitStart(s2C)) {
                s1P.append(s1C);
                s2P.append(s2C);
                continue;
            }
            if (s1P.length() != 0 && s2P.length() != 0) {
                if (isDigitStart(s1C) || isDigitStart(s2C)) {
                    if (isDigitStart(s1C)) return 1;
                    if (isDigitStart(s2C)) return -1;
                } else
                    return Integer.valueOf(s1P.toString()) - Integer.valueOf(s2P.toString());
            }
            int compareChar = C.compare(s1C, s2C);
            if (compareChar != 0)
                return compareChar;
        }
        // Equal-length names ending in digit runs, e.g. "a5" vs "a3", are compared by number: 5 −
        // 3 = 2.
        if (l1 == l2) {
            if (s1P.length() != 0 && s2P.length() != 0) {
                return Integer.valueOf(s1P.toString()) - Integer.valueOf(s2P.toString());
            }
        }
        return Integer.compare(l1, l2);
    }

    /**
     * Called only with one-character substrings, so it checks that single character.
     */
    private boolean isDigitStart(String msg) {
        return Character.isDigit(msg.charAt(0));
    }

    /**
     * Sorts the lists returned by the adapter in place, then redraws. TIME orders by modification
     * time, newest first; NAME leaves the order unchanged; any other type uses natural name order
     * with a Chinese-locale collator. Exceptions thrown inside a comparator count as equal, and
     * any other exception aborts the sort silently.
     */
    public void sortDrafts(DraftActivity.DRAFT_SORT_TYPE sortType, final boolean reOrderFolder, final boolean reOrderDraft) {
        if (!reOrderFolder && !reOrderDraft) return;
        try {
            if (draftAdapter != null) {
                List<DrawInfo> drafts = draftAdapter.getDrafts();
                List<DraftFolderModel> folders = draftAdapter.getFolders();
                if (sortType == DraftActivity.DRAFT_SORT_TYPE.TIME) {
                    if (reOrderDraft && drafts != null && !drafts.isEmpty())
                        Collections.sort(drafts, new Comparator<DrawInfo>() {
                            @Override
                            public int compare(DrawInfo o1, DrawInfo o2) {
                                try {
                                    long time1 = o1.getExportDraftInfo().getModifyTime();
                                    long time2 = o2.getExportDraftInfo().getModifyTime();
                                    return compareTime(time1, time2);
                                } catch (Exception ex) {
                                    return 0;
                                }
                            }
                        });
                    if (reOrderFolder && folders != null && !folders.isEmpty())
                        Collections.sort(folders, new Comparator<DraftFolderModel>() {
                            @Override
                            public int compare(DraftFolderModel o1, DraftFolderModel o2) {
                                try {
                                    long time1 = o1.getModifyTime();
                                    long time2 = o2.getModifyTime();
                                    return compareTime(time1, time2);
                                } catch (Exception ex) {
                                    return 0;
                                }
                            }
                        });
                } else if (sortType == DraftActivity.DRAFT_SORT_TYPE.NAME) {
                    // do nothing
                } else {
                    final Collator C = Collator.getInstance(Locale.CHINA);
                    if (reOrderDraft && drafts != null && !drafts.isEmpty())
                        Collections.sort(drafts, new Comparator<DrawInfo>() {
                            @Override
                            public int compare(DrawInfo o1, DrawInfo o2) {
                                try {
                                    String s1 = o1.getExportDraftInfo().getTitle();
                                    String s2 = o2.getExportDraftInfo().getTitle();
                                    return compareNatural(s1, s2, C);
                                } catch (Exception ex) {
                                    return 0;
                                }
                            }
                        });
                    if (reOrderFolder && folders != null && !folders.isEmpty())
                        Collections.sort(folders, new Comparator<DraftFolderModel>() {
                            @Override
                            public int compare(DraftFolderModel o1, DraftFolderModel o2) {
                                try {
                                    String s1 = o1.getName();
                                    String s2 = o2.getName();
                                    return compareNatural(s1, s2, C);
                                } catch (Exception ex) {
                                    return 0;
                                }
                            }
                        });
                }
                draftAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Rename is enabled only for exactly one selected item; the other actions need at least one.
     * Disabled buttons take the theme's time text colour and enabled ones the item text colour.
     * Upload and send labels show the count between a fixed prefix and suffix when it is above
     * zero, and the plain label otherwise.
     */
    private void updateActionButtons(int selectCount) {
        boolean selectOne = selectCount == 1;
        int attr = selectOne ? R.attr.item_text_color : R.attr.time_text_color;
        int color = ThemeUtils.resolveAttrFromContext(activity, attr).data;
        renameDraftButton.setTextColor(color);
        renameDraftButton.setEnabled(selectOne);

        boolean hasSelection = selectCount > 0;
        int curCol = ThemeUtils.resolveAttrFromContext(activity, !hasSelection ? R.attr.time_text_color : R.attr.item_text_color).data;

        exportDraftButton.setTextColor(curCol);
        moveDraftToButton.setTextColor(curCol);
        deleteDraftButton.setTextColor(curCol);
        uploadDraftButton.setTextColor(curCol);
        sendDraftButton.setTextColor(curCol);

        exportDraftButton.setEnabled(hasSelection);
        moveDraftToButton.setEnabled(hasSelection);
        deleteDraftButton.setEnabled(hasSelection);
        uploadDraftButton.setEnabled(hasSelection);
        sendDraftButton.setEnabled(hasSelection);

        String selectCountText = selectCount > 0 ? StringDecoder.decode("") + selectCount + StringDecoder.decode("") : "";
        uploadDraftButton.setText(ResourceHelper.getString(R.string.upload) + selectCountText);
        sendDraftButton.setText(ResourceHelper.getString(R.string.send) + selectCountText);
    }

    public void setSelectAll(boolean selAll) {
        if (null != draftAdapter) {
            if (selAll) {
                draftAdapter.clearSelection(true);
            } else {
                draftAdapter.selectAll();
            }
            draftAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds the folder without reloading, raises draftCount so the next checkDraftCountChanged
     * agrees with the database, and re-applies the saved sort so the folder lands in its sorted
     * place.
     */
    public void onFolderCreated(DraftFolderModel folder) {
        if (this.draftAdapter == null || folder == null) return;
        List<DraftFolderModel> folders = new ArrayList<>();
        folders.add(folder);
        this.draftAdapter.addFolders(folders);
        this.draftCount++;
        applySavedSort();
        this.draftAdapter.notifyDataSetChanged();
    }

    /**
     * Without an adapter the fragment falls back to a full load starting from the root.
     */
    public void onDraftsImported(List<DrawInfo> drafts) {
        if (this.draftAdapter != null) {
            this.draftAdapter.addDrafts(drafts);
        } else {
            initData();
        }
    }

    /**
     * Only a draft the adapter can find and replace is refreshed; the item is redrawn at index +
     * 1, and position 0 is redrawn as well.
     */
    public void refreshDraftItem(DrawInfo drawInfo) {
        if (this.draftAdapter != null) {
            int index = draftAdapter.replaceDraft(drawInfo);
            if (index != -1) {
                draftAdapter.notifyItemChanged(0);
                draftAdapter.notifyItemChanged(index + 1);
            }
        }
    }

    /**
     * The root entry's empty id matches the empty currentFolderId, so navigating back to it and
     * the DAO's root queries use the same key.
     */
    private void resetFolderStack() {
        folderStack.clear();
        DraftFolderModel rootFolder = new DraftFolderModel();
        rootFolder.setId("");
        rootFolder.setStorageId(AppState.currentSelection.label);
        rootFolder.setParentId("");
        rootFolder.setUserId(AppState.loginUser.getId());
        rootFolder.setName(ResourceHelper.getString(R.string.activity_draft));
        folderStack.add(rootFolder);
    }

    /**
     * Compares the database count for the current folder with draftCount. On a mismatch it starts
     * a pull-to-refresh, whose listener reloads the list, and stores the new count at once.
     */
    public boolean checkDraftCountChanged() {
        int currentCount = PaintLocalDao.getInstance().countItems(AppState.loginUser.getId(), false, false, AppState.currentSelection.label, currentFolderId);
        if (currentCount != draftCount) {
            refreshLayout.autoRefresh();
            draftCount = currentCount;
            return true;
        }
        return false;
    }

    /**
     * Returns true when the back press was used: inside a subfolder it goes up one level (the
     * press is still used while loading, but nothing happens), and in FULL selection mode it
     * leaves that mode.
     */
    public boolean handleBackPress() {
        if (folderStack.size() > 1) {
            if (!isLoading) {
                navigateToFolder(folderStack.get(folderStack.size() - 2), false);
            }
            return true;
        }

        if (draftAdapter != null && draftAdapter.getOptType() == DRAFT_OPT_TYPE.FULL) {
            exitSelectionMode();
            return true;
        }

        return false;
    }

    private void initUploader() {
        uploader = new OssUploader();
    }

    /**
     * Cancelling the loading dialog marks the task cancelled, so callbacks still in flight stop,
     * and removes it, so delayed steps find no entry. A task without a draft list is never
     * started.
     */
    private void startUpload(final String taskId) {
        final UploadDraftInfo uploadItem = uploadTasks.get(taskId);
        if (null == uploadItem) return;
        if (uploadItem.getmUploadDrafts() == null) return;
        this.activity.showBaseLoadingDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                uploadItem.setCancelUpload(true);
                uploadTasks.remove(taskId);
                ToastHelper.showToast(R.string.cancelled, ToastHelper.ToastType.WARNING);
            }
        });
        uploadItem.setmUploadIndex(0);
        uploadItem.setUploadingDraft(true);
        uploadItem.setCancelUpload(false);
        uploadNextDraft(taskId);
    }

    /**
     * Finishing is detected here: once the index passes the last draft the dialog closes and the
     * task is removed. Each draft gets its own random directory under both the export and cover
     * temp roots, and a file name from the send-name template with another random UUID.
     */
    private void uploadNextDraft(final String taskId) {
        UploadDraftInfo uploadItem = uploadTasks.get(taskId);
        if (null == uploadItem) return;
        if (uploadItem.getmUploadIndex() >= uploadItem.getmUploadDrafts().size()) {
            this.activity.dismissBaseLoadingDialog();
            uploadItem.setUploadingDraft(false);
            uploadTasks.remove(taskId);
            return;
        }

        activity.changeBaseLoadingDialogMessage(
                String.format(ResourceHelper.getString(R.string.uploading_draft_index), uploadItem.getmUploadIndex() + 1));
        final DrawInfo currentIn = uploadItem.getmUploadDrafts().get(uploadItem.getmUploadIndex());
        final List<DrawInfo> singleIn = new ArrayList<DrawInfo>();
        singleIn.add(currentIn);

        final String mUuid = UUID.randomUUID().toString();
        final String exportDir = FileHelper.getExportTempDir() + File.separator + mUuid;
        final String tempDir = FileHelper.getCoverTempDir() + File.separator + mUuid;
        final String fileName = String.format(ResourceHelper.getString(R.string.im_send_draft_name), UUID.randomUUID());
        // UploadTaskCallback receives the export directory and file name so it can find the
        // archive, and the cover temp directory so it can delete it afterwards.
        exportDraft(exportDir, tempDir, fileName, singleIn, 3, new UploadTaskCallback(this, uploadItem, singleIn, currentIn, exportDir, fileName, taskId, tempDir));
    }

    /**
     * The failure text stays visible for one second before the dialog closes. Because the task is
     * removed and the next step is never scheduled, the remaining drafts of the batch are not
     * uploaded.
     */
    final void onUploadFailed(String message, final UploadDraftInfo uploadItem, final String taskId) {
        this.activity.changeBaseLoadingDialogMessage(String.format(ResourceHelper.getString(R.string.upload_draft_failed), message));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LocalDraftFragment.this.activity.dismissBaseLoadingDialog();
                uploadItem.setUploadingDraft(false);
                uploadTasks.remove(taskId);
            }
        }, 1000);
    }

    /**
     * The one-second delay keeps the success message readable. The task is looked up again by key
     * because it may have been cancelled or removed during the wait.
     */
    final void scheduleNextUpload(final String taskId) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UploadDraftInfo uploadItem = uploadTasks.get(taskId);
                if (null == uploadItem) return;
                if (!uploadItem.isCancelUpload()) {
                    uploadItem.setmUploadIndex(uploadItem.getmUploadIndex() + 1);
                    uploadNextDraft(taskId);
                }
            }
        }, 1000);
    }

    /**
     * Exports to the paths and name left by the last export dialog.
     */
    public void exportSelected() {
        if (null != draftAdapter) {
            final List<DrawInfo> exportDrafts = draftAdapter.getSelectedDrafts();
            exportDraft(draftDirPath, draftExportPath, newDraftName, exportDrafts, 1, null);
        }
    }

    /**
     * Does nothing when the fragment is not attached to an activity; otherwise hides the selection
     * bar and the button bar, and resets the adapter mode only if it is not already NONE.
     */
    public void exitSelectionMode() {
        DraftActivity activity = (DraftActivity) getActivity();
        if (activity != null) {
            activity.hideSelectionBar();
            setOptLayoutVisible(false);
            if (draftAdapter != null && draftAdapter.getOptType() != DRAFT_OPT_TYPE.NONE) {
                draftAdapter.setOptType(DRAFT_OPT_TYPE.NONE);
                draftAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * All action buttons share this fragment's onClick. Retry from the empty view shows the
     * loading state; pull-to-refresh reloads without it.
     */
    @Override
    protected void setListeners() {
        exportDraftButton.setOnClickListener(this);
        moveDraftToButton.setOnClickListener(this);
        renameDraftButton.setOnClickListener(this);
        deleteDraftButton.setOnClickListener(this);
        uploadDraftButton.setOnClickListener(this);
        sendDraftButton.setOnClickListener(this);
        moveDraftSureButton.setOnClickListener(this);
        noDataView.setRetryHandler(new NoDataAndErrorDataView.RetryHandler() {
            @Override
            public void retry() {
                loadDrafts(true, currentFolderId);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadDrafts(false, currentFolderId);
            }
        });
    }

    @Override
    protected void onThemeChanged(Resources.Theme theme, int themeId) {
    }

    @Override
    protected void onPreCreateView() {
        super.onPreCreateView();
        Bundle args = getArguments();
        if (args != null) {
            sourceType = args.getInt(ARG_SOURCE_TYPE, 0);
        }
        initUploader();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_local_draft, container, false);
    }

    /**
     * Item animations are turned off and the item size is fixed. The column count is read only
     * from a live activity. The adapter receives the shared folderStack.
     */
    @Override
    protected void initViews(View view) {
        draftRecyclerView = (EmptyRecyclerView) view.findViewById(R.id.recylerview);
        draftRecyclerView.setItemAnimator(null);
        draftRecyclerView.setHasFixedSize(true);
        if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
            spanCount = AndroidUtils.getScreenSizeLevel(getActivity());
        }
        draftRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));
        draftRecyclerView.addItemDecoration(new TwoLineItemSpaceDecoration());

        noDataView = (NoDataAndErrorDataView) view.findViewById(R.id.view_no_data);
        draftRecyclerView.setEmptyView(noDataView);
        optLayout = view.findViewById(R.id.opt_layout);
        shadowTop = view.findViewById(R.id.shadow_top);

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setEnableLoadmore(false);

        draftAdapter = new DraftAdapter(activity, null, folderStack, 1, spanCount);
        draftAdapter.setHasStableIds(true);
        draftRecyclerView.setAdapter(draftAdapter);

        draftAdapter.setListener(new DraftAdapter.DraftActionListener() {
            @Override
            public void onSelectionCountChanged(int count) {
                DraftActivity draftActivity = (DraftActivity) getActivity();
                if (draftActivity != null) {
                    // The select-all box is checked once the selection count equals the item count
                    // minus one.
                    draftActivity.setSelectAllChecked(count == draftAdapter.getItemCount() - 1);
                    updateActionButtons(count);
                }
            }

            @Override
            public void onFolderClicked(DraftFolderModel folder, boolean isEnter) {
                navigateToFolder(folder, isEnter);
            }

            @Override
            public void onDataCountChanged(int count) {
            }

            @Override
            public void onFolderRenamed() {
                // Only the CUSTOM order depends on names, so only then are the folders sorted
                // again after a rename; TIME is used when no order has been saved.
                int sortType = PrefsHelper.getInt(StringDecoder.decode(""), DraftActivity.DRAFT_SORT_TYPE.TIME.ordinal());
                if (sortType == DraftActivity.DRAFT_SORT_TYPE.CUSTOM.ordinal())
                    sortDrafts(DraftActivity.DRAFT_SORT_TYPE.CUSTOM, true, false);
                exitSelectionMode();
            }

            @Override
            public void onFolderLongClicked(DraftFolderModel folder) {
                if (folder != null) {
                    DraftActivity activity = (DraftActivity) getActivity();
                    if (activity != null) {
                        activity.showSelectionBar();
                        if (draftAdapter != null) {
                            // A long press starts selection with this item added directly to the
                            // adapter's selected list, so the buttons are set up for a count of
                            // one.
                            draftAdapter.getSelectedFolders().add(folder);
                            draftAdapter.notifyDataSetChanged();
                            updateActionButtons(1);
                        }
                    }
                }
            }

            @Override
            public void onDraftRenamed() {
                int sortType = PrefsHelper.getInt(StringDecoder.decode(""), DraftActivity.DRAFT_SORT_TYPE.TIME.ordinal());
                if (sortType == DraftActivity.DRAFT_SORT_TYPE.CUSTOM.ordinal())
                    sortDrafts(DraftActivity.DRAFT_SORT_TYPE.CUSTOM, false, true);
                exitSelectionMode();
            }

            @Override
            public void onDraftLongClicked(DrawInfo currItemInfo) {
                if (currItemInfo != null) {
                    DraftActivity activity = (DraftActivity) getActivity();
                    if (activity != null) {
                        activity.showSelectionBar();
                        if (draftAdapter != null) {
                            draftAdapter.getSelectedDrafts().add(currItemInfo);
                            draftAdapter.notifyDataSetChanged();
                            updateActionButtons(1);
                        }
                    }
                }
            }
        });

        // Hidden until a load asks it to show loading, empty or error states.
        noDataView.setVisibility(View.GONE);

        exportDraftButton = (TextView) view.findViewById(R.id.export_draft);
        moveDraftToButton = (TextView) view.findViewById(R.id.move_draft_to);
        renameDraftButton = (TextView) view.findViewById(R.id.rename_draft);
        deleteDraftButton = (TextView) view.findViewById(R.id.delete_draft);
        uploadDraftButton = (TextView) view.findViewById(R.id.upload_draft);
        sendDraftButton = (TextView) view.findViewById(R.id.send_draft);
        moveDraftSureButton = (TextView) view.findViewById(R.id.move_draft_sure);
    }

    /**
     * autoRefresh makes the refresh layout call its listener, which runs loadDrafts for the root.
     */
    @Override
    protected void initData() {
        resetFolderStack();
        refreshLayout.autoRefresh();
    }

    /**
     * For each entry of the directory, reads an info file inside it as a protobuf message and
     * saves it to the database with the current storage id and the root as its parent. Entries
     * without the file are skipped; a file that cannot be read or parsed is skipped silently; the
     * stream is closed in finally.
     */
    private void scanDraftDir(final File dirFile) {
        if (!dirFile.isDirectory())
            return;
        for (File draft : dirFile.listFiles()) {
            File expInfoFile = new File(draft.getPath() + File.separator + StringDecoder.decode(""));
            if (expInfoFile.exists()) {
                FileInputStream is = null;
                try {
                    is = new FileInputStream(expInfoFile);
                    ExportDraftInfoModel.ExportDraftInfo info = ExportDraftInfoModel.ExportDraftInfo.parseFrom(is);
                    if (info != null) {
                        ExportDraftInfoModel.ExportDraftInfo.Builder newInfo = info.toBuilder().setStorageId(AppState.currentSelection.label);
                        newInfo.setParentFolderId("");
                        PaintLocalDao.getInstance().saveExportDraftInfo(newInfo);
                    }
                } catch (Exception ex) {
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }
    }

    /**
     * A call made while a load is running is dropped. Drafts and folders for folderId are read off
     * the UI thread and handed to the adapter on it.
     */
    public void loadDrafts(boolean showLoading, String folderId) {
        if (isLoading)
            return;
        isLoading = true;

        if (showLoading) {
            noDataView.showType(NO_DATA_TYPE.LOADING);
        } else {
            noDataView.showType(NO_DATA_TYPE.HIDDEN);
        }

        // Shared by the success and error paths so both clear isLoading and stop the refresh
        // animation.
        final Runnable stopRefresh = new Runnable() {
            @Override
            public void run() {
                isLoading = false;
                refreshLayout.finishRefresh();
            }
        };

        if (needsReload) {
            needsReload = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Size computation runs on its own thread; the DraftSizeEvent then redraws the
                    // grid through onCalDraftSize.
                    AppState.currentSelection.computeSize();
                    EventBus.getDefault().post(new DraftSizeEvent());
                }
            }).start();
        }

        isReady = false;
        new Thread(() -> {
            try {
                // The directory import runs once per user and storage, controlled by a preference
                // flag. User id −1 scans every subdirectory of the storage's draft root; any other
                // user scans only that user's directory. The flag is set after the scan even when
                // single files failed to parse.
                if (!PrefsHelper.isKeyOptionSet(AppState.loginUser.getId(), AppState.currentSelection.label)) {
                    if (AppState.loginUser.getId() == -1) {
                        File file = new File(FileHelper.getDraftRootDir(true, AppState.currentSelection.label));
                        File[] ids = file.listFiles();
                        if (null != ids && ids.length > 0) {
                            for (File idFile : ids) {
                                scanDraftDir(idFile);
                            }
                        }
                    } else {
                        File idFile = new File(FileHelper.getUserDraftDir(true, AppState.currentSelection.label, AppState.loginUser.getId()));
                        scanDraftDir(idFile);
                    }
                    PrefsHelper.setKeyOption(true, AppState.loginUser.getId(), AppState.currentSelection.label);
                }

                // Marked done before running, so a later load does not run the purge a second
                // time.
                if (!expiredCleanupDone) {
                    expiredCleanupDone = true;
                    deleteExpiredDrafts();
                }

                List<DrawInfo> infos = PaintLocalDao.getInstance().loadDrawInfos(AppState.loginUser.getId(), false, false, AppState.currentSelection.label, folderId);
                List<DraftFolderModel> folders = PaintLocalDao.getInstance().loadDraftFolders(AppState.loginUser.getId(), false, AppState.currentSelection.label, folderId);

                activity.runOnUiThread(() -> {
                    isReady = true;
                    // Order matters: data first, then the saved sort on the new lists, then the
                    // stack reset after a storage switch, then one redraw covering all of it.
                    draftAdapter.updateData(infos, folders, false);
                    applySavedSort();
                    if (needsRootReset) {
                        needsRootReset = false;
                        resetFolderStack();
                    }
                    draftAdapter.notifyDataSetChanged();
                    stopRefresh.run();
                    // Null lists count as zero items.
                    draftCount = (infos == null ? 0 : infos.size()) + (folders == null ? 0 : folders.size());
                    draftRecyclerView.scrollToPosition(0);
                    if (!optTypeApplied) {
                        optTypeApplied = true;
                        if (sourceType == 1) {
                            setOptType(DRAFT_OPT_TYPE.SEND);
                        } else if (sourceType == 2) {
                            setOptType(DRAFT_OPT_TYPE.PICK_SEND);
                        } else if (sourceType == 3) {
                            setOptType(DRAFT_OPT_TYPE.PICK_UPLOAD);
                        }
                    }
                });
            } catch (Exception ex) {
                ToastHelper.showToast(ResourceHelper.getString(R.string.load_fail), ToastHelper.ToastType.WARNING);
                activity.runOnUiThread(stopRefresh);
            }
        }).start();
    }

    /**
     * The saved sort is stored as an enum ordinal; a value outside the enum's range falls back to
     * TIME.
     */
    private void applySavedSort() {
        int sortType = PrefsHelper.getInt(StringDecoder.decode(""), DraftActivity.DRAFT_SORT_TYPE.TIME.ordinal());
        if (sortType >= 0 && sortType < DraftActivity.DRAFT_SORT_TYPE.values().length) {
            sortDrafts(DraftActivity.DRAFT_SORT_TYPE.values()[sortType], true, true);
        } else {
            sortDrafts(DraftActivity.DRAFT_SORT_TYPE.TIME, true, true);
        }
    }

    /**
     * Safe to call before the views exist; the shadow follows the bar's visibility.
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
        activity = (BaseActivity) this.getActivity();
    }

    /**
     * Receives the event posted after the size computation in loadDrafts, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalDraftSize(DraftSizeEvent msg) {
        if (draftAdapter != null) {
            draftAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Ignored while a load is in progress, so actions never run on lists that are about to be
        // replaced.
        if (!isReady) return;
        if (null == draftAdapter) return;
        if (v.getId() == R.id.move_draft_sure) {
            // A selected folder that appears anywhere on the current path cannot be moved.
            // Example: path [root, A, B] and selection A: A is in the stack, so it is skipped,
            // which stops a folder from being moved into itself or into its own subfolder. Every
            // selected draft is moved.
            List<DraftFolderModel> validFolders = new ArrayList<>();
            if (selectedFolders != null) {
                for (DraftFolderModel f : selectedFolders) {
                    String fid = f.getId();
                    if (fid != null) {
                        // a folder cannot be moved into itself or one of its subfolders on the current path
                        boolean isValid = true;
                        for (DraftFolderModel target : folderStack) {
                            if (fid.equals(target.getId())) {
                                isValid = false;
                                break;
                            }
                        }
                        if (isValid)
                            validFolders.add(f);
                    }
                }
            }

            // The in-memory items take the new parent only after the database move succeeds; the
            // list is then reloaded.
            if (PaintLocalDao.getInstance().moveItemsToFolder(validFolders, selectedDrafts, currentFolderId)) {
                if (selectedDrafts != null) {
                    for (DrawInfo i : selectedDrafts) {
                        i.getExportDraftInfo().setParentFolderId(currentFolderId);
                    }
                }
                for (DraftFolderModel f : validFolders) {
                    f.setParentId(currentFolderId);
                }
                exitSelectionMode();
                loadDrafts(false, currentFolderId);
            }

            // The snapshot is cleared whether or not the move succeeded.
            selectedFolders = null;
            selectedDrafts = null;
        } else {
            final List<DrawInfo> selDrafts = draftAdapter.getSelectedDrafts();
            final List<DraftFolderModel> selFolders = draftAdapter.getSelectedFolders();

            if (selDrafts.size() + selFolders.size() == 0) {
                ToastHelper.showToast(ResourceHelper.getString(R.string.not_choose_any_draft), ToastHelper.ToastType.INFO);
                return;
            }

            // Folders can be moved, renamed and deleted, but not exported, uploaded or sent; with
            // any folder selected those actions show a notice and stop.
            if (selFolders.size() > 0) {
                int actId = v.getId();
                if (actId == R.id.export_draft || actId == R.id.upload_draft || actId == R.id.send_draft) {
                    CommonDialog.Builder builder2 = new CommonDialog.Builder(getActivity());
                    builder2.setMessage(R.string.not_support_folder);
                    builder2.setCancelable(true);
                    builder2.setCanceledOnTouchOutside(true);
                    builder2.setCancelButton(R.string.ok, null);
                    CommonDialog dlg = builder2.build();
                    dlg.show();
                    return;
                }
            }

            switch (v.getId()) {
                case R.id.export_draft: {
                    showExportDialog(selDrafts);
                }
                break;
                case R.id.move_draft_to: {
                    // Copies are taken because setOptType clears the adapter's selection.
                    selectedDrafts = new ArrayList<>(draftAdapter.getSelectedDrafts());
                    selectedFolders = new ArrayList<>(draftAdapter.getSelectedFolders());
                    setOptType(DRAFT_OPT_TYPE.MOVE);
                    draftRecyclerView.scrollToPosition(0);
                }
                break;
                case R.id.rename_draft: {
                    if (null != draftAdapter) {

                        int selFolderCount = draftAdapter.getSelectedFolders().size();
                        int selDraftCount = draftAdapter.getSelectedDrafts().size();
                        if (selFolderCount + selDraftCount == 1) {
                            if (selFolderCount == 1) {
                                draftAdapter.showRenameFolderDialog(draftAdapter.getSelectedFolders().get(0));
                            } else if (selDraftCount == 1) {
                                draftAdapter.showRenameDraftDialog(draftAdapter.getSelectedDrafts().get(0));
                            }

                        }
                    }
                }
                break;
                case R.id.delete_draft: {
                    CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
                    builder.setMessage(R.string.put_recycle_bin_hint);
                    builder.setMessageGravity(Gravity.CENTER);
                    builder.setConfirmButton(R.string.sure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Drafts and folders are updated in two separate database calls; each
                            // group leaves the grid, and is subtracted from draftCount, only when
                            // its own call succeeds.
                            if (PaintLocalDao.getInstance().markDrawInfosSynced(selDrafts)) {
                                draftCount = draftCount - selDrafts.size();
                                draftAdapter.deleteSelectedDrafts();
                            }
                            if (PaintLocalDao.getInstance().touchDraftFolders(selFolders)) {
                                draftCount = draftCount - selFolders.size();
                                draftAdapter.deleteSelectedFolders();
                            }
                            exitSelectionMode();
                        }
                    });
                    builder.setCancelButton(R.string.cancel, null);
                    CommonDialog dlg = builder.build();
                    dlg.show();
                }
                break;
                case R.id.send_draft: {
                    if (!AppState.loginUser.hasLogin()) {
                        LoginGuard.redirectToLogin(getActivity());
                        return;
                    }

                    final String exportDir = FileHelper.getExportTempDir();
                    final String tempDir = FileHelper.getCoverTempDir();

                    // A user who is not logged in is sent to login first. The archive name joins
                    // the user id and the current millisecond time with a fixed separator, and
                    // mode 2 returns the archive to the calling screen.
                    String exportFileName = String.format(ResourceHelper.getString(R.string.im_send_draft_name), AppState.loginUser.getId() + StringDecoder.decode("") + System.currentTimeMillis());
                    exportDraft(exportDir, tempDir, exportFileName, selDrafts, 2, null);
                }
                break;
                case R.id.upload_draft: {
                    if (!AppState.loginUser.hasLogin()) {
                        LoginGuard.redirectToLogin(getActivity());
                        return;
                    }

                    // In the pick modes, upload returns the archive to the calling screen exactly
                    // as send does, instead of uploading.
                    if (sourceType == 2 || sourceType == 3) {
                        final String exportDir = FileHelper.getExportTempDir();
                        final String tempDir = FileHelper.getCoverTempDir();

                        String exportFileName = String.format(ResourceHelper.getString(R.string.im_send_draft_name), AppState.loginUser.getId() + StringDecoder.decode("") + System.currentTimeMillis());
                        exportDraft(exportDir, tempDir, exportFileName, selDrafts, 2, null);
                        return;
                    }

                    AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setTitle(R.string.hint)
                            .setCancelable(true)
                            .setMessage(R.string.sure_upload_drafts)
                            .setPositiveButton(R.string.sure, (dialog1, which) -> {
                                // Selection mode ends before the batch starts; the batch is stored
                                // under a fresh random key so its callbacks can find it and
                                // cancelling can remove it.
                                exitSelectionMode();
                                final UploadDraftInfo item = new UploadDraftInfo();
                                item.setmUploadDrafts(selDrafts);
                                final String taskId = UUID.randomUUID().toString();
                                uploadTasks.put(taskId, item);
                                startUpload(taskId);
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .create();
                    dialog.show();
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending delayed upload steps and failure cleanups so they do not touch the
        // activity after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        lastStorageId = AppState.currentSelection.label;
    }

    /**
     * On later resumes, a storage switch causes a full reload from the root. Otherwise, if the
     * item count is unchanged and a pending draft has a new modification time, the storage size is
     * corrected by the size difference and that draft is refreshed after 200 ms. Example: current
     * size 5,000,000 B and previous 4,000,000 B add 1,000,000 B to the total.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isFirstResume) {
            if (!lastStorageId.equals(AppState.currentSelection.label)) {
                needsReload = true;
                needsRootReset = true;
                currentFolderId = "";
                refreshLayout.autoRefresh();
            } else if (!checkDraftCountChanged()) {
                if (pendingDraftId != null) {
                    final DrawInfo info = PaintLocalDao.getInstance().loadDrawInfo(pendingDraftId, true, AppState.loginUser.getId());
                    if (info != null && info.getExportDraftInfo().getModifyTime() != lastDraftModifyTime) {
                        Handler handler = new Handler();
                        long draftSize = RxFileTool.getFileOrDirSize(info.getFolderPath());
                        AppState.currentSelection.sizeBytes += (draftSize - previousDraftSize);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshDraftItem(info);
                            }
                        }, 200);
                    }
                }
            }
        }
        // The pending draft values are cleared on every resume, whether or not they were used.
        isFirstResume = false;
        pendingDraftId = null;
        lastDraftModifyTime = 0;
    }

    /**
     * onSuccess is called from the export's result step, onComplete after the loading dialog is
     * dismissed.
     */
    interface ExportCallback {
        void onSuccess();

        void onComplete();
    }
}

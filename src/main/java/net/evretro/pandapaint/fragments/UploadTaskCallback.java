/*
 * Continues an upload after the one-draft export in uploadNextDraft has finished. It resets the
 * shared counters and byte fields, takes the draft's folder name, title and cover size, creates
 * the remote object names, and then starts two uploads through the fragment: the exported archive
 * and the draft's cover. A missing file, an empty export list or a cancelled task ends the step
 * and deletes the temporary directories; completion of both uploads is handled by
 * FileUploadCallback.
 */
package net.evretro.pandapaint.fragments;

import java.io.File;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.model.UploadDraftInfo;
import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.utils.ResourceHelper;

class UploadTaskCallback implements LocalDraftFragment.ExportCallback {

    final UploadDraftInfo info;
    /**
     * The one-element list given to the export; an empty list here is reported as a storage
     * problem.
     */
    final List drafts;
    final DrawInfo draft;
    final String exportDir;
    final String draftName;
    final String key;
    /**
     * Cover temp directory created for this draft by uploadNextDraft, deleted together with the
     * export directory.
     */
    final String coverDir;
    final LocalDraftFragment fragment;

    UploadTaskCallback(
            LocalDraftFragment fragment,
            UploadDraftInfo i,
            List s,
            DrawInfo c,
            String e,
            String d,
            String k,
            String n
    ) {
        this.fragment = fragment;
        this.info = i;
        this.drafts = s;
        this.draft = c;
        this.exportDir = e;
        this.draftName = d;
        this.key = k;
        this.coverDir = n;
    }

    @Override
    public void onSuccess() {
        if (!info.isCancelUpload()) {
            if (drafts.size() > 0) {
                // Both counters restart at zero for every draft, because FileUploadCallback
                // decides the outcome when the count reaches 2.
                info.setUploadObjCount(0);
                info.setUploadObjSuccessCount(0);
                info.setmUuid(draft.getExportDraftInfo().getFolderName());
                info.setmName(draft.getExportDraftInfo().getTitle());
                info.setmFileUrl(FansHelper.buildNameDefault(4));
                info.setmCoverUrl(FansHelper.buildNameDefault(5));
                info.setCoverWidth(draft.getExportDraftInfo().getCoverWidth());
                info.setCoverHeight(draft.getExportDraftInfo().getCoverHeight());
                info.setUploadCoverLength(0);
                info.setUploadDraftLength(0);

                File coverFile = new File(draft.getCoverPath(false));
                File draftFile = new File(exportDir + File.separator + draftName);
                if (coverFile.exists() && draftFile.exists()) {
                    // The total is the sum of both file sizes, matching the two byte-progress
                    // fields reset above.
                    info.setTotalLength(coverFile.length() + draftFile.length());
                    fragment.activity.runOnUiThread(
                            new ProgressUpdateRunnable(this)
                    );
                    // Only the archive upload carries the temp directories, so they are deleted
                    // once when that upload ends; the cover is read from the draft's own path and
                    // is not deleted.
                    fragment.uploadFile(
                            exportDir + File.separator + draftName,
                            info.getmFileUrl(),
                            key,
                            exportDir,
                            coverDir,
                            false
                    );
                    fragment.uploadFile(
                            draft.getCoverPath(false),
                            info.getmCoverUrl(),
                            key,
                            null,
                            null,
                            true
                    );
                } else {
                    // When both files are missing the missing archive is the one reported.
                    if (!draftFile.exists()) {
                        fragment.onUploadFailed(
                                ResourceHelper.getString(R.string.no_file),
                                info,
                                key
                        );
                    } else {
                        fragment.onUploadFailed(
                                ResourceHelper.getString(R.string.no_cover),
                                info,
                                key
                        );
                    }
                    fragment.deleteTempFiles(exportDir, coverDir);
                }
            } else {
                fragment.onUploadFailed(
                        ResourceHelper.getString(R.string.check_storage),
                        info,
                        key
                );
                fragment.deleteTempFiles(exportDir, coverDir);
            }
        } else {
            fragment.deleteTempFiles(exportDir, coverDir);
        }
    }

    /**
     * Nothing is needed here; the upload continues from onSuccess.
     */
    @Override
    public void onComplete() {

    }
}

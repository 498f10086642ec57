/*
 * Receives draft-import results from DraftArchive and passes them to the UI thread. Each result
 * becomes an ImportDraftResultRunnable, and completion posts a DismissLoadingRunnable. The
 * activity and the downloaded file path are reached through the DraftInstallRunnable this callback
 * was created with.
 */
package net.evretro.pandapaint.activities;

import java.util.List;

import net.evretro.pandapaint.database.DraftArchive;
import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.utils.FileHelper;

class DraftImportCallback implements DraftArchive.DraftCallback {
    final DraftInstallRunnable installRunnable;

    DraftImportCallback(DraftInstallRunnable installRunnable) {
        this.installRunnable = installRunnable;
    }

    @Override
    public void onResult(List<DrawInfo> drawInfos, List<String> templateIds, int code, String message) {
        installRunnable.templateDownload.activity.runOnUiThread(new ImportDraftResultRunnable(
                this, code, drawInfos, message, templateIds));
    }

    @Override
    public void onComplete() {
        installRunnable.templateDownload.activity.runOnUiThread(new DismissLoadingRunnable(this));
        // The downloaded archive is deleted once the import finishes. This runs on whatever thread
        // calls onComplete; only the dialog dismissal is posted to the UI thread.
        FileHelper.deleteFile(installRunnable.templateDownload.filePath);
    }
}

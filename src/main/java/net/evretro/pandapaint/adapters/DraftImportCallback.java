/*
 * Reports the outcome of a draft import as a toast, then deletes the imported draft file and
 * closes the loading dialog on the UI thread through DismissDialogTask.
 */
package net.evretro.pandapaint.adapters;

import com.vondear.rxtools.RxFileTool;

import java.io.File;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.database.DraftArchive;
import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;

class DraftImportCallback implements DraftArchive.DraftCallback
{
    final CloudDraftAdapter adapter;
    final File draftFile;

    DraftImportCallback(CloudDraftAdapter adapter, File draftFile) {
        this.adapter = adapter;
        this.draftFile = draftFile;
    }

    @Override
    public void onResult(List<DrawInfo> drawInfoList, List<String> imgUris, int responseCode, String response) {

        // A response code of 0 counts as success; any other code shows the failure text followed
        // by the raw response.
        if (responseCode == 0) {
            ToastHelper.show(ResourceHelper.getString(R.string.import_sucess), ToastHelper.ToastType.SUCCESS);
        }
        else {
            ToastHelper.show(ResourceHelper.getString(R.string.import_failed) + response, ToastHelper.ToastType.ERROR);
        }

    }

    @Override
    public void onComplete() {
        // The draft file is deleted whether or not the import succeeded.
        RxFileTool.deleteFile(draftFile);
        adapter.activity.runOnUiThread(new DismissDialogTask(adapter));
    }
}

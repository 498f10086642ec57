/*
 * Runs on the UI thread after the download is saved and installs the file according to the install
 * type. Type 0 imports brushes right here and reports their ids to the page. Any other type hands
 * the file to DraftArchive, and the DraftImportCallback reports the results and cleans up later.
 */
package net.evretro.pandapaint.activities;

import java.util.ArrayList;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.database.DraftArchive;
import net.evretro.pandapaint.model.JSModel;
import net.evretro.pandapaint.paint.manager.BrushFileManager;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.JsonUtils;
import net.evretro.pandapaint.view.web.WebJsInterface;

class DraftInstallRunnable implements Runnable {
    final TemplateDownloadRunnable templateDownload;

    DraftInstallRunnable(TemplateDownloadRunnable templateDownload) {
        this.templateDownload = templateDownload;
    }

    @Override
    public void run() {
        // Type 0 is the brush path; every other value is treated as a draft archive.
        if (templateDownload.installType == 0) {
            BrushFileManager brushFileManager = new BrushFileManager();
            ArrayList<String> brushIds = new ArrayList<>();
            brushFileManager.importBrushes(templateDownload.activity, templateDownload.filePath, brushIds);
            // The file is deleted and the dialog closed before the page is notified, so the page
            // receives the ids only after cleanup.
            FileHelper.deleteFile(templateDownload.filePath);
            templateDownload.activity.dismissBaseLoadingDialog();
            JSModel.InstallSuccessBrushes installBrushRet = new JSModel.InstallSuccessBrushes();
            installBrushRet.setBrushIds(brushIds);
            installBrushRet.setOrderId(templateDownload.orderId);
            // The page receives the imported brush ids together with the order id it sent,
            // serialized to JSON inside a decoded script template.
            String jsCall = String.format(StringDecoder.decode(""), JsonUtils.toJson(installBrushRet));
            WebJsInterface.runScript(templateDownload.activity.webview, jsCall);
        } else {
            // The import is asynchronous. The file is not deleted and the dialog stays up until
            // DraftImportCallback.onComplete runs.
            DraftArchive.importDrafts(templateDownload.filePath, FileHelper.getImportDir(),
                    new DraftImportCallback(this), "");
        }
    }
}

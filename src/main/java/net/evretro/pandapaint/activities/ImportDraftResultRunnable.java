/*
 * Shows the outcome of a draft import on the UI thread and then tells the web page which templates
 * were installed. A zero code gives a success toast with the imported count. Any other code opens
 * a blocking dialog with the count, the code and the message. The page notification runs in both
 * cases, so the page always receives the template ids and the order id.
 */
package net.evretro.pandapaint.activities;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.model.JSModel;
import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.utils.JsonUtils;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.web.WebJsInterface;

class ImportDraftResultRunnable implements Runnable {
    final DraftImportCallback draftImportCallback;
    final int code;
    final List<DrawInfo> drawInfos;
    final String message;
    final List<String> templateIds;

    ImportDraftResultRunnable(DraftImportCallback draftImportCallback,
                              int code, List<DrawInfo> drawInfos, String message, List<String> templateIds) {
        this.draftImportCallback = draftImportCallback;
        this.code = code;
        this.drawInfos = drawInfos;
        this.message = message;
        this.templateIds = templateIds;
    }

    @Override
    public void run() {
        // Code 0 is success. drawInfos must be non-null in both branches, since each reads its
        // size.
        if (code == 0) {
            ToastHelper.show(String.format(ResourceHelper.getString(
                    R.string.import_draft_success), drawInfos.size()), ToastHelper.ToastType.SUCCESS);
        } else {
            // The failure text still includes how many drafts did import. For example, 2 drafts
            // with code 5 produce a message built from 2, 5 and the callback's message.
            String messageContent = String.format(ResourceHelper.getString(R.string.import_draft_fail_info),
                    drawInfos.size(), code, message);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                    draftImportCallback.installRunnable.templateDownload.activity);
            // The dialog is not cancelable, so only the OK button closes it.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle(ResourceHelper.getString(R.string.hint));
            dialogBuilder.setMessage(messageContent);
            dialogBuilder.setPositiveButton(ResourceHelper.getString(R.string.ok), (dialogInterface, i) -> dialogInterface.dismiss());
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        }
        // This is sent whatever the code is, so a partial import still reports templateIds as the
        // callback supplied them.
        JSModel.InstallSuccessTemplates installBrushRet = new JSModel.InstallSuccessTemplates();
        installBrushRet.setTemplateIds(templateIds);
        installBrushRet.setOrderId(draftImportCallback.installRunnable.templateDownload.orderId);
        String jsCall = String.format(StringDecoder.decode(""), JsonUtils.toJson(installBrushRet));
        WebJsInterface.runScript(draftImportCallback.installRunnable.templateDownload.activity.webview, jsCall);
    }
}

/*
 * Downloads a brush or template file on a background thread and saves it to the given path. Unless
 * the user canceled, it then posts DraftInstallRunnable to the UI thread to install the file. The
 * activity's uploadCall and uploadCanceled fields are shared with the loading dialog's cancel
 * listener, which cancels the call and raises the flag.
 */
package net.evretro.pandapaint.activities;

import net.evretro.pandapaint.api.UrlApi;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.network.ProgressResponseBody;

import okhttp3.ResponseBody;

import retrofit2.Response;

class TemplateDownloadRunnable implements Runnable {
    final WebViewActivity activity;
    final ProgressResponseBody.ProgressListener progressListener;
    final String fileUrl;
    final String filePath;
    final int installType;
    final int orderId;

    TemplateDownloadRunnable(WebViewActivity activity, ProgressResponseBody.ProgressListener progressListener, String fileUrl, String filePath, int installType, int orderId) {
        this.activity = activity;
        this.progressListener = progressListener;
        this.fileUrl = fileUrl;
        this.filePath = filePath;
        this.installType = installType;
        this.orderId = orderId;
    }

    @Override
    public void run() {
        try {
            // The call is stored on the activity before it executes, so canceling the loading
            // dialog can cancel this blocking call.
            activity.uploadCall = RetrofitManager.createService(UrlApi.class,
                    RetrofitManager.createRetrofit(progressListener)).fetchUrl(fileUrl);
            Response<ResponseBody> request = activity.uploadCall.execute();
            // The flag is checked twice: once before saving, and again after saving so that a file
            // written during cancellation is removed.
            if (activity.uploadCanceled) {
                return;
            }
            FileHelper.saveBody(request.body(), filePath);
            if (activity.uploadCanceled) {
                FileHelper.deleteFile(filePath);
            } else {
                activity.runOnUiThread(new DraftInstallRunnable(this));
            }
        } catch (Exception ignore) {
            activity.runOnUiThread(new DismissOnFailureRunnable(this));
        }
    }
}

/*
 * Runs one file download on a background thread. It fetches the URL through a Retrofit service
 * whose client reports progress to the listener and writes the body to the callback's path. It
 * then hands the outcome to the callback's handler thread and posts a LabelItem event.
 */
package net.evretro.pandapaint.imhelper;

import com.vondear.rxtools.RxFileTool;

import net.evretro.pandapaint.api.UrlApi;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.event.LabelItem;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.network.ProgressResponseBody;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

class DownloadTask implements Runnable{
    final DownloadUrlCallback callback;
    final  ProgressResponseBody.ProgressListener listener;
    final  String url;

    DownloadTask(DownloadUrlCallback callback, ProgressResponseBody.ProgressListener listener, String url) {
        this.callback = callback;
        this.listener = listener;
        this.url = url;
    }

    @Override
    public void run() {
        boolean success = false;
        try {
            ResponseBody body = (ResponseBody) RetrofitManager.createService(UrlApi.class, RetrofitManager.createRetrofit(listener))
                    .fetchUrl(url).execute().body();
            // A null body counts as failure, as does any exception thrown by the request or the
            // save.
            if(body!=null){
                FileHelper.saveBody(body, callback.path);
                success = true;
            }
        } catch (Exception e) {
        }
        if(success){
            callback.handler.post(new SuccessRunnable(this));
            EventBus.getDefault().post(new LabelItem(true,callback.msg.getMsgId(),100));
        }else {
            // Removes any partly written file, so a failed download leaves nothing at the path.
            RxFileTool.deleteFileOrDir(callback.path);
            callback.handler.post(new FailureRunnable(this));
            EventBus.getDefault().post(new LabelItem(false, callback.msg.getMsgId(), 0));
        }
    }
}

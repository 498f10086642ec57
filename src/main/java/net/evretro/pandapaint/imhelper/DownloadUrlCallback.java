/*
 * Receives the file URL requested by the manager and starts the download, or reports failure when
 * the URL lookup fails. Its four fields are the shared context read by the progress listener, the
 * download task and the result runnables.
 */
package net.evretro.pandapaint.imhelper;

import android.os.Handler;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import net.evretro.pandapaint.event.LabelItem;
import net.evretro.pandapaint.utils.BackgroundExecutor;
import net.evretro.pandapaint.utils.network.ProgressResponseBody;

import org.greenrobot.eventbus.EventBus;

class DownloadUrlCallback implements TIMValueCallBack<String> {
    final  FileDownloadManager manager;
    final  Handler handler;
    final  TIMMessage msg;
    final  String path;

    DownloadUrlCallback(FileDownloadManager manager,Handler handler,TIMMessage msg,String path) {
        this.manager = manager;
        this.handler = handler;
        this.msg = msg;
        this.path = path;
    }

    @Override
    public void onSuccess(String url) {
        ProgressResponseBody.ProgressListener listener = new DownloadProgressListener(this);
        // The download runs on the shared background executor, so this callback returns at once.
        BackgroundExecutor.instance.execute(new DownloadTask(this,listener,url));
    }

    @Override
    public void onError(int i, String s) {
        handler.post(new ErrorRunnable(this));
        EventBus.getDefault().post(new LabelItem(false, msg.getMsgId(), 0));
    }
}

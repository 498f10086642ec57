/*
 * Turns byte counts from a progress-reporting response body into a whole percentage for one
 * message's download. It stores that percentage in the manager and posts a LabelItem event when it
 * rises.
 */
package net.evretro.pandapaint.imhelper;

import net.evretro.pandapaint.event.LabelItem;
import net.evretro.pandapaint.utils.network.ProgressResponseBody;

import org.greenrobot.eventbus.EventBus;

class DownloadProgressListener implements ProgressResponseBody.ProgressListener{
    final DownloadUrlCallback callback;

    DownloadProgressListener(DownloadUrlCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgress(long bytesRead, long contentLength, boolean done) {
        int lastP = callback.manager.getProgress(callback.msg.getMsgId());
        // The percentage is truncated, so 512 of 2048 bytes gives 25.
        int p = (int) (bytesRead * 1.0f / contentLength * 100);
        // The value is stored before the check below, so the next call compares against this
        // value.
        callback.manager.setProgress(callback.msg.getMsgId(),p);
        // only notify once the percentage has advanced
        if(p-lastP>=1){
            EventBus.getDefault().post(new LabelItem(true,callback.msg.getMsgId(),p));
        }
    }
}

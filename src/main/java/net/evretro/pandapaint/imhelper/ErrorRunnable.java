/*
 * Runs on the download handler when the URL lookup fails and clears that message's progress entry,
 * which ends its downloading state.
 */
package net.evretro.pandapaint.imhelper;

class ErrorRunnable implements Runnable {
    final  DownloadUrlCallback callback;

    ErrorRunnable(DownloadUrlCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.manager.removeProgress(callback.msg.getMsgId());
    }
}

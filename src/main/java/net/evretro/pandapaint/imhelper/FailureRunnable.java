/*
 * Posted to the download handler after a failed transfer; it drops the message's progress entry so
 * the message no longer counts as downloading.
 */
package net.evretro.pandapaint.imhelper;

class FailureRunnable implements Runnable {

    final  DownloadTask task;

    FailureRunnable(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.manager.removeProgress(task.callback.msg.getMsgId());
    }
}

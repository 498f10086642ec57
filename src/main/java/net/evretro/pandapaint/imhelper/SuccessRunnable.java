/*
 * Posted to the download handler after a saved download; it removes the finished message's
 * progress entry through the manager.
 */
package net.evretro.pandapaint.imhelper;

class SuccessRunnable implements Runnable{
    final  DownloadTask task;

    SuccessRunnable(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.manager.removeCompleted(task.callback.msg.getMsgId());
    }
}

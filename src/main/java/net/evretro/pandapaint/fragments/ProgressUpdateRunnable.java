/*
 * Posted to the UI thread once an upload starts, so the dialog shows the draft index and the new
 * total size before any progress arrives.
 */
package net.evretro.pandapaint.fragments;

class ProgressUpdateRunnable implements Runnable {

    final UploadTaskCallback taskCallback;

    ProgressUpdateRunnable(UploadTaskCallback taskCallback) {
        this.taskCallback = taskCallback;
    }

    @Override
    public void run() {
        taskCallback.fragment.updateUploadProgress(taskCallback.info);
    }
}

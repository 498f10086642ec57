/*
 * Saves an import's combined works list to the album and keeps the manager open; it is posted to
 * the UI thread.
 */
package net.evretro.pandapaint.album.view;

class UploadCompleteRunnable implements Runnable{

    final ImportUploadListener listener;

    UploadCompleteRunnable(ImportUploadListener l) {
        listener = l;
    }

    @Override
    public void run() {
        listener.task.activity.saveWorks(listener.works, false);
    }
}

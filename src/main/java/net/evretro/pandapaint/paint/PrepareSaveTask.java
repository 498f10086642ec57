/*
 * Runs once the cover has been captured and starts a draft save. It stops message receiving, marks
 * the view as saving and tells the replay manager if there is one. It forces an immediate
 * auto-save and then queues SaveDraftWorker while holding SaveWorker.LOCK. SaveDraftWorker's
 * finally block clears these flags again.
 */
package net.evretro.pandapaint.paint;

import android.graphics.Bitmap;

import net.evretro.pandapaint.paint.manager.SaveWorker;

class PrepareSaveTask implements Runnable {
    final SaveCoverCallback outer;
    final int coverWidth;
    final int coverHeight;
    final Bitmap coverBitmap;

    PrepareSaveTask(SaveCoverCallback outer, int coverWidth, int coverHeight, Bitmap coverBitmap) {
        this.outer = outer;
        this.coverWidth = coverWidth;
        this.coverHeight = coverHeight;
        this.coverBitmap = coverBitmap;
    }

    @Override
    public void run() {
        outer.paintView.mReadyToReceiveMsg = false;
        outer.paintView.mIsSaveDraft = true;
        if (outer.paintView.replayManager != null) {
            outer.paintView.replayManager.setSaving(true);
        }

        outer.paintView.mAutoSaveManager.saveNow();
        synchronized(SaveWorker.LOCK) {
            SaveDraftWorker saveDraftTask = new SaveDraftWorker(PrepareSaveTask.this);
            outer.paintView.queueEvent(saveDraftTask);
        }
    }
}

/*
 * On success, this ResultCallback saves the current draft and hands off to
 * DraftSaveResultCallback, which reads path and afterSave from this object; on error it runs
 * afterSave at once.
 */
package net.evretro.pandapaint.activities;

import net.evretro.pandapaint.paint.export.callback.ResultCallback;

class DraftSaveListener implements ResultCallback {

    final PaintActivity activity;
    final String path;
    final Runnable afterSave;

    DraftSaveListener(PaintActivity activity, String path, Runnable afterSave) {
        this.activity = activity;
        this.path = path;
        this.afterSave = afterSave;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(Object o) {
        activity.paintView.saveDraft(new DraftSaveResultCallback(this));
    }

    @Override
    public void onError(Object o) {
        // The error path skips the draft save but still runs the caller's continuation.
        afterSave.run();
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onProgress(Object o) {

    }
}

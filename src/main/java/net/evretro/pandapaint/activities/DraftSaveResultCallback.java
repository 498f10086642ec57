/*
 * Reports the result of the draft save started by DraftSaveListener: a warning toast with the
 * error code on failure, and an import of the listener's path on success.
 */
package net.evretro.pandapaint.activities;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;

class DraftSaveResultCallback implements PaintView.PaintViewSaveListener {

    DraftSaveListener listener;

    DraftSaveResultCallback(DraftSaveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveFailed(int errorCode) {
        ToastHelper.show(ResourceHelper.getString(R.string.save_failed_error_code) + errorCode, ToastHelper.ToastType.WARNING);
    }

    @Override
    public void onSaveSucceeded() {
        listener.activity.importPhotos(false, listener.path);
    }

    @Override
    public void onSaveDone() {
        // afterSave is run from onSaveDone, not from the success or failure handler.
        listener.afterSave.run();
    }
}

/*
 * Reports the result of the save started by SaveDraftClickListener with an error or success toast.
 * When the save is done, it hides the loading dialog and opens a new canvas with the listener's
 * width, height and ppi.
 */
package net.evretro.pandapaint.activities;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;

class SaveDraftCallback implements PaintView.PaintViewSaveListener {

    private final SaveDraftClickListener listener;

    SaveDraftCallback(SaveDraftClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveFailed(int errorCode) {
        ToastHelper.show(ResourceHelper.getString(R.string.save_failed_error_code) + errorCode, ToastHelper.ToastType.ERROR);
    }

    @Override
    public void onSaveSucceeded() {
        ToastHelper.show(ResourceHelper.getString(R.string.save_succ), ToastHelper.ToastType.SUCCESS);
    }

    @Override
    public void onSaveDone() {
        // The loading dialog was opened in SaveDraftClickListener.onClick; it is dismissed here in
        // onSaveDone rather than in either result handler.
        listener.activity.dismissBaseLoadingDialog();
        listener.activity.newCanvas(listener.width, listener.height, listener.ppi);
    }
}

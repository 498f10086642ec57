/*
 * Save listener for a draft built from imported layers. A failure shows the error code and closes
 * the activity, and a success queues ResetDraftTask to reload the draft. onSaveDone does nothing.
 */
package net.evretro.pandapaint.paint;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;

class SaveErrorCallback implements PaintView.PaintViewSaveListener {
    final ImportLayersTask outer;

    SaveErrorCallback(ImportLayersTask outer) {
        this.outer = outer;
    }

    @Override
    public void onSaveFailed(int errorCode) {
        ToastHelper.show(ResourceHelper.getString(R.string.save_failed_error_code) + errorCode, ToastHelper.ToastType.ERROR);
        outer.outer.outer.outer.outer.paintView.finishActivity();
    }

    @Override
    public void onSaveSucceeded() {
        outer.outer.outer.outer.outer.paintView.queueEvent(new ResetDraftTask(SaveErrorCallback.this));
    }

    @Override
    public void onSaveDone() {

    }
}

/*
 * Shows a prompt that the user must answer before a new draft replaces broken draft data. It keeps
 * the canvas size, ratio type and layer files that LoadDrawInfoTask recovered. The confirm
 * listener holds a reference to this task, so ImportLayersTask can later read these fields through
 * it.
 */
package net.evretro.pandapaint.paint;

import java.io.File;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.paint.model.DrawModel;

class ConfirmNewDraftDialogTask implements Runnable {
    final LoadDrawInfoTask outer;
    final int canvasWidth;
    final int canvasHeight;
    final DrawModel.DrawData.CanvasRateType rateType;
    final File[] layerFiles;

    ConfirmNewDraftDialogTask(LoadDrawInfoTask outer, int canvasWidth, int canvasHeight, DrawModel.DrawData.CanvasRateType rateType, File[] layerFiles) {
        this.outer = outer;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.rateType = rateType;
        this.layerFiles = layerFiles;
    }

    @Override
    public void run() {
        CommonDialog.Builder builder = new CommonDialog.Builder(outer.outer.paintView.getContext());
        builder.setTitle(R.string.hint);
        builder.setMessage(R.string.draft_data_wrong_if_create_new_draft);
        // Cancelling is turned off and only a confirm button is given to this builder, so the
        // prompt offers no way to decline.
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setConfirmButton(R.string.sure, new RetryLoadClickListener(ConfirmNewDraftDialogTask.this));
        builder.build().show();
    }
}

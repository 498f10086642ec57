/*
 * Runs after the user confirms a new draft. It resizes the canvas to the recovered size and ratio,
 * and replaces both the normal and the auto-save draw and brush data with empty builders, the draw
 * data marked with setLossProcess(true). It then adds one layer per file found in the layer folder
 * and saves the result.
 */
package net.evretro.pandapaint.paint;

import java.io.File;

import net.evretro.pandapaint.paint.model.BrushModel;
import net.evretro.pandapaint.paint.model.DrawModel;

class ImportLayersTask implements Runnable {
    final RetryLoadClickListener outer;

    ImportLayersTask(RetryLoadClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.outer.outer.outer.paintView.setDraftSize(outer.outer.canvasWidth, outer.outer.canvasHeight, outer.outer.rateType, false);
        outer.outer.outer.outer.paintView.mDrawInfo.setDrawDataBuilder(DrawModel.DrawData.newBuilder().setLossProcess(true));
        outer.outer.outer.outer.paintView.mDrawInfo.setBrushDataBuilder(BrushModel.BrushData.newBuilder());
        outer.outer.outer.outer.paintView.mDrawInfo.setAutoSaveDrawDataBuilder(DrawModel.DrawData.newBuilder().setLossProcess(true));
        outer.outer.outer.outer.paintView.mDrawInfo.setAutoSaveBrushDataBuilder(BrushModel.BrushData.newBuilder());
        File[] layerFiles = outer.outer.layerFiles;
        int count = layerFiles.length;

        for(int i = 0; i < count; ++i) {
            File layerFile = layerFiles[i];
            // The file name becomes the layer id, and every layer is added to the GIF frame
            // selected at that moment.
            String layerId = layerFile.getName();
            PaintView view = outer.outer.outer.outer.paintView;
            view.addLayer(view.MINE_KEY, view.mMineUserId, outer.outer.outer.outer.paintView.mGifMakeData.getSelectedFrameId(), layerId, false);
        }

        // On failure SaveErrorCallback closes the activity; on success it queues a reset and
        // reload of the draft.
        outer.outer.outer.outer.paintView.saveDraft(new SaveErrorCallback(ImportLayersTask.this), false, false);
    }
}

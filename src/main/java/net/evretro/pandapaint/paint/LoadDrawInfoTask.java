/*
 * Loads the stored draw info on the paint view's event queue and picks the canvas size and ratio
 * the draft is recovered with. If the GL context is not valid, the task is parked. If loading
 * fails, a single-player draft may offer a new draft built from the leftover layer files, and a
 * multiplayer session restarts its canvas. If loading succeeds, the GIF frame rate is settled
 * first. For drafts with no auto-save init width, the export and auto-save records are then
 * back-filled with size, memory and layer figures. The size is checked against the maximum texture
 * size, and the canvas is finally sized and the draft recovered.
 */
package net.evretro.pandapaint.paint;

import java.io.File;
import java.util.ArrayList;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.paint.model.DrawModel;
import net.evretro.pandapaint.paint.model.ExportDraftInfoModel;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;

class LoadDrawInfoTask implements Runnable {
    final LoadDrawInfoDispatchTask outer;

    LoadDrawInfoTask(LoadDrawInfoDispatchTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (!outer.paintView.checkGLContextValid()) {
            // Without a valid GL context this task is added to the view's mPauseRunnable list
            // instead of running now.
            outer.paintView.mPauseRunnable.add(LoadDrawInfoTask.this);
        } else if (outer.paintView.mDrawInfo == null || !outer.paintView.mDrawInfo.load()) {
            // Only single-player drafts can offer a new draft. A multiplayer session hides the
            // loading dialog and rebuilds its canvas instead.
            if (!outer.paintView.paintVariables.isMultiPlayer()) {
                if (outer.paintView.mDrawInfo != null && outer.paintView.mDrawInfo.getExportDraftInfo() != null) {
                    ExportDraftInfoModel.ExportDraftInfo.Builder edi = outer.paintView.mDrawInfo.getExportDraftInfo();
                    int canvasWidth = edi.getCanvasWidth();
                    int canvasHeight = edi.getCanvasHeight();
                    // The stored rate type is an int used as an ordinal index into
                    // CanvasRateType.values().
                    DrawModel.DrawData.CanvasRateType rateType = DrawModel.DrawData.CanvasRateType.values()[edi.getRateType()];
                    String folderPath = outer.paintView.mDrawInfo.getLayerFolderPath();
                    // listFiles returns null when the path is not a readable directory, and the
                    // next check treats that the same as an empty folder.
                    File[] layerFiles = (new File(folderPath)).listFiles();
                    // A new draft is offered only with a positive width, a positive height and at
                    // least one layer file. Otherwise loading fails and the activity closes.
                    if (canvasWidth > 0 && canvasHeight > 0 && layerFiles != null && layerFiles.length > 0) {
                        // The prompt is posted to longHandler rather than run on this event queue.
                        outer.paintView.longHandler.post(new ConfirmNewDraftDialogTask(LoadDrawInfoTask.this, canvasWidth, canvasHeight, rateType, layerFiles));
                    } else {
                        ToastHelper.show(ResourceHelper.getString(R.string.load_fail), ToastHelper.ToastType.ERROR);
                        outer.paintView.finishActivity();
                    }
                } else {
                    ToastHelper.show(ResourceHelper.getString(R.string.load_fail), ToastHelper.ToastType.ERROR);
                    outer.paintView.finishActivity();
                }
            } else {
                outer.paintView.dismissLoadingDialogOnUiThread();
                outer.paintView.mHasInitMultiPlayerCanvas = false;
                // mHasInitMultiPlayerCanvas is cleared first, so initMultiPlayerCanvas starts from
                // an uninitialised state.
                outer.paintView.initMultiPlayerCanvas(null, true);
            }
        } else {
            ExportDraftInfoModel.ExportDraftInfo.Builder edi = outer.paintView.mDrawInfo.getExportDraftInfo();
            DrawModel.DrawData.Builder drawDataBuilder = outer.paintView.mDrawInfo.getDrawDataBuilder();
            DrawModel.DrawData.Builder autoSaveDrawDataBuilder = outer.paintView.mDrawInfo.getAutoSaveDrawDataBuilder();
            DrawModel.GifAllFrameData gifAllFrameData = drawDataBuilder.getGifAllFrameData();
            // The auto-save frame rate takes precedence. The main draw data's rate is used only
            // when the auto-save rate is 0 or less.
            int frameRate = autoSaveDrawDataBuilder.getGifAllFrameData().getFrameRate();
            if (frameRate <= 0) {
                frameRate = gifAllFrameData.getFrameRate();
            }

            if (frameRate > 0) {
                // The rate is set on a builder copy of the main draw data's GIF frames, and that
                // copy becomes the GIF frame data.
                outer.paintView.mGifMakeData.setFrameData(gifAllFrameData.toBuilder().setFrameRate(frameRate));
            } else {
                float frameInterval = gifAllFrameData.getFrameIntervalTime();
                // With neither a positive rate nor a positive interval, the GIF frame data is left
                // as it was.
                if (frameInterval > 0.0F) {
                    // Older drafts store a frame interval; convert it to a frame rate clamped to 1..24
                    int fps = Math.round(1.0f / frameInterval);
                    // Example: an interval of 0.125 gives round(8.0) = 8 fps. An interval of 0.01
                    // gives 100, clamped to 24. An interval of 5.0 gives round(0.2) = 0, raised to
                    // 1.
                    if (fps < 1) fps = 1;
                    else if (fps > 24) fps = 24;
                    outer.paintView.mGifMakeData.setFrameData(gifAllFrameData.toBuilder().setFrameRate(fps));
                }
            }

            int canvasWidth;
            int canvasHeight;
            DrawModel.DrawData.CanvasRateType rateType;
            // When the auto-save data has no init width, size and ratio come from the export info
            // and both records are filled in below. Otherwise they come from the main draw data.
            if (autoSaveDrawDataBuilder.getInitCanvasWidth() == 0) {
                canvasWidth = edi.getCanvasWidth();
                canvasHeight = edi.getCanvasHeight();
                rateType = DrawModel.DrawData.CanvasRateType.values()[edi.getRateType()];
                // A stored size of 0 or less on either side falls back to the window size, and the
                // fallback is written back into the export info.
                if (canvasWidth <= 0 || canvasHeight <= 0) {
                    canvasWidth = outer.paintView.windowWidth;
                    canvasHeight = outer.paintView.windowHeight;
                    edi.setCanvasWidth(canvasWidth);
                    edi.setCanvasHeight(outer.paintView.windowHeight);
                }

                autoSaveDrawDataBuilder.setCanvasWidth(canvasWidth);
                autoSaveDrawDataBuilder.setCanvasHeight(canvasHeight);
                int layerCount = drawDataBuilder.getLayersCount();
                // Estimated bytes for all layers at four bytes per pixel. Example: 3 layers at
                // 1080x1920 give 3*1080*1920*4 = 24,883,200. The cast to long happens before
                // multiplying, so the product is computed in long.
                long finalMem = (long) layerCount * canvasWidth * canvasHeight * 4;
                int maxCanvasSize = Math.max(canvasWidth, canvasHeight);
                // Each init field below is set only while it is still 0, and each max field is
                // only ever raised. Values already recorded are therefore kept, while the current
                // layer count and final memory are always overwritten.
                if (edi.getInitCanvasWidth() == 0) {
                    edi.setInitCanvasWidth(canvasWidth);
                }

                if (edi.getInitCanvasHeight() == 0) {
                    edi.setInitCanvasHeight(canvasHeight);
                }

                // A rate type ordinal of 0 or less is replaced by SELF_DEFINE, and the init rate
                // type then copies it if it is unset.
                if (edi.getRateType() <= 0) {
                    edi.setRateType(DrawModel.DrawData.CanvasRateType.SELF_DEFINE.ordinal());
                }

                if (edi.getInitRateType() <= 0) {
                    edi.setInitRateType(edi.getRateType());
                }

                if (edi.getMaxLayerCount() < layerCount) {
                    edi.setMaxLayerCount(layerCount);
                }

                edi.setLayerCount(layerCount);
                if (edi.getMaxMem() < finalMem) {
                    edi.setMaxMem(finalMem);
                }

                edi.setFinalMem(finalMem);
                if (edi.getMaxCanvasSize() < maxCanvasSize) {
                    edi.setMaxCanvasSize(maxCanvasSize);
                }

                // The auto-save record gets the same max, final memory, init size and ratio
                // fill-ins as the export info, using the Unknown enum value in place of 0.
                if (autoSaveDrawDataBuilder.getMaxLayerCount() < layerCount) {
                    autoSaveDrawDataBuilder.setMaxLayerCount(layerCount);
                }

                if (autoSaveDrawDataBuilder.getMaxMem() < finalMem) {
                    autoSaveDrawDataBuilder.setMaxMem(finalMem);
                }

                autoSaveDrawDataBuilder.setFinalMem(finalMem);
                if (autoSaveDrawDataBuilder.getInitCanvasWidth() == 0) {
                    autoSaveDrawDataBuilder.setInitCanvasWidth(canvasWidth);
                }

                if (autoSaveDrawDataBuilder.getInitCanvasHeight() == 0) {
                    autoSaveDrawDataBuilder.setInitCanvasHeight(canvasHeight);
                }

                if (autoSaveDrawDataBuilder.getCanvasRateType() == DrawModel.DrawData.CanvasRateType.Unknown) {
                    autoSaveDrawDataBuilder.setCanvasRateType(DrawModel.DrawData.CanvasRateType.SELF_DEFINE);
                }

                if (autoSaveDrawDataBuilder.getInitRateType() == DrawModel.DrawData.CanvasRateType.Unknown) {
                    autoSaveDrawDataBuilder.setInitRateType(autoSaveDrawDataBuilder.getCanvasRateType());
                }

                if (autoSaveDrawDataBuilder.getMaxCanvasSize() < maxCanvasSize) {
                    autoSaveDrawDataBuilder.setMaxCanvasSize(maxCanvasSize);
                }
            } else {
                canvasWidth = drawDataBuilder.getCanvasWidth();
                canvasHeight = drawDataBuilder.getCanvasHeight();
                // In fix-draft mode the draft opens with its initial ratio type rather than its
                // current one.
                if (outer.paintView.paintVariables.isFixDraft()) {
                    rateType = drawDataBuilder.getInitRateType();
                } else {
                    rateType = drawDataBuilder.getCanvasRateType();
                }
            }

            // A side larger than mMaxTextureSize cannot be loaded, so the user is told and the
            // activity closes. A side of 0 passes this check and is handled next.
            if (canvasWidth <= outer.paintView.mMaxTextureSize && canvasHeight <= outer.paintView.mMaxTextureSize) {
                // A zero side is replaced by the export info's init size when both of its sides
                // are set, otherwise by the auto-save init size.
                if (canvasWidth == 0 || canvasHeight == 0) {
                    if (edi.getInitCanvasWidth() != 0 && edi.getInitCanvasHeight() != 0) {
                        canvasWidth = edi.getInitCanvasWidth();
                        canvasHeight = edi.getInitCanvasHeight();
                    } else {
                        canvasWidth = autoSaveDrawDataBuilder.getInitCanvasWidth();
                        canvasHeight = autoSaveDrawDataBuilder.getInitCanvasHeight();
                    }
                }

                // An Unknown ratio falls back to the auto-save init ratio type.
                if (rateType == DrawModel.DrawData.CanvasRateType.Unknown) {
                    rateType = autoSaveDrawDataBuilder.getInitRateType();
                }

                // The photo count is computed only once per draft. After HasSetPicCount is stored,
                // later loads skip the scan of photo paths.
                if (!autoSaveDrawDataBuilder.getHasSetPicCount()) {
                    ArrayList<String> imagePathList = new ArrayList<>();
                    ArrayList<String> describeList = new ArrayList<>();
                    outer.paintView.getPhotosPath(imagePathList, describeList);
                    autoSaveDrawDataBuilder.setHasSetPicCount(true);
                    autoSaveDrawDataBuilder.setPicCount(imagePathList.size());
                }

                outer.paintView.setDraftSize(canvasWidth, canvasHeight, rateType, false);
                outer.paintView.recoverDraft();
            } else {
                ToastHelper.show(ResourceHelper.getString(R.string.tex_too_large_cant_load_t), ToastHelper.ToastType.ERROR);
                outer.paintView.finishActivity();
            }
        }

    }
}

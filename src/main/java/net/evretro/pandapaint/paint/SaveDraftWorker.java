/*
 * Performs the actual draft save on the paint view's event queue. It waits while replay is busy,
 * writes the export metadata and the draw data, and on success flushes actions and prunes unused
 * auto-save and texture files. For a compressed save it also writes the cover and each layer as
 * tiled strips. A restore save moves data to the auto-save paths instead, and a save-as request
 * also saves a copy. Results reach the listener through longHandler. The finally block always
 * reports completion, resets the saving flags and replays any paint data collected meanwhile.
 */
package net.evretro.pandapaint.paint;

import android.graphics.Rect;
import android.os.Handler;
import android.util.SparseArray;

import com.vondear.rxtools.RxFileTool;

import java.io.File;
import java.util.ArrayList;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.paint.layer.Layer;
import net.evretro.pandapaint.paint.manager.CacheManager;
import net.evretro.pandapaint.paint.model.BrushModel;
import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.paint.model.DrawModel;
import net.evretro.pandapaint.paint.model.ExportDraftInfoModel;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity;
import net.evretro.pandapaint.paint.utils.MemoryUsageUtils;
import net.evretro.pandapaint.paint.utils.TiledImageWriter;
import net.evretro.pandapaint.utils.FileAccessUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;

class SaveDraftWorker implements Runnable {
    final PrepareSaveTask outer;

    SaveDraftWorker(PrepareSaveTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // While replay is not idle, the save is deferred and QueueSaveCompleteTask re-queues this
        // worker after 500 ms. This return comes before the try, so the finally cleanup does not
        // run and the saving flags stay set.
        if (outer.outer.paintView.replayManager != null && !outer.outer.paintView.replayManager.isReplayIdle()) {
            outer.outer.paintView.longHandler.postDelayed(new QueueSaveCompleteTask(SaveDraftWorker.this, SaveDraftWorker.this), 500L);
            return;
        }

        long availableMem;
        try {
            // Losing the GL context cancels the save. onSaveFailed(0) is called directly on this
            // thread, unlike the other results, which are posted. The finally block still runs.
            if (!outer.outer.paintView.checkGLContextValid()) {
                ToastHelper.show(R.string.cancel_save_draft, ToastHelper.ToastType.WARNING);
                if (outer.outer.listener != null) {
                    outer.outer.listener.onSaveFailed(0);
                }

                return;
            }

            ExportDraftInfoModel.ExportDraftInfo.Builder exportDraftInfo = outer.outer.paintView.mDrawInfo.getExportDraftInfo();
            // Marks the draft as a manual save and stamps the modify time and paint version before
            // the export info is written.
            exportDraftInfo.setIsAutoSave(false);
            exportDraftInfo.setModifyTime(System.currentTimeMillis());
            exportDraftInfo.setPaintVer(27);
            // Compression is recorded only for a non-restore save that asked for it, the same
            // condition that later writes cover and tiled layers.
            if (!outer.outer.isRestore && outer.outer.compressLayers) {
                exportDraftInfo.setCompressLayerData(true);
                exportDraftInfo.setCompressLayerType(2);
            }

            exportDraftInfo.setCanvasWidth(outer.outer.paintView.mWidth);
            exportDraftInfo.setCanvasHeight(outer.outer.paintView.mHeight);
            exportDraftInfo.setCoverWidth(outer.coverWidth);
            exportDraftInfo.setCoverHeight(outer.coverHeight);
            DrawModel.DrawData.Builder drawDataBuilder = outer.outer.paintView.mDrawInfo.getAutoSaveDrawDataBuilder();
            // The layer count comes from the live layer manager. The memory, canvas size and max
            // layer figures come from the auto-save draw data, which LoadDrawInfoTask fills in.
            int l = outer.outer.paintView.layerManager.getLayerCount();
            long mem = drawDataBuilder.getFinalMem();
            long maxMem = drawDataBuilder.getMaxMem();
            int c = drawDataBuilder.getMaxCanvasSize();
            int maxL = drawDataBuilder.getMaxLayerCount();
            exportDraftInfo.setLayerCount(l);
            exportDraftInfo.setMaxLayerCount(maxL);
            exportDraftInfo.setFinalMem(mem);
            exportDraftInfo.setMaxMem(maxMem);
            exportDraftInfo.setMaxCanvasSize(c);
            exportDraftInfo.setLastSaveSynPos(exportDraftInfo.getSyncPos());
            DrawInfo.SaveStorageData storageData = outer.outer.paintView.mDrawInfo.saveData(outer.outer.paintView.MINE_KEY, outer.outer.paintView.getRedoUndoActionFragments(false), outer.outer.paintView.getLastActionFragments(), outer.outer.paintView.getTransferActionFragments(), outer.outer.paintView.mGifMakeData.getFrameData(), outer.outer.paintView.layerManager, false);
            // save returns 0 on success, and any other value is treated as an error code.
            int errorCode = outer.outer.paintView.mDrawInfo.save(storageData);
            // A non-zero code is posted to the listener and the rest of the save is skipped, but
            // the finally block still runs. Codes of 4 and above also reset the replay save
            // status.
            if (errorCode != 0) {
                Handler handler = outer.outer.paintView.longHandler;
                PaintView.PaintViewSaveListener listener = outer.outer.listener;
                handler.post(() -> {
                    if (listener != null) {
                        listener.onSaveFailed(errorCode);
                    }

                });
                if (errorCode >= 4 && outer.outer.paintView.replayManager != null) {
                    outer.outer.paintView.replayManager.setSaveStatus(0);
                }

                return;
            }

            if (outer.outer.paintView.replayManager != null) {
                outer.outer.paintView.replayManager.setSaveStatus(0);
            }

            // Only after a successful save are actions restored and flushed and the auto-save
            // brush and paint data deleted.
            outer.outer.paintView.actionManager.restoreActions(CacheManager.getCacheDir(), outer.outer.paintView.mDrawInfo.getPhotoFolderPath(), false);
            outer.outer.paintView.actionManager.flushActions();
            FileHelper.deleteDir(outer.outer.paintView.mDrawInfo.getAutoSaveBrushDataPath());
            FileHelper.deleteDir(outer.outer.paintView.mDrawInfo.getAutoSavePaintDataPath());

            // Remove texture files that no shape brush references any more
            try {
                String texturesFolderPath = outer.outer.paintView.mDrawInfo.getTexturesFolderPath();
                String[] textureNames = new File(texturesFolderPath).list();
                if (textureNames != null) {
                    ArrayList<String> usedTexPaths = new ArrayList<>();
                    for (BrushModel.BrushInfo brushInfo : outer.outer.paintView.mDrawInfo.getBrushDataBuilder().getBrushInfosMap().values()) {
                        String texPath = brushInfo.getBrush().getMaskTexPath();
                        // Only brushes that use a shape add their mask path to the list of
                        // textures to keep.
                        if (brushInfo.getBrush().getUseShape() && !texPath.startsWith(StringDecoder.decode(""))) {
                            usedTexPaths.add(texPath);
                        }
                    }

                    for (String textureName : textureNames) {
                        if (!usedTexPaths.contains(textureName)) {
                            File textureFile = new File(texturesFolderPath + File.separator + textureName);
                            FileAccessUtils.deleteFile(DrawApplication.getInstance(), textureFile);
                        }
                    }
                }
            } catch (Exception ignored) {
            }

            outer.outer.paintView.clearNoUseFiles();
            String file;
            if (!outer.outer.isRestore && outer.outer.compressLayers) {
                if (outer.coverBitmap != null) {
                    file = outer.outer.paintView.mDrawInfo.getCoverPath(true);
                    if (!FileHelper.saveBitmap(file, outer.coverBitmap, false, 72, 95)) {
                        ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                    }

                    // The cover bitmap is recycled whether or not the write succeeded, so it must
                    // not be used after this point.
                    outer.coverBitmap.recycle();
                }

                // Write each layer in horizontal strips sized from about 30% of the available memory
                availableMem = MemoryUsageUtils.getAvailableMemory();
                long nav = (long)(availableMem * 0.3);
                // mb is a strip height in rows: 30% of available memory divided by one row's bytes
                // (width * 4), and never less than 500. Example: with 400,000,000 available and a
                // width of 2000, this gives 120,000,000 / 8000 = 15,000 rows.
                int mb = Math.max((int)(nav / (outer.outer.paintView.mWidth * 4)), 500);
                SparseArray<ArrayList<Layer>> layerGroupMap = outer.outer.paintView.layerManager.getLayerGroups();

                // Every layer of every group is written. The SparseArray is walked by position
                // with valueAt.
                for(int i = 0; i < layerGroupMap.size(); ++i) {
                    ArrayList<Layer> groupLayerList = layerGroupMap.valueAt(i);

                    for (Layer layer : groupLayerList) {
                        String layerPath = outer.outer.paintView.mDrawInfo.getLayerFolderPath() + File.separator + layer.getId();
                        TiledImageWriter writer = new TiledImageWriter();
                        TiledImageWriter.TiledImageOptions writerOptions = new TiledImageWriter.TiledImageOptions();
                        // Each layer is written as a tiled file with one sample per pixel, under
                        // the layer folder, and the layer id is its file name.
                        writerOptions.samplesPerPixel = 1;
                        writerOptions.width = layer.getWidth();
                        writerOptions.height = layer.getHeight();
                        writerOptions.tiled = true;
                        writer.open(layerPath, writerOptions);

                        // Example: a height of 1200 with mb 500 writes strips at y = 0, 500 and
                        // 1000 with heights 500, 500 and 200. Math.min trims the last strip.
                        for(int y = 0; y < layer.getHeight(); y += mb) {
                            int regionHeight = Math.min(mb, layer.getHeight() - y);
                            writer.writeRegion(layer.getLayerBitmap().readRegionBytes(new Rect(0, y, layer.getWidth(), y + regionHeight)), 0, y, layer.getWidth(), regionHeight);
                        }

                        writer.finish();
                    }
                }
            }

            // A restore save moves brush and paint data to the auto-save paths and flags the draft
            // as auto-saved. It then stores the record in the database and deletes the layer
            // folder and cover.
            if (outer.outer.isRestore) {
                RxFileTool.moveFile(outer.outer.paintView.mDrawInfo.getBrushDataPath(), outer.outer.paintView.mDrawInfo.getAutoSaveBrushDataPath());
                RxFileTool.moveFile(outer.outer.paintView.mDrawInfo.getPaintDataPath(), outer.outer.paintView.mDrawInfo.getAutoSavePaintDataPath());
                outer.outer.paintView.mDrawInfo.getExportDraftInfo().setIsAutoSave(true);
                PaintLocalDao.getInstance().saveDrawInfo(outer.outer.paintView.mDrawInfo);
                RxFileTool.deleteDir(outer.outer.paintView.mDrawInfo.getLayerFolderPath());
                RxFileTool.deleteFileOrDir(outer.outer.paintView.mDrawInfo.getCoverPath(false));
            }

            if (outer.outer.paintView.mSaveAsDraftCommon) {
                // Save-as copies the draft under a new folder name with the requested title. The
                // finally block clears the request so the next save is not a copy.
                boolean success = outer.outer.paintView.mDrawInfo.saveAs(DrawInfo.newFolderName(), outer.outer.paintView.mSaveAsDraftTitle);
                if (success) {
                    ToastHelper.show(ResourceHelper.getString(R.string.backup_success), ToastHelper.ToastType.SUCCESS);
                } else {
                    ToastHelper.show(ResourceHelper.getString(R.string.backup_failed_error_code), ToastHelper.ToastType.ERROR);
                }
            }

            Handler handler = outer.outer.paintView.longHandler;
            PaintView.PaintViewSaveListener listener = outer.outer.listener;
            handler.post(() -> {
                if (listener != null) {
                    listener.onSaveSucceeded();
                }

            });
            // mSaveNumber records the highest action number at the moment of this successful save.
            outer.outer.paintView.mSaveNumber = outer.outer.paintView.getAllActionsMaxNumber();
        } catch (Exception e) {
            e.printStackTrace();
            com.vondear.rxtools.RxLogTool.saveErrorLog(e, ResourceHelper.getString(R.string.sdcard_root_folder));
            Handler handler = outer.outer.paintView.longHandler;
            PaintView.PaintViewSaveListener listener = outer.outer.listener;
            handler.post(() -> {
                if (listener != null) {
                    listener.onSaveFailed(199);
                }

            });
            return;
        } finally {
            // onSaveDone is posted after success, after failure and after a cancelled context, but
            // not when the save was deferred for replay.
            Handler handler = outer.outer.paintView.longHandler;
            PaintView.PaintViewSaveListener listener = outer.outer.listener;
            handler.post(() -> {
                if (listener != null) {
                    listener.onSaveDone();
                }

            });
            outer.outer.paintView.mIsSaveDraft = false;
            // Except on restore, the entries held in mHisPDatas are applied by type and the list
            // is cleared; entries of any other type are skipped. Receiving is then switched back
            // on. On restore, mReadyToReceiveMsg stays false.
            if (!outer.outer.isRestore) {
                if (!outer.outer.paintView.mHisPDatas.isEmpty()) {
                    for (Object data : outer.outer.paintView.mHisPDatas) {
                        if (data instanceof PaintView.HistoryPaintData) {
                            outer.outer.paintView.addPaintData((PaintView.HistoryPaintData) data);
                        } else if (data instanceof WebSocketDataEntity.HistoryPaintItem) {
                            outer.outer.paintView.addPaintData((WebSocketDataEntity.HistoryPaintItem) data);
                        }
                    }
                }

                outer.outer.paintView.mHisPDatas.clear();
                outer.outer.paintView.mReadyToReceiveMsg = true;
                outer.outer.paintView.addAllPaintDataReceiveWhenNotReady(true);
            }

            if (outer.outer.paintView.replayManager != null) {
                outer.outer.paintView.replayManager.setSaving(false);
            }

            outer.outer.paintView.mSaveAsDraftCommon = false;
            outer.outer.paintView.mSaveAsDraftTitle = null;
        }

    }
}

/*
 * Receives the result of the cover capture for a draft save. onCaptureProgress queues
 * PrepareSaveTask with the cover bitmap and size, which begins the save. onCaptured does nothing,
 * and onError shows an error toast. The restore and compress flags are held here so
 * SaveDraftWorker can read them.
 */
package net.evretro.pandapaint.paint;

import android.graphics.Bitmap;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.utils.ToastHelper;

class SaveCoverCallback implements PaintView.CaptureCallback {
    final PaintView paintView;
    final PaintView.PaintViewSaveListener listener;
    final boolean isRestore;
    final boolean compressLayers;

    SaveCoverCallback(PaintView paintView, PaintView.PaintViewSaveListener listener, boolean isRestore, boolean compressLayers) {
        this.paintView = paintView;
        this.listener = listener;
        this.isRestore = isRestore;
        this.compressLayers = compressLayers;
    }

    @Override
    public void onError(String message) {
        ToastHelper.show(message + StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
    }

    @Override
    public void onCaptureProgress(Bitmap coverBitmap, final int coverWidth, final int coverHeight) {
        paintView.queueEvent(new PrepareSaveTask(SaveCoverCallback.this, coverWidth, coverHeight, coverBitmap));
    }

    @Override
    public void onCaptured(Bitmap coverBitmap) {
    }
}

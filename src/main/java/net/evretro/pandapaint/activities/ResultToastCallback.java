/*
 * Receives the export result from the paint view and shows an error toast if no path came back, or
 * a success toast otherwise. It then runs the export's onDone and passes the path, which may be
 * null, to showExportResult with the callback, platform, size and format kept in ExportCallback.
 */
package net.evretro.pandapaint.activities;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.utils.ToastHelper;

class ResultToastCallback implements PaintView.PaintViewResultListener {

    final ExportCallback exportCallback;

    ResultToastCallback(ExportCallback exportCallback) {
        this.exportCallback = exportCallback;
    }

    @Override
    public void onResult(String path) {
        if(path == null) {
            exportCallback.activity.runOnUiThread(() -> ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR));
        } else {
            exportCallback.activity.runOnUiThread(() -> ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS));
        }
        // The toasts and onDone are posted with runOnUiThread, but showExportResult below is
        // called directly on whatever thread delivered the result.
        exportCallback.activity.runOnUiThread(exportCallback.onDone);
        exportCallback.activity.showExportResult(exportCallback.callback, exportCallback.platform, path, exportCallback.size, exportCallback.format);
    }

    @Override
    public void onSaveSuccess() {

    }
}

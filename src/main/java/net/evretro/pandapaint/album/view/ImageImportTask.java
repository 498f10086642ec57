/*
 * Uploads each selected local image as a new album work, on a worker thread. It first takes the
 * album's current works and their count. Each path is then decoded into a bitmap of at most
 * 1080x1920, saved as PNG to a temporary file for that index, and passed to the activity's OSS
 * uploader. Every upload gets its own ImportUploadListener, and all of them share the same works
 * list and starting count.
 */
package net.evretro.pandapaint.album.view;

import android.graphics.Bitmap;

import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.ToastHelper;

class ImageImportTask implements Runnable{

    final List paths;
    final PaintAlbumManagerActivity activity;

    ImageImportTask(PaintAlbumManagerActivity act,List p) {
        this.activity = act;
        paths = p;
    }

    @Override
    public void run() {
        List works = activity.collectAlbumWorks();
        // Taken before any upload, so listeners can subtract it and count only the newly imported
        // works.
        int initialSize = works.size();
        for(int index = 0;index < paths.size();index++){
            String path = (String)paths.get(index);
            Bitmap bitmap = com.vondear.rxtools.RxImageTool.getBitmap(path, 1080, 1920);
            // A path that cannot be decoded ends the loop and closes the dialog; uploads started
            // for earlier paths keep running.
            if(bitmap == null){
                ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                activity.dismissProgressDialog();
                return;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            String saveFile = FileHelper.getTempImagePath(index);
            com.vondear.rxtools.RxImageTool.save(bitmap, saveFile, Bitmap.CompressFormat.PNG);
            activity.ossUploader.uploadFile(saveFile, FansHelper.buildNameDefault(11), new ImportUploadListener(this, works, width, height, initialSize));
        }
    }
}

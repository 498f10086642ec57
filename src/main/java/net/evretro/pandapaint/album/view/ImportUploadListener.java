/*
 * Handles the result of one upload started by ImageImportTask. Every listener from the same import
 * appends to one shared works list. The listener whose append makes the number of new works reach
 * the number of paths closes the progress dialog. It then posts a save of the whole list to the UI
 * thread.
 */
package net.evretro.pandapaint.album.view;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.util.List;

import net.evretro.pandapaint.common.OssUploader;
import net.evretro.pandapaint.net.bean.AlbumWork;
import net.evretro.pandapaint.utils.ToastHelper;

class ImportUploadListener implements OssUploader.UploadListener{

    final ImageImportTask task;
    final List works;
    final int width;
    final int height;
    final int initialSize;

    ImportUploadListener(ImageImportTask t, List w, int w2, int h, int s) {
        task = t;
        works = w;
        width = w2;
        height = h;
        initialSize = s;
    }

    @Override
    public void onError(String msg) {
        // A failed upload closes the dialog and shows the uploader's message, but it does not stop
        // the other uploads.
        task.activity.dismissProgressDialog();
        ToastHelper.show(msg, ToastHelper.ToastType.ERROR);
    }

    @Override
    public void onProgress2(PutObjectRequest request, long currentSize, long totalSize) {

    }

    @Override
    public void onUploaded(String objName) {
        works.add(new AlbumWork(0L, objName, width, height, 2));
        // 全部上传完成后保存到画册
        if(works.size() - initialSize >= task.paths.size()) {
            task.activity.dismissProgressDialog();
            task.activity.runOnUiThread(new UploadCompleteRunnable(this));
        }
    }
}

/*
 * Encodes a frame sequence into a video file at path on a background thread through VideoEncoder
 * and passes the encoder's frame index callbacks on as progress. Start, success, error and finish
 * reporting come from AbstractSaveTask.
 */
package net.evretro.pandapaint.paint.export.task;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;

import java.io.File;

import net.evretro.pandapaint.paint.encoder.VideoEncoder;
import net.evretro.pandapaint.paint.export.FrameIterator;
import net.evretro.pandapaint.paint.export.IndexCallback;
import net.evretro.pandapaint.paint.export.callback.ResultCallback;

@SuppressLint("StaticFieldLeak")
public class BitmapExportTask extends AbstractSaveTask implements IndexCallback {

    private final int mode2;

    private BitmapExportTask(FrameIterator<Bitmap> bitmaps, int mode, ResultCallback<String> callback, String path, int mode2) {
        super(bitmaps, mode, callback, path);
        this.mode2 = mode2;
    }

    /**
     * 采用视频格式保存
     *
     * @param bitmaps  帧位图
     * @param mode     编码参数
     * @param callback 结果回调
     * @param path     保存路径
     */
    public static void start(FrameIterator<Bitmap> bitmaps, int mode, ResultCallback callback, String path) {
        // Delegates with mode2 set to 0.
        startWithMode(bitmaps, mode, callback, path, 0);
    }

    public static void startWithMode(FrameIterator<Bitmap> bitmaps, int mode, ResultCallback callback, String path, int mode2) {
        // If creating or starting the task throws, the exception message is passed to onError.
        try {
            new BitmapExportTask(bitmaps, mode, callback, path, mode2).execute();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.getMessage());
        }
    }


    @Override
    protected String doInBackground(Void... voids) {
        // Encoding runs only on API level 18 and above. On older devices success keeps its default
        // of false, so the returned path still leads to an error report.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            VideoEncoder encoder = new VideoEncoder(bitmaps, mode, new File(path), mode2, this);
            success = encoder.encode();
        }
        return path;
    }

    /**
     * Each frame index from the encoder is published as progress and reaches the callback as a
     * string on the main thread.
     */
    @Override
    public void onIndex(int i) {
        reportProgress(i);
    }

}

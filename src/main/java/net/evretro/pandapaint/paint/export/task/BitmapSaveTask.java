/*
 * Writes a frame sequence as an animated GIF to path on a background thread with
 * AnimatedGifEncoder and reports through ResultCallback. A frame source that also implements
 * FrameProcessor is prepared before the work, receives each frame after it is encoded, and is
 * finished once the result is reported. Progress goes 0, 2, then 2..92 across frames, then 92, 95,
 * 98 and 100. The outcome comes from the success flag, because the path is returned even after I/O
 * errors or a missing frame.
 */
package net.evretro.pandapaint.paint.export.task;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.encoder.AnimatedGifEncoder;
import net.evretro.pandapaint.paint.export.FrameIterator;
import net.evretro.pandapaint.paint.export.FrameProcessor;
import net.evretro.pandapaint.paint.export.callback.ResultCallback;

@SuppressLint("StaticFieldLeak")
public class BitmapSaveTask extends AsyncTask<Void, Integer, String> {

    private final ResultCallback callback;
    private final FrameIterator<Bitmap> bitmaps;
    // 每帧时长(毫秒)
    private final float quality;
    // 保存路径
    private final String path;
    // 画质(取色采样间隔, 1 最好)
    private int level;

    private boolean fillWhite;
    /**
     * Set true when the work starts. A null frame or an I/O exception clears it, and onPostExecute
     * reads it.
     */
    private boolean success;


    private BitmapSaveTask(FrameIterator<Bitmap> bitmaps, float quality, ResultCallback<String> callback, String path, int level, boolean fillWhite) {
        this.callback = callback;
        this.bitmaps = bitmaps;
        this.quality = quality;
        this.path = path;
        this.level = level;
        this.fillWhite = fillWhite;
    }

    private void reportProgress(int progress) {
        publishProgress(progress);
    }

    /**
     * 采用 Gif 格式保存
     *
     * @param bitmaps  帧位图
     * @param quality  每帧时长(毫秒)
     * @param callback 结果回调
     * @param path     保存路径
     */
    public static void start(FrameIterator<Bitmap> bitmaps, float quality, ResultCallback callback, String path, int cp, boolean fillWhite) {
        try {
            // If creating or starting the task throws, its message is passed to onError.
            new BitmapSaveTask(bitmaps, quality, callback, path, cp, fillWhite).execute();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.getMessage());
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        success = true;
        reportProgress(0);
        OutputStream os = null;
        try {
            os = new FileOutputStream(path);
            AnimatedGifEncoder encoder = new AnimatedGifEncoder();
            encoder.start(os);
            encoder.setRepeat(0);
            // The cast truncates the per-frame duration, e.g. 83.9 becomes 83.
            encoder.setDelay((int) quality);
            if (fillWhite) encoder.setBackgroundColor(Color.BLACK);
            // level is passed to the encoder unchanged.
            encoder.setQuality(level);
            reportProgress(2);
            // Cancellation is checked only once, before the first frame. Returning early still
            // runs the finally block that closes the stream.
            if (bitmaps.size() > 0) {
                if (isCancelled()) {
                    return null;
                }
                int i = 0;
                while (bitmaps.hasNext()) {
                    Bitmap bitmap = bitmaps.next();
                    // A null frame stops the loop and marks failure, but the encoder is still
                    // finished and the stream flushed and closed below.
                    if (bitmap == null) {
                        success = false;
                        break;
                    } else {
                        encoder.addFrame(bitmap, false, 0L);
                        if (bitmaps instanceof FrameProcessor) {
                            ((FrameProcessor) bitmaps).accept(bitmap);
                        }
                    }
                    // Progress is spread linearly over 2..92 and reported after each frame. With
                    // 10 frames, i = 4 reports 4 * 90 / 10 + 2 = 38.
                    reportProgress(i * 90 / bitmaps.size() + 2);
                    ++i;
                }
            }
            reportProgress(92);
            encoder.finish();
            reportProgress(95);
            os.flush();
            reportProgress(98);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            success = false;
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        } finally {
            // Close errors are only logged and leave success unchanged.
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 100 is published whether or not the save worked.
        reportProgress(100);
        return path;
    }

    @Override
    protected void onPostExecute(String result) {
        // An error is reported unless the result is non-null and success is true. The
        // FrameProcessor is finished before onFinish in both cases.
        if (result == null || !success) {
            callback.onError(StringDecoder.decode(""));
        } else {
            callback.onSuccess(result);
        }
        if (bitmaps instanceof FrameProcessor) {
            ((FrameProcessor) bitmaps).finish();
        }
        callback.onFinish();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values.length > 0 && values[0] != null && callback != null) {
            callback.onProgress(values[0].toString());

        }
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
        // Preparation runs on the main thread before doInBackground starts.
        if (bitmaps instanceof FrameProcessor) {
            ((FrameProcessor) bitmaps).prepare();
        }
    }
}

/*
 * Base for background save tasks that turns the AsyncTask lifecycle into ResultCallback calls on
 * the main thread. Subclasses do the work in doInBackground and set success. onStart fires before
 * the work, and progress integers are passed on as strings. At the end the task reports either
 * success with the returned path or an error, then onFinish in both cases.
 */
package net.evretro.pandapaint.paint.export.task;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.export.FrameIterator;
import net.evretro.pandapaint.paint.export.callback.ResultCallback;

@SuppressLint("StaticFieldLeak")
public abstract class AbstractSaveTask extends AsyncTask<Void, Integer, String> {

    protected final ResultCallback callback;
    protected final FrameIterator<Bitmap> bitmaps;
    protected final int mode;

    // 保存路径
    protected final String path;

    protected boolean success;


    protected AbstractSaveTask(FrameIterator<Bitmap> bitmaps, int mode, ResultCallback<String> callback, String path) {
        this.callback = callback;
        this.bitmaps = bitmaps;
        this.mode = mode;
        this.path = path;
    }

    protected void reportProgress(int progress) {
        publishProgress(progress);
    }

    @Override
    protected void onPostExecute(String result) {
        // A subclass that never sets success therefore always reports an error.
        if (result == null || !success) {
            callback.onError(StringDecoder.decode(""));
        } else {
            callback.onSuccess(result);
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
    }

}

/*
 * A response body that passes length and type through from the wrapped body and counts bytes as
 * its source is read. After each read it reports the running total, the declared length and
 * whether the end was reached to a ProgressListener.
 */
package net.evretro.pandapaint.utils.network;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 用于组装拦截器，用于拼装进度
 */

public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody responseBody;
    private BufferedSource bufferedSource;
    private ProgressListener progressListener;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override public long contentLength() {
        return responseBody.contentLength();
    }

    @Override public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        // Built once and then reused, so every caller shares one stream and the count keeps
        // growing across reads instead of starting over.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0;

            @Override public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // At end of stream, read returns -1, which adds nothing to the total, and that
                // final callback has done set. Example: a 1000-byte body read as 600 and then 400
                // bytes reports 600/1000, 1000/1000, then 1000/1000 done.
                totalBytesRead += (bytesRead != -1 ? bytesRead : 0);
                // With no listener the bytes are still counted, just not reported. The total
                // passed is contentLength, which is -1 when the length is unknown.
                if (progressListener != null) {
                    progressListener.onProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                }
                return bytesRead;
            }
        };
    }

    public interface ProgressListener {
        void onProgress(long current, long total, boolean done);
    }
}

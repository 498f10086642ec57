/*
 * Wraps each response body in a ProgressResponseBody, so the listener hears about bytes as the
 * caller reads the body rather than when the response arrives.
 */
package net.evretro.pandapaint.utils.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 自定义拦截器，用于获取当前网络下载进度
 */

public class ProgressInterceptor implements Interceptor {

    ProgressResponseBody.ProgressListener listener;

    public void setListener(ProgressResponseBody.ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The body is bound to the listener held at the moment this runs; setting another listener
        // later does not affect bodies already wrapped.
        Response originalResponse = chain.proceed(chain.request());
        return originalResponse.newBuilder()
                .body(new ProgressResponseBody(originalResponse.body(), listener))
                .build();
    }
}

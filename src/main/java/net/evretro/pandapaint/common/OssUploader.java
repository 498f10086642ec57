/*
 * Uploads local files to an object-storage bucket through an OSS SDK client built from the
 * endpoint, bucket and credentials in StringConstants. uploadFile rejects empty or missing files,
 * then starts an asynchronous put. Progress, success with the object key, or error text go to an
 * UploadListener, and the request and task are returned for tracking. After a failed upload, if
 * the user is logged in, is VIP and has network, the client is rebuilt, but only once per uploader
 * instance as tracked by hasRetried.
 */
package net.evretro.pandapaint.common;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.vondear.rxtools.RxNetTool;

import java.io.File;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.utils.VipUtils;

public class OssUploader {

    private OSSClient ossClient;
    /**
     * False after construction and true after reinitClient, which limits the rebuild to once.
     */
    private boolean hasRetried = false;

    public OssUploader() {
        initClient(false);
    }

    /**
     * Timeouts are 20 seconds. The client allows up to 5 concurrent requests, and the SDK retries
     * a failed request up to 2 times before reporting failure.
     */
    private void initClient(boolean prod) {
        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(StringConstants.OSS_ACCESS_KEY_ID, StringConstants.OSS_ACCESS_KEY_SECRET);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(20000);
        conf.setSocketTimeout(20000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);

        OSSLog.enableLog();

        hasRetried = prod;
        // Replacing ossClient changes only uploads started after this point.
        ossClient = new OSSClient(DrawApplication.getInstance(), StringConstants.OSS_ENDPOINT, credentialProvider, conf);
    }

    private void reinitClient() {
        initClient(true);
    }

    public UploadResult uploadFile(String localPath, String remotePath, UploadListener listener) {

        try {
            File checkFile = new File(localPath);
            // File.length() returns 0 for a missing file, so missing and empty files both report
            // an error synchronously and return null. Callers must check the result for null.
            if (checkFile.length() <= 0) {
                listener.onError(StringDecoder.decode(""));
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(StringDecoder.decode(""));
            return null;
        }

        PutObjectRequest put = new PutObjectRequest(StringConstants.OSS_BUCKET, remotePath, localPath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                listener.onProgress2(request, currentSize, totalSize);
            }
        });

        OSSAsyncTask<PutObjectResult> task = ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d(StringDecoder.decode(""), StringDecoder.decode(""));
                Log.d(StringDecoder.decode(""), result.getETag());
                Log.d(StringDecoder.decode(""), result.getRequestId());
                // Reports the object key, which is the remotePath given to the put request.
                listener.onUploaded(request.getObjectKey());
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // When both exceptions are present, the listener gets onError twice, once for
                // each.
                boolean handled = false;
                if (clientException != null) {
                    clientException.printStackTrace();
                    listener.onError(StringDecoder.decode(""));
                    handled = true;
                }

                if (serviceException != null) {
                    String errorMessage = serviceException.getRawMessage();
                    Log.e(StringDecoder.decode(""), serviceException.getErrorCode());
                    Log.e(StringDecoder.decode(""), serviceException.getRequestId());
                    Log.e(StringDecoder.decode(""), serviceException.getHostId());
                    Log.e(StringDecoder.decode(""), errorMessage);
                    listener.onError(errorMessage);
                    handled = true;
                }

                // Switch the client to the other endpoint once for later uploads
                if (AppState.loginUser.hasLogin() && VipUtils.isVip() && !hasRetried && RxNetTool.isNetworkAvailable(DrawApplication.getInstance())) {
                    // Runs after the error callbacks above and sets hasRetried to true, so the
                    // rebuilt client serves only later uploads and no second rebuild happens.
                    reinitClient();
                }

                // Ensures the listener still hears of a failure when the SDK passes neither
                // exception.
                if (!handled) {
                    listener.onError(StringDecoder.decode(""));
                }
            }
        });

        UploadResult result = new UploadResult();
        result.request = put;
        result.task = task;
        return result;
    }

    /**
     * Pairs the put request with its async task so the caller can follow the upload after
     * uploadFile returns.
     */
    public static class UploadResult {
        public PutObjectRequest request;
        public OSSAsyncTask task;
    }

    public interface UploadListener {
        void onUploaded(String remotePath);
        void onError(String msg);
        void onProgress2(PutObjectRequest request, long currentSize, long totalSize);
    }

}

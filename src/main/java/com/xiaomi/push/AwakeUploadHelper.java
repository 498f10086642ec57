package com.xiaomi.push;

import android.content.Context;

/**
 * Where awake information goes: the uploader and the remote setting of how to upload.
 */
public class AwakeUploadHelper {
    private static AwakeUploadHelper instance;
    private MessageUploader uploader;
    private int uploadWay;

    public static synchronized AwakeUploadHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AwakeUploadHelper();
        }
        return instance;
    }

    public void setUploader(MessageUploader uploader) {
        this.uploader = uploader;
    }

    public void setUploadWay(int uploadWay) {
        this.uploadWay = uploadWay;
    }
}

/*
 * Finishes a create submit once SubmitCallback has uploaded the cover and started the draft
 * upload. On success it posts message 3, closing the progress dialog, and calls createIdea with
 * the values and cover key held in submitCallback plus this draft key; on failure message 1
 * re-enables submit and shows the error.
 */
package net.evretro.pandapaint.activities;

import android.os.Message;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import net.evretro.pandapaint.common.OssUploader;

class DraftUploadCallback implements OssUploader.UploadListener{
    final SubmitCallback submitCallback;
    final String uploadKey;
    DraftUploadCallback(SubmitCallback submitCallback, String uploadKey){
        this.submitCallback = submitCallback;
        this.uploadKey = uploadKey;
    }
    @Override
    public void onProgress2(PutObjectRequest request, long currentSize, long totalSize) {

    }

    @Override
    public void onUploaded(String filePath) {
        submitCallback.activity.messageHandler.sendEmptyMessage(3);
        submitCallback.activity.createIdea(submitCallback.title, submitCallback.summary, submitCallback.content, submitCallback.coverKey, uploadKey);
    }

    @Override
    public void onError(String msg) {
        Message message = new Message();
        message.what = 1;
        message.obj = msg;
        submitCallback.activity.messageHandler.sendMessage(message);
    }
}

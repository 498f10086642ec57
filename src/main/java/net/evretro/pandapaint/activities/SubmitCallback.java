/*
 * Runs after the cover upload of a new idea, holding the activity and the form values read at
 * submit time. On success it closes the progress dialog and either calls createIdea with no draft,
 * when draftPath is empty, or posts message 4 and uploads the draft under a fresh key with
 * DraftUploadCallback. On failure message 2 re-enables submit and shows the cover error.
 */
package net.evretro.pandapaint.activities;

import android.os.Message;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.common.OssUploader;

class SubmitCallback implements OssUploader.UploadListener {
    final CreateDrawIdeaActivity activity;
    final String draftPath;
    final String title;
    final String summary;
    final String content;
    /**
     * Key the cover was uploaded under, sent as the cover value instead of the local path.
     */
    final String coverKey;
    SubmitCallback(CreateDrawIdeaActivity activity, String draftPath, String title, String summary, String content, String coverKey){
        this.activity = activity;
        this.draftPath = draftPath;
        this.title = title;
        this.summary = summary;
        this.content = content;
        this.coverKey = coverKey;
    }

    @Override
    public void onProgress2(PutObjectRequest request, long currentSize, long totalSize) {

    }

    @Override
    public void onUploaded(String filePath) {
        activity.dismissProgress();
        if( TextUtils.isEmpty(draftPath) ){
            activity.createIdea(title, summary, content, coverKey, null);
        }
        else{
            activity.messageHandler.sendEmptyMessage(4);
            final String uploadDraftKey = FansHelper.buildNameDefault(9);
            activity.uploader.uploadFile(draftPath, uploadDraftKey, new DraftUploadCallback(this, uploadDraftKey));
        }
    }

    @Override
    public void onError(String msg) {
        Message message = new Message();
        message.what = 2;
        message.obj = msg;
        activity.messageHandler.sendMessage(message);
    }
}

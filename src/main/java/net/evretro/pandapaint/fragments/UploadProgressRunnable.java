/*
 * Stores the latest byte count in the cover or draft field of the shared upload info and refreshes
 * the dialog, running on the UI thread because storage progress arrives on another thread. The two
 * uploads of a draft write separate fields, so updateUploadProgress can add them into one total.
 * Nothing is updated once the task is cancelled.
 */
package net.evretro.pandapaint.fragments;

class UploadProgressRunnable implements Runnable {

    final FileUploadCallback uploadCallback;
    /**
     * Bytes sent so far for this one object, not for the whole draft.
     */
    final long progress;

    UploadProgressRunnable(
            FileUploadCallback uploadCallback,
            long progress
    ) {
        this.uploadCallback = uploadCallback;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (!uploadCallback.info.isCancelUpload()) {
            if (uploadCallback.isCover)
                uploadCallback.info.setUploadCoverLength(progress);
            else
                uploadCallback.info.setUploadDraftLength(progress);
            uploadCallback.fragment.updateUploadProgress(uploadCallback.info);
        }
    }
}

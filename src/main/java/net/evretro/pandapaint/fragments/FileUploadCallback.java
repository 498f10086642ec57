/*
 * Listens to one storage upload; each draft upload starts two of these, one for the exported draft
 * archive and one for the cover image. Both share one UploadDraftInfo and count finished and
 * successful objects in it. The second object to finish decides the outcome: two successes start
 * the sync request through DraftSubmitCallback, anything else reports a network failure. Progress
 * events hop to the UI thread and update the byte count of whichever object this listener tracks.
 */
package net.evretro.pandapaint.fragments;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.api.CloudApi;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.OssUploader;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.model.UploadDraftInfo;
import net.evretro.pandapaint.utils.ResourceHelper;

class FileUploadCallback implements OssUploader.UploadListener {

    /**
     * Shared by both listeners of a draft, so counters and byte totals written here are seen by
     * the other listener too.
     */
    final UploadDraftInfo info;
    final String key;
    /**
     * Directories deleted when this upload ends; the cover listener receives null for both, so
     * only the draft-file listener removes the temporary export and cover folders.
     */
    final String tempDir;
    final String coverDir;
    /**
     * True for the cover listener; picks which byte-progress field UploadProgressRunnable writes.
     */
    final boolean isCover;
    final LocalDraftFragment fragment;

    FileUploadCallback(
            LocalDraftFragment fragment,
            UploadDraftInfo info,
            String k,
            String t,
            String c,
            boolean co) {
        this.fragment = fragment;
        this.info = info;
        this.key = k;
        this.tempDir = t;
        this.coverDir = c;
        this.isCover = co;
    }

    @Override
    public void onError(String s) {
        // Counters change only for a live task; temporary files are deleted either way.
        if (!info.isCancelUpload()) {
            info.setUploadObjCount(info.getUploadObjCount() + 1);
            // A failure is reported only when this is the second object to finish. If the first
            // object fails, the second one's callback reports it: a later success gives count 2
            // with success count 1, which reaches the failure branch in onUploaded.
            if (info.getUploadObjCount() == 2) {
                fragment.onUploadFailed(
                        ResourceHelper.getString(R.string.check_net),
                        info,
                        key
                );
            }
        }
        fragment.deleteTempFiles(tempDir, coverDir);
    }

    @Override
    public void onUploaded(String s) {
        if (!info.isCancelUpload()) {
            info.setUploadObjCount(info.getUploadObjCount() + 1);
            info.setUploadObjSuccessCount(info.getUploadObjSuccessCount() + 1);

            // draft file and cover are two objects; submit once both have finished
            if (info.getUploadObjCount() == 2) {
                if (info.getUploadObjSuccessCount() == 2) {
                    // Registers the draft with the server under the logged-in user's id, using the
                    // object names and cover size UploadTaskCallback stored in info.
                    RetrofitManager.getInstance()
                            .createPrimaryService(CloudApi.class)
                            .syncDraft(
                                    AppState.loginUser.getId(),
                                    info.getmUuid(),
                                    info.getmName(),
                                    info.getmFileUrl(),
                                    info.getmCoverUrl(),
                                    info.getCoverWidth(),
                                    info.getCoverHeight()
                            ).enqueue(new DraftSubmitCallback(this));
                } else if (!info.isCancelUpload()) {
                    fragment.onUploadFailed(
                            ResourceHelper.getString(R.string.check_net),
                            info,
                            key
                    );
                }
            }
        }
        // Runs after the outcome is handled, cancelled or not, so the temporary archive is removed
        // even while the sync request is still pending.
        fragment.deleteTempFiles(tempDir, coverDir);
    }

    @Override
    public void onProgress2(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
        // The storage SDK reports progress off the UI thread; only the current byte count is
        // passed on, the total comes from info.
        fragment.activity.runOnUiThread(new UploadProgressRunnable(this, currentSize));
    }
}

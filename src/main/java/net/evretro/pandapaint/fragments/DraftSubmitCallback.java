/*
 * Sends the final server call that registers an uploaded draft, after its draft file and cover
 * have both reached storage. It is created by FileUploadCallback once both objects succeed, and
 * reads the upload task's state through that callback's info, key and fragment. Success moves the
 * batch on to the next draft; a network error or an error reply ends the batch through the
 * fragment's failure path.
 */
package net.evretro.pandapaint.fragments;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.model.result.UploadDraftResult;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.ResourceHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DraftSubmitCallback implements Callback<UploadDraftResult> {

    /**
     * Owning upload callback; supplies the shared UploadDraftInfo, the task key used to look the
     * batch up in the fragment, and the fragment itself.
     */
    final FileUploadCallback uploadCallback;

    DraftSubmitCallback(FileUploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    /**
     * Transport-level failure with no usable response, reported with the generic network-check
     * message.
     */
    @Override
    public void onFailure(Call<UploadDraftResult> call, Throwable throwable) {
        // A cancelled task is dropped silently: the user already saw the cancel toast, and the
        // task is no longer in the fragment's task map.
        if (!uploadCallback.info.isCancelUpload()) {
            uploadCallback.fragment.onUploadFailed(
                    ResourceHelper.getString(R.string.check_net),
                    uploadCallback.info,
                    uploadCallback.key
            );
        }
    }

    @Override
    public void onResponse(
            Call<UploadDraftResult> call,
            Response<UploadDraftResult> response
    ) {
        if (!uploadCallback.info.isCancelUpload()) {
            // parseApiResult decides success from the response; on failure its message is the text
            // shown to the user.
            AndroidUtils.ApiResult result = AndroidUtils.parseApiResult(response);
            if (result.success) {
                uploadCallback.fragment.activity.changeBaseLoadingDialogMessage(
                        ResourceHelper.getString(R.string.upload_success)
                );
                // Flags the cloud draft list as stale so that screen reloads and shows the newly
                // synced draft.
                CloudDraftFragment.needsRefresh = true;
                // Waits one second, then advances the batch index and starts the next draft,
                // unless the task was cancelled or removed in the meantime.
                uploadCallback.fragment.scheduleNextUpload(uploadCallback.key);
            } else {
                uploadCallback.fragment.onUploadFailed(
                        result.message,
                        uploadCallback.info,
                        uploadCallback.key
                );
            }
        }
    }
}

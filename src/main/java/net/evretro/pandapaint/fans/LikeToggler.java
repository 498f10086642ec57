/*
 * Flips a work's liked state on the server: a liked work goes to the uncollect endpoint and an
 * unliked one to the collect endpoint. The outcome is shown as a toast and passed to
 * ToggleCallback, which gets the new state on success so the caller can update its display.
 */
package net.evretro.pandapaint.fans;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.api.CollectApi;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.utils.ToastHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LikeToggler {

    public interface ToggleCallback {
        void onToggled(boolean newState, int workId);
        void onFailure();
    }

    /**
     * isLiked is the state before the toggle. It selects the request and also which message of
     * each toast pair is shown.
     */
    public static void toggle(boolean isLiked, int userId, int workId, ToggleCallback callback) {
        Call<ResultBase> call;
        if (isLiked) {
            call = RetrofitManager.getInstance().createPrimaryService(CollectApi.class).uncollectWork(userId, workId);
        } else {
            call = RetrofitManager.getInstance().createPrimaryService(CollectApi.class).collectWork(userId, workId);
        }

        call.enqueue(new Callback<ResultBase>() {
            @Override
            public void onFailure(Call<ResultBase> call, Throwable t) {
                if (callback != null) callback.onFailure();
                if (isLiked) {
                    ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.NORMAL);
                } else {
                    ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.NORMAL);
                }
            }

            @Override
            public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                ResultBase result = response.body();
                // Only status 1 counts as success, and the callback then gets !isLiked; for
                // example, toggling a liked work (true) reports false. The success toast sits
                // inside the callback null check, so with no callback no toast appears.
                if (result != null && result.getStatus() == 1) {
                    if (callback != null) {
                        callback.onToggled(!isLiked, workId);
                        if (isLiked) {
                            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.NORMAL);
                        } else {
                            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.NORMAL);
                        }
                    }
                } else {
                    // Any other status, or a missing body, is a failure. The server's message is
                    // appended to the toast, or nothing is appended when the body is null.
                    String msg = result == null ? "" : result.getMsg();
                    if (callback != null) callback.onFailure();
                    if (isLiked) {
                        ToastHelper.show(StringDecoder.decode("") + msg, ToastHelper.ToastType.NORMAL);
                    } else {
                        ToastHelper.show(StringDecoder.decode("") + msg, ToastHelper.ToastType.NORMAL);
                    }
                }
            }
        });
    }
}

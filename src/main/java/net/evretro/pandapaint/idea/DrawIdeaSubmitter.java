/*
 * Sends an idea's id, the logged-in user's id and a status to the idea API through an asynchronous
 * Retrofit call, then reports the outcome with toasts. Only a response body with status 1 counts
 * as success and triggers the optional callback.
 */
package net.evretro.pandapaint.idea;

import android.content.Context;
import android.widget.Toast;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.api.IdeaApi;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.idea.DrawIdea;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DrawIdeaSubmitter {

    public static void submitIdea(Context context, DrawIdea idea, int status, IdeaSubmitCallback callback) {
        int currentUserId = AppState.loginUser.getId();

        Call<ResultBase> call = RetrofitManager.getInstance().createPrimaryService(IdeaApi.class).passIdea(currentUserId, idea.getId(), status);
        call.enqueue(new Callback<ResultBase>() {
            @Override
            public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                ResultBase resultBase = response.body();
                // A null body, as with an HTTP error response, or any other status takes the
                // failure toast, and the callback is not called.
                if (resultBase != null && resultBase.getStatus() == 1) {
                    Toast.makeText(context, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
                    if (callback != null) {
                        callback.onIdeaSubmitted(idea);
                    }
                } else {
                    // The server's message is appended only when a body exists.
                    String msg = StringDecoder.decode("") + (resultBase == null ? "" : StringDecoder.decode("") + resultBase.getMsg());
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResultBase> call, Throwable t) {
                // Network or conversion failures show the throwable's message after the prefix
                // text.
                Toast.makeText(context, StringDecoder.decode("") + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public interface IdeaSubmitCallback {
        void onIdeaSubmitted(DrawIdea idea);
    }
}

/*
 * Wraps the app's work-related server calls (saving a work into albums, deleting works, fetching
 * one work, liking and pinning) plus the intents that open the work detail screen. Each network
 * method builds a Retrofit service through RetrofitManager, queues the call asynchronously and
 * reports back through one of the two callback interfaces at the bottom. A response counts as a
 * success only when its body is present and its status equals 1; anything else goes to onFailure.
 * Most calls read the current user id from AppState.loginUser.
 */
package net.evretro.pandapaint.fans;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.api.AlbumApi;
import net.evretro.pandapaint.api.PraiseApi;
import net.evretro.pandapaint.api.WorkApiService;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.event.AlbumList;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.WorkDetailActivity;
import net.evretro.pandapaint.album.model.PaintAlbum;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.work.Work;
import net.evretro.pandapaint.model.result.work.WorkResult;
import net.evretro.pandapaint.utils.ResourceHelper;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Static helpers only; nothing is stored between calls, so every method builds a fresh service and
 * call.
 */
public class WorkActions {

    /**
     * Sends the ids of all given albums in one request. On success it posts an AlbumList event
     * carrying the same album list and work id, then calls onSuccess, so event subscribers are
     * updated before the caller's callback runs.
     */
    public static void saveAlbums(ArrayList<PaintAlbum> paintAlbums, final int workId, final WorkActionCallback callback) {
        BaseUser user = AppState.loginUser;
        // Without a logged-in user the request still goes out, with -1 as the user id.
        int userId = user != null ? user.getId() : -1;
        List<Integer> albumIds = new ArrayList<>();
        for (PaintAlbum album : paintAlbums) {
            albumIds.add(album.getId());
        }
        RetrofitManager.getInstance().createPrimaryService(AlbumApi.class)
                .addWorkToAlbum(userId, String.valueOf(workId), albumIds)
                .enqueue(new Callback<ResultBase>() {
                    @Override
                    public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                        ResultBase body = response.body();
                        if (body != null && body.getStatus() == 1) {
                            EventBus.getDefault().post(new AlbumList(paintAlbums, workId));
                            callback.onSuccess();
                        } else {
                            // Network errors give only the base "save failed" text. A rejected
                            // response appends a decoded separator and the server's message, but
                            // only when that message is non-empty.
                            String errorMsg = ResourceHelper.getString(R.string.save_album_failed);
                            if (body != null && !TextUtils.isEmpty(body.getMsg())) {
                                errorMsg += StringDecoder.decode("") + body.getMsg();
                            }
                            callback.onFailure(errorMsg);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultBase> call, Throwable t) {
                        callback.onFailure(ResourceHelper.getString(R.string.save_album_failed));
                    }
                });
    }

    /**
     * Wraps the single id in a one-element list so single and batch deletes share one request
     * path.
     */
    public static void deleteWork(int workId, final WorkActionCallback callback) {
        List<Integer> ids = new ArrayList<>();
        ids.add(workId);
        deleteWorks(ids, callback);
    }

    /**
     * The callback may be null, and every branch checks for this. A network failure reports an
     * empty message, while a rejected response passes the server's message through unchanged.
     */
    public static void deleteWorks(List<Integer> ids, final WorkActionCallback callback) {
        RetrofitManager.getInstance().createPrimaryService(WorkApiService.class)
                .delWorkBatch(AppState.loginUser.getId(), ids)
                .enqueue(new Callback<ResultBase>() {
                    @Override
                    public void onFailure(Call<ResultBase> call, Throwable t) {
                        if (callback != null) {
                            callback.onFailure("");
                        }
                    }

                    @Override
                    public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                        ResultBase body = response.body();
                        if (body != null && body.getStatus() == 1) {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(body == null ? "" : body.getMsg());
                            }
                        }
                    }
                });
    }

    /**
     * Fetches one work's details for the given user id string. The two failure paths can be told
     * apart: a network failure passes null, while a missing body or missing data passes a decoded
     * message.
     */
    public static void fetchWork(int workId, String userId, final WorkDataCallback<Work> callback) {
        RetrofitManager.getInstance().createPrimaryService(WorkApiService.class)
                .getWorkDetail(AppState.loginUser.getId(), workId, userId)
                .enqueue(new Callback<WorkResult>() {
                    @Override
                    public void onFailure(Call<WorkResult> call, Throwable t) {
                        callback.onFailure(null);
                    }

                    @Override
                    public void onResponse(Call<WorkResult> call, Response<WorkResult> response) {
                        WorkResult workResult = response.body();
                        if (workResult == null || workResult.getData() == null) {
                            callback.onFailure(StringDecoder.decode(""));
                        } else {
                            callback.onSuccess(workResult.getData());
                        }
                    }
                });
    }

    /**
     * Opens the detail screen with no title, using the defaults set in openWorkDetailWithTitle.
     */
    public static void openWorkDetail(Context context, Work work, int refreshFlag) {
        openWorkDetailWithTitle(context, work, refreshFlag, null);
    }

    /**
     * Packs all seven arguments into the intent as extras, keyed by decoded names, and starts
     * WorkDetailActivity from the given context. The work object travels as an extra, so it must
     * be a type an Intent can carry.
     */
    public static void launchWorkDetail(Context context, Work work, int refreshFlag, String title,
                                        int fromHome, int showInAlbum, boolean commentInput, int commentId) {
        Intent intent = new Intent(context, WorkDetailActivity.class);
        intent.putExtra(StringDecoder.decode(""), refreshFlag);
        intent.putExtra(StringDecoder.decode(""), title);
        intent.putExtra(StringDecoder.decode(""), work);
        intent.putExtra(StringDecoder.decode(""), fromHome);
        intent.putExtra(StringDecoder.decode(""), showInAlbum);
        intent.putExtra(StringDecoder.decode(""), commentInput);
        intent.putExtra(StringDecoder.decode(""), commentId);
        context.startActivity(intent);
    }

    /**
     * Fills in fromHome 0, showInAlbum 0, comment input off and comment id -1.
     */
    public static void openWorkDetailWithTitle(Context context, Work work, int refreshFlag, String title) {
        launchWorkDetail(context, work, refreshFlag, title, 0, 0, false, -1);
    }

    /**
     * Opens the screen with comment input on and originComment as the target comment id. The
     * refresh flag is 0 and there is no title.
     */
    public static void openWorkDetailHighlighted(Context context, Work work, int commentId, int originComment) {
        launchWorkDetail(context, work, 0, null, commentId, 0, true, originComment);
    }

    // Removes the praise when the work is already liked, adds it otherwise.
    public static void toggleLike(Work work, final WorkActionCallback callback) {
        // The flag is compared with exactly 1, so isLike 1 leads to unpraise and any other value,
        // such as 0, leads to praise. The method never changes work's isLike itself, so the caller
        // must update it after onSuccess.
        Call<ResultBase> call;
        if (work.getIsLike() == 1) {
            call = RetrofitManager.getInstance().createPrimaryService(PraiseApi.class)
                    .unpraise(AppState.loginUser.getId(), 1, work.getId());
        } else {
            call = RetrofitManager.getInstance().createPrimaryService(PraiseApi.class)
                    .praise(AppState.loginUser.getId(), 1, work.getId());
        }
        // A network failure reports only a decoded message. A rejected response adds the server's
        // message after a decoded prefix, and a missing body adds an empty string.
        call.enqueue(new Callback<ResultBase>() {
            @Override
            public void onFailure(Call<ResultBase> call, Throwable t) {
                if (callback != null) {
                    callback.onFailure(StringDecoder.decode(""));
                }
            }

            @Override
            public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                ResultBase body = response.body();
                if (body != null && body.getStatus() == 1) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    String message = body == null ? "" : body.getMsg();
                    if (callback != null) {
                        callback.onFailure(StringDecoder.decode("") + message);
                    }
                }
            }
        });
    }

    /**
     * If favorite is true the request goes to toTop, and if false to removeTop. Failures are
     * reported the same way as in toggleLike: a decoded message alone for network errors, or that
     * prefix followed by the server message.
     */
    public static void setFavorite(Work work, boolean favorite, final WorkActionCallback callback) {
        Call<ResultBase> call;
        if (favorite) {
            call = RetrofitManager.getInstance().createPrimaryService(WorkApiService.class)
                    .toTop(AppState.loginUser.getId(), work.getId());
        } else {
            call = RetrofitManager.getInstance().createPrimaryService(WorkApiService.class)
                    .removeTop(AppState.loginUser.getId(), work.getId());
        }
        call.enqueue(new Callback<ResultBase>() {
            @Override
            public void onFailure(Call<ResultBase> call, Throwable t) {
                if (callback != null) {
                    callback.onFailure(StringDecoder.decode(""));
                }
            }

            @Override
            public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                ResultBase body = response.body();
                if (body != null && body.getStatus() == 1) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    String message = body == null ? "" : body.getMsg();
                    if (callback != null) {
                        callback.onFailure(StringDecoder.decode("") + message);
                    }
                }
            }
        });
    }

    /**
     * Used by calls that return a value, such as fetchWork. The error text may be null when the
     * request itself failed.
     */
    public interface WorkDataCallback<T> {
        void onSuccess(T data);

        void onFailure(String error);
    }

    /**
     * Used by calls that return no value. Where the methods above check for it, the callback may
     * be null.
     */
    public interface WorkActionCallback {
        void onSuccess();

        void onFailure(String error);
    }
}
